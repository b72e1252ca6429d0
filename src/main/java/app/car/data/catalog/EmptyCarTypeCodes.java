/*
 * Retrieves the empty-car application type codes once, through a request enqueued by the private
 * constructor of the single static instance, which is created when the class loads. The success
 * callback appends each code and name to two static lists at the same index. getItem and getName
 * scan those lists to convert a name to a code or a code to a name. Both return "" when nothing
 * matches, which also covers every call made before the response is processed.
 */
package app.car.data.catalog;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.dtobeans.CommonCode.CommonCodeDTO;
import net.talrarel.expresso.rest.dtobeans.CommonCode.CommonCodeRequest;
import net.talrarel.expresso.rest.retrofit.ApiUtils;

public class EmptyCarTypeCodes {
    /**
     * The lists begin empty and only grow; they are only correct once the callback has appended
     * the server's entries.
     */
    public static ArrayList<String> emptyCar_code_list = new ArrayList<>();
    public static ArrayList<String> emptyCar_name_list = new ArrayList<>();
    private static EmptyCarTypeCodes instance = new EmptyCarTypeCodes();
    public static EmptyCarTypeCodes getInstance() {
        return instance;
    }
    Context context;
    /**
     * The first match wins; e.g. names [X, Y] with codes [E1, E2] give getItem("X") = "E1", and a
     * name that is absent or null returns "".
     */
    public static String getItem(String name) {
        String result = "";
        for(int i = 0; i < emptyCar_name_list.size(); i++){
            if(emptyCar_name_list.get(i).equals(name)){
                result = emptyCar_code_list.get(i);
                break;
            }
        }
        return result;
    }
    /**
     * The null guard is needed because the loop calls equals on the code; the scan stops at the
     * first equal code.
     */
    public static String getName(String code) {
        String result = "";
        if(code == null){
            return result;
        }
        for(int i = 0; i < emptyCar_code_list.size(); i++){
            if(emptyCar_code_list.get(i).equals(code)){
                result = emptyCar_name_list.get(i);
                break;
            }
        }
        return result;
    }
    Gson gson = new Gson();

    private EmptyCarTypeCodes() {
        CommonCodeRequest request = new CommonCodeRequest();
        request.setallData("N");
        request.setpCode("EMPT_CAR_APP_TYPE");
        ApiUtils.getAPIService().CommonCode(request).enqueue(new Callback<CommonCodeDTO>() {
            @Override
            public void onResponse(Call<CommonCodeDTO> call, Response<CommonCodeDTO> response) {
                if(response.isSuccessful() && response.body() != null){
                    CommonCodeDTO dto = response.body();
                    // The code list is turned into a JsonArray by a Gson round trip and read
                    // through its "code" and "codeName" fields; a missing field throws partway
                    // through, and the rows added before it remain.
                    String json = gson.toJson(dto.getcodes());
                    JsonArray array = (JsonArray) new JsonParser().parse(json);
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        String code = obj.get("code").getAsString();
                        String codeName = obj.get("codeName").getAsString();
                        emptyCar_code_list.add(code);
                        emptyCar_name_list.add(codeName);
                    }

                }
            }
            @Override
            public void onFailure(Call<CommonCodeDTO> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                // The failure is recorded, and the toast appears only if a context has been set;
                // because there is no retry, the lists stay empty.
                if(context != null)
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}

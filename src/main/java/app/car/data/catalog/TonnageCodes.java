/*
 * Fetches the tonnage codes once and translates between a code and its display name. The static
 * initializer builds the only instance, whose constructor enqueues the request; on success the
 * callback appends each code and name together into two static lists that line up by index.
 * getItem and getName each walk one list and return the entry at the same index in the other, or
 * "" when nothing matches. Before the response, or after a failure, both lists are empty.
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

public class TonnageCodes {
    /**
     * Appended in step with ton_name_list and never cleared; an index is meaningful only across
     * both lists together.
     */
    public static ArrayList<String> ton_code_list = new ArrayList<>();
    public static ArrayList<String> ton_name_list = new ArrayList<>();
    private static TonnageCodes instance = new TonnageCodes();
    public static TonnageCodes getInstance() {
        return instance;
    }
    Context context;
    /**
     * First match by name; e.g. names [X, Y] with codes [T1, T2] give getItem("X") = "T1", and a
     * duplicate name always resolves to its earliest code.
     */
    public static String getItem(String name) {
        String result = "";
        for(int i = 0; i < ton_name_list.size(); i++){
            if(ton_name_list.get(i).equals(name)){
                result = ton_code_list.get(i);
                break;
            }
        }
        return result;
    }
    /**
     * Null returns "" before the loop, because equals on a null code would throw; otherwise the
     * first matching code selects the name.
     */
    public static String getName(String code) {
        String result = "";
        if(code == null){
            return result;
        }
        for(int i = 0; i < ton_code_list.size(); i++){
            if(ton_code_list.get(i).equals(code)){
                result = ton_name_list.get(i);
                break;
            }
        }
        return result;
    }
    Gson gson = new Gson();

    private TonnageCodes() {
        CommonCodeRequest request = new CommonCodeRequest();
        request.setallData("N");
        request.setpCode("CAR_TNNG_TEXT");
        ApiUtils.getAPIService().CommonCode(request).enqueue(new Callback<CommonCodeDTO>() {
            @Override
            public void onResponse(Call<CommonCodeDTO> call, Response<CommonCodeDTO> response) {
                if(response.isSuccessful() && response.body() != null){
                    CommonCodeDTO dto = response.body();
                    // Serializing the codes and parsing them as a JsonArray allows field access by
                    // name; an element lacking either field throws, and only the rows before it
                    // are kept.
                    String json = gson.toJson(dto.getcodes());
                    JsonArray array = (JsonArray) new JsonParser().parse(json);
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        String code = obj.get("code").getAsString();
                        String codeName = obj.get("codeName").getAsString();
                        ton_code_list.add(code);
                        ton_name_list.add(codeName);
                    }

                }
            }
            @Override
            public void onFailure(Call<CommonCodeDTO> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                // Shows the toast only when a context is present; the error is recorded either
                // way, and the single request is not repeated.
                if(context != null)
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Requests the full car type code list once, when the class first loads, and stores each code and
 * name in two public static lists that share indexes. The single instance's constructor enqueues
 * the call, and the success callback appends every entry. No lookup helpers exist here, so the
 * lists themselves are the only output, and they are empty until the response arrives. On failure
 * the error is recorded and a toast appears if a context is set.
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

public class CarTypeCodes {
    public static ArrayList<String> car_code_list = new ArrayList<>();
    public static ArrayList<String> car_name_list = new ArrayList<>();
    private static CarTypeCodes instance = new CarTypeCodes();
    public static CarTypeCodes getInstance() {
        return instance;
    }
    Context context;
    /**
     * Overwritten on each loop pass, so after a response they hold the pair taken from the last
     * array element; before that, or if the response had no codes, they are null.
     */
    String lastCode, lastCodeName;
    Gson gson = new Gson();

    private CarTypeCodes() {
        CommonCodeRequest request = new CommonCodeRequest();
        request.setallData("N");
        request.setpCode("CAR_ALL_TYPE");
        ApiUtils.getAPIService().CommonCode(request).enqueue(new Callback<CommonCodeDTO>() {
            @Override
            public void onResponse(Call<CommonCodeDTO> call, Response<CommonCodeDTO> response) {
                if(response.isSuccessful() && response.body() != null){
                    CommonCodeDTO dto = response.body();
                    String json = gson.toJson(dto.getcodes());
                    JsonArray array = (JsonArray) new JsonParser().parse(json);
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        // The code and the name are added in the same pass, so
                        // car_code_list.get(i) always belongs with car_name_list.get(i).
                        lastCode = obj.get("code").getAsString();
                        lastCodeName = obj.get("codeName").getAsString();
                        car_code_list.add(lastCode);
                        car_name_list.add(lastCodeName);
                    }

                }
            }
            @Override
            public void onFailure(Call<CommonCodeDTO> call, Throwable t) {
                // Nothing retries after a failure, so both lists stay empty for as long as the
                // class is loaded.
                FirebaseCrashlytics.getInstance().recordException(t);
                if(context != null)
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Loads the allocation type codes with a single request made when the class is first loaded, and
 * maps between codes and names through two index-aligned static lists. The private constructor
 * runs once, for the static instance, and enqueues the call. Its callback appends each code and
 * name together, which keeps both lists the same length. Lookups made before the response arrives,
 * or after a failed request, find nothing and return "".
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

/**
 * 배차유형 코드 클래스
 *
 */
public class AllocationTypeCodes {
    /**
     * Public and mutable; the pairing with the name list holds only as long as both lists are
     * changed together, as the callback does.
     */
    public static ArrayList<String> alcType_code_list = new ArrayList<>();
    public static ArrayList<String> alcType_name_list = new ArrayList<>();
    private static AllocationTypeCodes instance = new AllocationTypeCodes();
    public static AllocationTypeCodes getInstance() {
        return instance;
    }
    Context context;
    /**
     * Returns the code at the first index whose name equals the argument, e.g. names [X, Y] with
     * codes [A1, B2] give getItem("Y") = "B2"; an unknown or null name gives "".
     */
    public static String getItem(String name) {
        String result = "";
        for(int i = 0; i < alcType_name_list.size(); i++){
            if(alcType_name_list.get(i).equals(name)){
                result = alcType_code_list.get(i);
                break;
            }
        }
        return result;
    }
    /**
     * The null check returns early because code.equals would throw; otherwise this mirrors getItem
     * in the other direction.
     */
    public static String getName(String code) {
        String result = "";
        if(code == null){
            return result;
        }
        for(int i = 0; i < alcType_code_list.size(); i++){
            if(alcType_code_list.get(i).equals(code)){
                result = alcType_name_list.get(i);
                break;
            }
        }
        return result;
    }
    Gson gson = new Gson();

    private AllocationTypeCodes() {
        CommonCodeRequest request = new CommonCodeRequest();
        request.setallData("N");
        request.setpCode("ALLOCATION_TYPE");
        ApiUtils.getAPIService().CommonCode(request).enqueue(new Callback<CommonCodeDTO>() {
            @Override
            public void onResponse(Call<CommonCodeDTO> call, Response<CommonCodeDTO> response) {
                if(response.isSuccessful() && response.body() != null){
                    CommonCodeDTO dto = response.body();
                    // Re-serializing and parsing gives generic JSON access to the "code" and
                    // "codeName" fields; a missing field throws inside the loop, and rows read
                    // before it stay in the lists.
                    String json = gson.toJson(dto.getcodes());
                    JsonArray array = (JsonArray) new JsonParser().parse(json);
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        String code = obj.get("code").getAsString();
                        String codeName = obj.get("codeName").getAsString();
                        alcType_code_list.add(code);
                        alcType_name_list.add(codeName);
                    }

                }
            }
            @Override
            public void onFailure(Call<CommonCodeDTO> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                // Only shows the toast when a context has been set; the exception is recorded in
                // either case, and the request is not repeated.
                if(context != null)
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}

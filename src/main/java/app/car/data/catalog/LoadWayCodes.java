/*
 * Fetches the loading and unloading equipment codes once, when the class is first loaded, and
 * converts between codes and names using two parallel static lists. The private constructor of the
 * single instance enqueues the request, and the success callback appends each code and name at
 * matching positions. Unlike its sibling code holders, this class keeps no context: a failed
 * request is only written to the log, with no crash record and no toast. Any lookup before a
 * successful response returns "".
 */
package app.car.data.catalog;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import net.talrarel.expresso.rest.dtobeans.CommonCode.CommonCodeDTO;
import net.talrarel.expresso.rest.dtobeans.CommonCode.CommonCodeRequest;
import net.talrarel.expresso.rest.retrofit.ApiUtils;

public class LoadWayCodes {
    /**
     * Grows only in the response callback, one entry at a time, alongside loadway_name_list.
     */
    public static ArrayList<String> loadway_code_list = new ArrayList<>();
    public static ArrayList<String> loadway_name_list = new ArrayList<>();
    private static LoadWayCodes instance = new LoadWayCodes();
    public static LoadWayCodes getInstance() {
        return instance;
    }
    /**
     * Returns the code whose index matches the first equal name, e.g. names [X, Y] with codes [L1,
     * L2] give getItem("Y") = "L2"; a null or unknown name gives "".
     */
    public static String getItem(String name) {
        String result = "";
        for(int i = 0; i < loadway_name_list.size(); i++){
            if(loadway_name_list.get(i).equals(name)){
                result = loadway_code_list.get(i);
                break;
            }
        }
        return result;
    }
    /**
     * Returns early for a null code, since the scan calls equals on it.
     */
    public static String getName(String code) {
        String result = "";
        if(code == null){
            return result;
        }
        for(int i = 0; i < loadway_code_list.size(); i++){
            if(loadway_code_list.get(i).equals(code)){
                result = loadway_name_list.get(i);
                break;
            }
        }
        return result;
    }
    Gson gson = new Gson();

    private LoadWayCodes() {
        CommonCodeRequest request = new CommonCodeRequest();
        request.setallData("N");
        request.setpCode("GET_ON_OFF_EQPMN");
        ApiUtils.getAPIService().CommonCode(request).enqueue(new Callback<CommonCodeDTO>() {
            @Override
            public void onResponse(Call<CommonCodeDTO> call, Response<CommonCodeDTO> response) {
                if(response.isSuccessful() && response.body() != null){
                    CommonCodeDTO dto = response.body();
                    // The Gson round trip exposes each entry as a JsonObject; a missing "code" or
                    // "codeName" field causes get to return null and the loop to throw.
                    String json = gson.toJson(dto.getcodes());
                    JsonArray array = (JsonArray) new JsonParser().parse(json);
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        String code = obj.get("code").getAsString();
                        String codeName = obj.get("codeName").getAsString();
                        loadway_code_list.add(code);
                        loadway_name_list.add(codeName);
                    }

                }
            }
            @Override
            public void onFailure(Call<CommonCodeDTO> call, Throwable t) {
                // Logs the serialized request and the error only; nothing retries, so the lists
                // remain empty after a failure.
                Log.v("response.body",gson.toJson(call.request()) +"");
                Log.v("result값", "안됨"+ t);
            }
        });
    }
}

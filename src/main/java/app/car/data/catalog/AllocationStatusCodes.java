/*
 * Fetches the allocation status codes from the server once and keeps them as two parallel static
 * lists, then translates between a code and its display name. Loading the class runs the static
 * initializer, which creates the single instance; its private constructor enqueues the request.
 * The response callback later appends each code and its name in the same step, so index i of one
 * list always pairs with index i of the other. Until that callback has run, or if the request
 * fails, both lists are empty and every lookup returns an empty string.
 */
package app.car.data.catalog;

import android.content.Context;
import android.util.Log;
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
 * 배차상태 코드 클래스
 */
public class AllocationStatusCodes {
    /**
     * Written only by the response callback: entries are appended, never cleared, and stay aligned
     * by index with the name list.
     */
    public static ArrayList<String> alcstate_code_list = new ArrayList<>();
    public static ArrayList<String> alcstate_name_list = new ArrayList<>();
    /**
     * The lists are declared above this line, so they already exist when the constructor starts
     * the request.
     */
    private static AllocationStatusCodes instance = new AllocationStatusCodes();
    public static AllocationStatusCodes getInstance() {
        return instance;
    }
    Context context;
    /**
     * Linear scan of the names where the first match wins, so if a name appears twice the code at
     * the lower index is returned; a null name matches nothing and yields "".
     */
    public static String getItem(String name) { // name에 맞는 code return
        String result = "";
        for(int i = 0; i < alcstate_name_list.size(); i++){
            if(alcstate_name_list.get(i).equals(name)){
                result = alcstate_code_list.get(i);
                break;
            }
        }
        return result;
    }
    public static String getName(String code) { // code에 맞는 name return
        String result = "";
        if(code == null){
            return result;
        }
        for(int i = 0; i < alcstate_code_list.size(); i++){
            // For AL114 this fixed label replaces whatever name the server sent. Other codes
            // return the name at the matching index, e.g. codes [A1, B2] with names [X, Y] give
            // getName("B2") = "Y".
            if(alcstate_code_list.get(i).equals(code) && code.equals("AL114")){ //배차상태 중 운송종료(수동)일 경우 따로 처리
                result = "운송종료(수동)";
                break;
            }else if(alcstate_code_list.get(i).equals(code)){
                result = alcstate_name_list.get(i);
                break;
            }
        }
        return result;
    }
    Gson gson = new Gson();

    private AllocationStatusCodes() {
        CommonCodeRequest request = new CommonCodeRequest();
        request.setallData("N");
        request.setpCode("ALLOCATION_STTUS");
        ApiUtils.getAPIService().CommonCode(request).enqueue(new Callback<CommonCodeDTO>() {
            @Override
            public void onResponse(Call<CommonCodeDTO> call, Response<CommonCodeDTO> response) {
                if(response.isSuccessful() && response.body() != null){
                    CommonCodeDTO dto = response.body();
                    // The codes are serialized back to JSON and parsed as an array so that each
                    // entry can be read by its "code" and "codeName" fields; an entry missing
                    // either field makes get return null, and the loop throws.
                    String json = gson.toJson(dto.getcodes());
                    JsonArray array = (JsonArray) new JsonParser().parse(json);
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        String code = obj.get("code").getAsString();
                        String codeName = obj.get("codeName").getAsString();
                        alcstate_code_list.add(code);
                        alcstate_name_list.add(codeName);
                    }

                }
            }
            @Override
            public void onFailure(Call<CommonCodeDTO> call, Throwable t) {
                Log.v("response.body",gson.toJson(call.request()) +"");
                Log.i("result값", "안됨"+ t);

                FirebaseCrashlytics.getInstance().recordException(t);
                // A toast needs a context; without one the failure is only logged and recorded.
                // Nothing retries, so the lists stay empty for as long as the class is loaded.
                if(context != null)
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}

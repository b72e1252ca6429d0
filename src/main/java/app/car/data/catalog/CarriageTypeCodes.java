/*
 * Fetches the carriage fare type codes from the server one time and offers conversions between a
 * code and its name. Loading the class runs the static initializer, which constructs the lone
 * instance; its constructor enqueues the request. The callback fills two static lists in step, so
 * a position in one list identifies the matching entry in the other. Both lookups scan these lists
 * and return "" when there is no match, including any time before the response has been handled.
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
 * 운임유형 코드 클래스
 *
 */
public class CarriageTypeCodes {
    /**
     * Each response appends to this list; since the request is sent once, it is filled at most
     * once.
     */
    public static ArrayList<String> price_code_list = new ArrayList<>();
    public static ArrayList<String> price_name_list = new ArrayList<>();
    private static CarriageTypeCodes instance = new CarriageTypeCodes();
    public static CarriageTypeCodes getInstance() {
        return instance;
    }
    Context context;
    /**
     * Scans the names in order and returns the code at the first equal position, e.g. names [X, Y,
     * Y] with codes [A, B, C] give getItem("Y") = "B"; a null name never matches.
     */
    public static String getItem(String name) {
        String result = "";
        for(int i = 0; i < price_name_list.size(); i++){
            if(price_name_list.get(i).equals(name)){
                result = price_code_list.get(i);
                break;
            }
        }
        return result;
    }
    /**
     * A null code returns "" at once, because calling equals on it would throw; otherwise the
     * first matching code index selects the name.
     */
    public static String getName(String code) {
        String result = "";
        if(code == null){
            return result;
        }
        for(int i = 0; i < price_code_list.size(); i++){
            if(price_code_list.get(i).equals(code)){
                result = price_name_list.get(i);
                break;
            }
        }
        return result;
    }
    Gson gson = new Gson();

    private CarriageTypeCodes() {
        CommonCodeRequest request = new CommonCodeRequest();
        request.setallData("N");
        request.setpCode("CARRIAGE_TYPE");
        ApiUtils.getAPIService().CommonCode(request).enqueue(new Callback<CommonCodeDTO>() {
            @Override
            public void onResponse(Call<CommonCodeDTO> call, Response<CommonCodeDTO> response) {
                if(response.isSuccessful() && response.body() != null){
                    CommonCodeDTO dto = response.body();
                    // The codes are serialized and reparsed as a JsonArray so that each element
                    // can be read by field name; if an element lacks "code" or "codeName", get
                    // returns null and the loop throws.
                    String json = gson.toJson(dto.getcodes());
                    JsonArray array = (JsonArray) new JsonParser().parse(json);
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        String code = obj.get("code").getAsString();
                        String codeName = obj.get("codeName").getAsString();
                        price_code_list.add(code);
                        price_name_list.add(codeName);
                    }

                }
            }
            @Override
            public void onFailure(Call<CommonCodeDTO> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                // Without a context only the crash record is made; the request is never retried,
                // so the lookups keep returning "".
                if(context != null)
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}

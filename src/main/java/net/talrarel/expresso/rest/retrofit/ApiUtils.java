/*
 * Builds APIService clients and manages the headers they send. getAPIService uses the OkHttp-based
 * client that pinHeader and pinHeaders configure. getBasicAPIService uses a separate client that
 * neither header method touches.
 */
package net.talrarel.expresso.rest.retrofit;

import java.util.HashMap;
import java.util.Map;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;

public class ApiUtils {
    /**
     * The same header name APIService passes by hand to allocationV3List and the rule-engine
     * calls.
     */
    public static final String HEADER_TYPE_ACCESS_ID = "TalraRel-Access-Token";

    public static APIService getAPIService() {
        return OkHttpRetrofitClient.getRetrofitInstance().create(APIService.class);
    }

    public static APIService getBasicAPIService() {
        return RetrofitClient.getRetrofitInstance().create(APIService.class);
    }

    public static void pinHeader(String key, String value) {
        OkHttpRetrofitClient.addHeader(key, value);
    }

    /**
     * Sends the header map to setHeader holding only the access token, taken from the account's
     * access id.
     */
    public static void pinHeaders(Ac_tbm_acc ac_tbm_acc) {
        Map<String, String> header = new HashMap<>();
        header.put(HEADER_TYPE_ACCESS_ID, ac_tbm_acc.getAccessId());
        OkHttpRetrofitClient.setHeader(header);
    }
}

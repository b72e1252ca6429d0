/*
 * Keeps one shared Retrofit instance whose OkHttp client runs a network interceptor that stamps
 * each request with headers from a static map. addHeader and setHeader fill or replace that map
 * under the class lock. The interceptor reads the map under the same lock on every request, so
 * headers changed after getRetrofitInstance still apply to later calls.
 */
package net.talrarel.expresso.rest.retrofit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OkHttpRetrofitClient {

    private static final String TAG = "OkHttpRetrofitClient";
    private static OkHttpClient okHttpClient;
    private static Map<String, String> headersMap;
    private static Retrofit retrofit;
    private static final String BASE_URL = net.talrarel.expresso.util.ServerSetting.url("https://server.example:18087/");


    public static synchronized void addHeader(String key, String value){
        if (headersMap == null){
            headersMap = new HashMap<>();
        }
        headersMap.put(key, value);
    }

    /**
     * The first call builds and caches the client and Retrofit; later calls return the same
     * Retrofit, so the base URL and interceptor are fixed from then on.
     */
    public static Retrofit getRetrofitInstance(){
        if (retrofit == null){
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addNetworkInterceptor(new HeaderSettingInterceptor());
            okHttpClient = httpClient.build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build(); // for conversion of JSon to Object Java
        }
        return retrofit;
    }

    /**
     * Uses the caller's map object itself, not a copy; passing null removes all added headers.
     */
    public static synchronized void setHeader(Map<String, String> headersMap) {
        OkHttpRetrofitClient.headersMap = headersMap;
    }


    // Adds every registered header to each outgoing request
    private static class HeaderSettingInterceptor implements Interceptor{

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();
            synchronized (OkHttpRetrofitClient.class) {
                if (headersMap != null){
                    for (String key : headersMap.keySet()){
                        // Request.Builder.addHeader appends, so a header already present on the
                        // request would appear twice.
                        builder.addHeader(key, headersMap.get(key));
                    }
                }
            }
            Request newRequest = builder.method(originalRequest.method(), originalRequest.body()).build();
            return chain.proceed(newRequest);
        }
    }
}

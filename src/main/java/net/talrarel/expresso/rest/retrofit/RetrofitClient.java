/*
 * Lazily creates and caches one Retrofit instance with Gson conversion and Retrofit's default
 * OkHttp client, so no extra headers are added; its base URL ends in app/.
 */
package net.talrarel.expresso.rest.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public static Retrofit retrofit;
    private static final String BASE_URL = net.talrarel.expresso.util.ServerSetting.url("https://server.example:18087/app/");

    public static Retrofit getRetrofitInstance(){
        if (retrofit == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

}

/*
 * Sends a JSON POST on a background thread and returns the decoded response through a callback,
 * with a non-cancelable loading dialog if enabled. The body is built before execute, either as a
 * raw string from addRequestParam or key by key through addRequestBody into a JSONObject.
 * doInBackground picks the raw string when one was given. The first execute argument is appended
 * to the base URL, and the response is read into the class set with setReturnClass. Unlike Get,
 * the callback always runs, receiving null when the request failed.
 */
package net.talrarel.expresso.rest.comm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.talrarel.expresso.util.LoadingDialog;

import org.json.JSONObject;

public class LoginPost<E> extends AsyncTask<Object, Void, Object> {
    private Class<E> returnClass;
    private final int TIME_OUT = 15;
    private String url = net.talrarel.expresso.util.ServerSetting.url("https://api.example:18087/app/");
    private PostCallBack callBack;
    private boolean useProgressDialog = false;
    private LoadingDialog dialog;
    private Context context;
    private String mRequestParam = null;
    /**
     * Collects addRequestBody values. It is sent only when addRequestParam was never given a
     * non-null string.
     */
    private JSONObject mReq = new JSONObject();
    // 파라메터 추가함수(value - JsonObject)
    public void addRequestBody (String key, Object value) {
        try {
            mReq.put(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    // 파라메터 추가함수(String형태의 파라메터)
    public void addRequestParam(String param) {
        // Replaces any earlier string. While this is non-null, it overrides every value given to
        // addRequestBody.
        mRequestParam = param;
    }
    @Override
    protected E doInBackground(Object... params) {
        //데이터 포맷 설정및 파라미터 조건 설정
        //우선 헤더에 모두 설정한다.
        HttpHeaders headers = new HttpHeaders();
        // Accept lists JSON and plain text, so the server may answer with either. A text reply can
        // be read when returnClass is String.
        List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();

        //Connect Timeout 설정
        org.springframework.web.client.RestTemplate kClient = new org.springframework.web.client.RestTemplate();
        acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
        acceptableMediaTypes.add(MediaType.TEXT_PLAIN);
        // Both branches below send a String, so the body goes out as that text under this JSON
        // content type in UTF-8.
        headers.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
        headers.setAccept(acceptableMediaTypes);
        if(kClient.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((SimpleClientHttpRequestFactory)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if(kClient.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((HttpComponentsClientHttpRequestFactory)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }

        // 기존 파라메터 구조와 APP-Oriented 리퀘스트 구조 분리
        HttpEntity request = null;
        if(mRequestParam != null) {
            // 기존방식의 파라메터 구조
            request = new HttpEntity<String>(mRequestParam, headers);
        } else {
            // For example, addRequestBody("id", "a") followed by addRequestBody("pw", "b")
            // produces {"id":"a","pw":"b"} as the body.
            request = new HttpEntity<>(mReq.toString(), headers);
        }

        // Message Converter 설정
        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        org.springframework.http.converter.FormHttpMessageConverter writer = new org.springframework.http.converter.FormHttpMessageConverter();
        GsonHttpMessageConverter jaxConverter = new GsonHttpMessageConverter();
        StringHttpMessageConverter xmlConverter = new StringHttpMessageConverter(Charset.forName("UTF-8"));
        // These four are appended after the template's existing converters. RestTemplate uses the
        // first converter in the list that can write the String body or read returnClass for the
        // response's media type, so these are reached only when earlier ones decline.
        kClient.getMessageConverters().add(jsonConverter);
        kClient.getMessageConverters().add(writer);
        kClient.getMessageConverters().add(jaxConverter);
        kClient.getMessageConverters().add(xmlConverter);

        //API Call
        E result = null;
        try {
            result = kClient.postForObject(url+params[0], request, returnClass);
        } catch (org.springframework.web.client.RestClientException e) {
            e.printStackTrace();
            // Failures give null, which onPostExecute still forwards to the callback.
            result = null;
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        if(useProgressDialog) {
            dialog = new LoadingDialog(context);
            // Not cancelable, so the user cannot close the dialog early, and the callback is
            // always reached, unlike Get.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        Log.i("MM", "LoginPost result : " + o);

        // 콜백이 정의 되어있으면
        if(this.callBack != null) {
            // 콜백에 결과 전달
            this.callBack.onResult(o);
        }

        // 프로그레스 다이얼로그를 사용한다면
        if(useProgressDialog) {
            // 다이얼로그 종료
            this.dialog.dismiss();
        }
    }

    public void setCallBack(PostCallBack callBack) {
        this.callBack = callBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setReturnClass(Class<E> c) {
        returnClass = c;
    }

    public void setUseProgressDialog(boolean useProgressDialog) {
        this.useProgressDialog = useProgressDialog;
    }

    public interface PostCallBack {
        void onResult(Object result);
    }
}

/*
 * Posts a multipart/form-data request on a background thread and returns the decoded response
 * through a callback. Callers add form fields with addMultiPartValue, set the return class,
 * context and callback, then execute with the path to append to the base URL. doInBackground wraps
 * the collected map in an entity, and a form converter writes each entry as a part. A
 * RestClientException turns the result into null, which onPostExecute still forwards.
 */
package net.talrarel.expresso.rest.comm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.nio.charset.Charset;

import net.talrarel.expresso.util.LoadingDialog;

public class Multipart <E> extends AsyncTask<Object, Void, Object> {
    private Class<E> returnClass;
    /**
     * Twenty seconds, giving 20000 ms per timeout, longer than the 15 seconds used by the other
     * request tasks.
     */
    private final int TIME_OUT = 20;
    private String url = net.talrarel.expresso.util.ServerSetting.url("http://203.0.113.10:10030/expresso/");
    private MultipartCallBack callBack;
    private boolean useProgressDialog = false;
    /**
     * LinkedMultiValueMap keeps insertion order and lets one key hold several values. Each value
     * is sent as its own part under that name.
     */
    private MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
    private LoadingDialog dialog;
    private Context context;

    @Override
    protected E doInBackground(Object... params) {
        //데이터 포맷 설정및 파라미터 조건 설정
        HttpHeaders headers = new HttpHeaders();
        RestTemplate kClient = new RestTemplate();

        // The form converter adds the multipart boundary to this content type when it writes the
        // body.
        headers.setContentType(org.springframework.http.MediaType.MULTIPART_FORM_DATA);

        //Connect Timeout 설정
        if(kClient.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((SimpleClientHttpRequestFactory)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if(kClient.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((HttpComponentsClientHttpRequestFactory)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }

        //request entity 설정
		Log.i("MM", "multiValueMap : " + multiValueMap);
        // The map itself becomes the body, so every field must be added before execute.
        HttpEntity request = new HttpEntity<MultiValueMap<String, Object>>(multiValueMap, headers);
		Log.i("MM", "multiPartEntity : " + request);

        // Message Converter 설정
        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        org.springframework.http.converter.FormHttpMessageConverter writer = new org.springframework.http.converter.FormHttpMessageConverter();
        GsonHttpMessageConverter jaxConverter = new GsonHttpMessageConverter();
        StringHttpMessageConverter xmlConverter = new StringHttpMessageConverter(Charset.forName("UTF-8"));
        // Appended to the template's existing converters. The first converter that supports a
        // MultiValueMap as multipart writes the request, and the JSON-capable ones read the
        // response into returnClass.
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
            result = null;
        }

        return result;
    }

    public void addMultiPartValue(String key, Object value) {
        // As in MultipartNew: the form converter writes only text, bytes and files as parts, so numbers go as their text.
        multiValueMap.add(key, value instanceof Number ? String.valueOf(value) : value);
    }

    @Override
    protected void onPreExecute() {
        if(useProgressDialog) {
            dialog = new LoadingDialog(context);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it, and the
            // callback receives every result.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        Log.i("MM", "Multipart result : " + o);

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

    public void setCallBack(MultipartCallBack callBack) {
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

    /**
     * The result is an Object of the class given to setReturnClass, or null after a failed
     * request.
     */
    public interface MultipartCallBack {
        void onResult(Object result);
    }
}

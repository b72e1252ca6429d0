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

public class MultipartNew<E> extends AsyncTask<Object, Void, Object> {

    private final int TIME_OUT = 20;
    private String url = net.talrarel.expresso.util.ServerSetting.url("https://server.example:18087/app/");
    private MultipartCallBack callBack;
    private Class<E> returnClass;
    private Context context;
    private MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
    private LoadingDialog dialog;
    private boolean useProgressDialog = false;


    public interface MultipartCallBack<T> {
        void onResult(T result);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addMultiPartValue(String key, Object value) {
        // The served Spring for Android's form converter writes only text, bytes and files as parts: numbers go as their text.
        this.multiValueMap.add(key, value instanceof Number ? String.valueOf(value) : value);
    }

    @Override
    protected E doInBackground(Object... params) {

        // 파라미터를 전송하기 위한 객체
        HttpHeaders headers = new HttpHeaders();


        // REST API 호출을 위한 객체
        RestTemplate restTemplate = new RestTemplate();

        headers.setContentType(org.springframework.http.MediaType.MULTIPART_FORM_DATA);

        /* contemplate timeout */
        if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if (restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }
        Log.i("MM", "multiValueMap : " + multiValueMap);
        HttpEntity multiPartEntity = new HttpEntity<>(multiValueMap, headers);

        Log.i("MM", "multiPartEntity : " + multiPartEntity);
        /*
         * 해당 부분을 쓰면 contentType 에 맞게 파라미터를 전송할 때 자동으로 형식을 바꿈.
         *  다양한 contentType 을 가질 수 있는 요소
         *  - multipart/form-data(Content - Type  form  field 로 (일반적으로 폼을 이용한 파일 업로드에 사용됨))
         *  - application / x - www - form - urlencoded(Body에  form  field 들이 query  스트링 형태로 전송)
         *  - text / plain(Body에 JSON 과 XML Payload 가 전송)
         *  - application / xml(Body에 JSON 과 XML Payload 가 전송)
         */
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new org.springframework.http.converter.FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter(
                Charset.forName("UTF-8")));

        try {
            Log.v("TEST",">>>>>>>>>>>>>>>>>>>>>>>>>>> MultipartNew >>>>>>>>>>>>>>>>>>>>>>>");
            Log.v("TEST",url+params[0]);
            Log.v("TEST",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            return restTemplate.postForObject(url+params[0], multiPartEntity, returnClass);

        } catch (org.springframework.web.client.RestClientException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // UI Thread 위에서 실제 작업 실시한다.

        Log.i("MM", "Multipart result : " + result);

        if (callBack != null) {
            callBack.onResult(result);
        }

        if (useProgressDialog) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {

        if (useProgressDialog) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    public void setCallBack(MultipartCallBack callBack) {
        this.callBack = callBack;
    }

    public void setReturnClass(Class<E> clazz) {
        this.returnClass = clazz;
    }

    public void setUseProgressDialog(boolean useProgressDialog) {
        this.useProgressDialog = useProgressDialog;
    }
}

/*
 * Posts JSON to the base URL plus a path off the UI thread and passes the response, converted to
 * the set return class, to a callback on the UI thread. Setters configure the context, callback,
 * return class and dialog before execute. The body is either the pairs collected in mReq or a raw
 * string that overrides them. If enabled, the dialog is shown in onPreExecute and dismissed in
 * onPostExecute after the callback runs, and a failed request reaches the callback as null.
 */
package net.talrarel.expresso.rest.comm;

import android.content.Context;
import android.os.AsyncTask;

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

public class PostNew<E> extends AsyncTask<Object, Void, Object> {

    private final int TIME_OUT = 15;
    /**
     * ServerSetting.url wraps the default base, and execute's first argument is joined to it
     * unchanged.
     */
    private String url = net.talrarel.expresso.util.ServerSetting.url("https://server.example:18087/app/");
    private PostCallBack callBack;
    private Class<E> returnClass;
    private Context context;
    /**
     * A non-null raw body wins over any pairs in mReq, and a later call replaces an earlier one.
     */
    private String mRequestParam = null;
    private JSONObject mReq = new JSONObject();
    private LoadingDialog dialog;
    private boolean useProgressDialog = false;

    public interface PostCallBack<T> {
        void onResult(T result);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Errors from put, for example a NaN or infinite number, are printed and that pair is dropped.
     */
    public void addRequestBody(String key, Object value) {
        try {
            mReq.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRequestParam(String data) {
        mRequestParam = data;
    }

    @Override
    protected E doInBackground(Object... params) {

        // 파라미터를 전송하기 위한 객체
        HttpHeaders headers = new HttpHeaders();

        List<MediaType> list = new ArrayList<MediaType>();

        // REST API 호출을 위한 객체
        org.springframework.web.client.RestTemplate restTemplate = new org.springframework.web.client.RestTemplate();
        list.add(MediaType.APPLICATION_JSON);
        list.add(MediaType.TEXT_PLAIN);
        // The body is labelled as UTF-8 JSON whether it comes from mReq or from the raw string.
        headers.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
        headers.setAccept(list);

	    // 15 * 1000 gives 15000 ms for both connect and read; other factory types are left at
	    // their defaults.
	    if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if (restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }

        HttpEntity jsonEntity;
        if (mRequestParam != null) {
            jsonEntity = new HttpEntity<String>(mRequestParam, headers);
        } else {
            jsonEntity = new HttpEntity<String>(mReq.toString(), headers);
        }

        // Converters are tried in list order, so these appended ones act only where the earlier
        // ones cannot.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new org.springframework.http.converter.FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter(
                Charset.forName("UTF-8")));

        // An HTTP error status, a timeout or a connection failure throws RestClientException,
        // which is printed and turned into null.
        try {
            return restTemplate.postForObject(url+params[0], jsonEntity, returnClass);
        } catch (org.springframework.web.client.RestClientException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // UI Thread 위에서 실제 작업 실시한다.

        if (callBack != null) {
            // The callback is raw-typed, so the result arrives as Object for the caller to cast.
            callBack.onResult(result);
        }

        if (useProgressDialog) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {

        // setContext is needed before execute; setCancelable(false) keeps the user from closing
        // the dialog until the request ends.
        if (useProgressDialog) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    public void setCallBack(PostCallBack callBack) {
        this.callBack = callBack;
    }

    public void setReturnClass(Class<E> clazz) {
        this.returnClass = clazz;
    }

    public void setUseProgressDialog(boolean useProgressDialog) {
        this.useProgressDialog = useProgressDialog;
    }
}

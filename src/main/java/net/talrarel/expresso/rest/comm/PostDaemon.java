/*
 * Sends one JSON POST off the UI thread with no callback and no use of the reply. The body is
 * built from addRequestBody pairs or from one raw string given to addRequestParam. Running execute
 * with a path sends it: doInBackground returns the reply as a String or null, and onPostExecute
 * discards it.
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

public class PostDaemon<E> extends AsyncTask<Object, Void, Object> {

    private final int TIME_OUT = 15;
    /**
     * Base URL from ServerSetting.url; params[0] is appended to it with no separator.
     */
    private String url = net.talrarel.expresso.util.ServerSetting.url("https://server.example:16312/");
    private Class<E> returnClass;
    private Context context;
    private JSONObject mReq = new JSONObject();
    /**
     * When not null, this raw text is sent in place of mReq.
     */
    private String mRequestParam = null;
    private LoadingDialog dialog;
    private boolean useProgressDialog = false;

    public PostDaemon() { }

    /**
     * A pair that JSONObject rejects is logged and skipped.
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
    protected Object doInBackground(Object... params) {

        // 파라미터를 전송하기 위한 객체
        HttpHeaders headers = new HttpHeaders();

        List<MediaType> list = new ArrayList<MediaType>();

        // REST API 호출을 위한 객체
        org.springframework.web.client.RestTemplate restTemplate = new org.springframework.web.client.RestTemplate();
        // Accept asks for JSON first, then plain text.
        list.add(MediaType.APPLICATION_JSON);
        list.add(MediaType.TEXT_PLAIN);
        headers.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
        headers.setAccept(list);

	    // Connect and read timeouts are 15000 ms each on either known factory type.
	    if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if (restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }

        HttpEntity jsonEntity;

        // Logs the raw body, or "null" when the pairs are used.
        Log.i("test", "null ?? " + mRequestParam);

        if (mRequestParam != null) {
            jsonEntity = new HttpEntity<String>(mRequestParam, headers);
        } else {
            jsonEntity = new HttpEntity<String>(mReq.toString(), headers);
        }

        // These are appended after the default converters, so they are tried last.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new org.springframework.http.converter.FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter(
                Charset.forName("UTF-8")));

        // Only RestClientException is caught; it is printed and the task returns null.
        try {
            // The reply is read as a String, whatever return class was set.
            return restTemplate.postForObject(url+params[0], jsonEntity, String.class);
        } catch (org.springframework.web.client.RestClientException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        // Nothing is done with the result, so a failed send shows only in the log.
        super.onPostExecute(object);

    }

    @Override
    protected void onPreExecute() {
        // No loading dialog is shown before the request.
        super.onPreExecute();

    }

    public void setReturnClass(Class<E> returnClass) {
        this.returnClass = returnClass;
    }
}

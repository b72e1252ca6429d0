package net.talrarel.expresso.rest.comm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import i.c.c.c_2;
import i.c.c.d_2;
import i.c.c.k;
import i.c.c.n.n;
import i.c.c.n.w;
import i.c.c.o.j_2;
import i.c.c.o.k.a_2;
import i.c.c.o.k.b_2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.talrarel.expresso.util.LoadingDialog;

import org.json.JSONObject;

public class PostDaemon<E> extends AsyncTask<String, Void, Object> {

    private final int TIME_OUT = 15;
    private String url = "https://server.example:16312/";
    private Class<E> returnClass;
    private Context context;
    private JSONObject mReq = new JSONObject();
    private String mRequestParam = null;
    private LoadingDialog dialog;
    private boolean useProgressDialog = false;

    public PostDaemon() { }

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
    protected Object doInBackground(String... params) {

        // 파라미터를 전송하기 위한 객체
        d_2 headers = new d_2();

        List<k> list = new ArrayList<k>();

        // REST API 호출을 위한 객체
        i.c.e.a.k restTemplate = new i.c.e.a.k();
        list.add(k.APPLICATION_JSON);
        list.add(k.TEXT_PLAIN);
        headers.setContentType(new k("application", "json", Charset.forName("UTF-8")));
        headers.setAccept(list);

	    if (restTemplate.getRequestFactory() instanceof w) {
            ((w) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((w) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if (restTemplate.getRequestFactory() instanceof n) {
            ((n) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((n) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }

        c_2 jsonEntity;

        Log.i("test", "null ?? " + mRequestParam);

        if (mRequestParam != null) {
            jsonEntity = new c_2<String>(mRequestParam, headers);
        } else {
            jsonEntity = new c_2<String>(mReq.toString(), headers);
        }

        restTemplate.getMessageConverters().add(new b_2());
        restTemplate.getMessageConverters().add(new i.c.c.o.c_2());
        restTemplate.getMessageConverters().add(new a_2());
        restTemplate.getMessageConverters().add(new j_2(
                Charset.forName("UTF-8")));

        try {
            return restTemplate.postForObject(url+params[0], jsonEntity, String.class);
        } catch (i.c.e.a.j_2 e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    public void setReturnClass(Class<E> returnClass) {
        this.returnClass = returnClass;
    }
}

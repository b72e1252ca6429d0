package net.talrarel.expresso.rest.comm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import i.c.c.c_2;
import i.c.c.d_2;
import i.c.c.n.n;
import i.c.c.n.w;
import i.c.c.o.j_2;
import i.c.c.o.k.a_2;
import i.c.c.o.k.b_2;
import i.c.d.g_2;
import i.c.d.h_2;
import i.c.e.a.k;

import java.nio.charset.Charset;

import net.talrarel.expresso.util.LoadingDialog;

public class Multipart <E> extends AsyncTask<String, Void, Object> {
    private Class<E> returnClass;
    private final int TIME_OUT = 20;
    private String url = "http://203.0.113.10:10030/expresso/";
    private MultipartCallBack callBack;
    private boolean useProgressDialog = false;
    private h_2<String, Object> multiValueMap = new g_2<String, Object>();
    private LoadingDialog dialog;
    private Context context;

    @Override
    protected E doInBackground(String... params) {
        //데이터 포맷 설정및 파라미터 조건 설정
        d_2 headers = new d_2();
        k kClient = new k();

        headers.setContentType(i.c.c.k.MULTIPART_FORM_DATA);

        //Connect Timeout 설정
        if(kClient.getRequestFactory() instanceof w) {
            ((w)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((w)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if(kClient.getRequestFactory() instanceof n) {
            ((n)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((n)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }

        //request entity 설정
		Log.i("MM", "multiValueMap : " + multiValueMap);
        c_2 request = new c_2<h_2<String, Object>>(multiValueMap, headers);
		Log.i("MM", "multiPartEntity : " + request);

        // Message Converter 설정
        b_2 jsonConverter = new b_2();
        i.c.c.o.c_2 writer = new i.c.c.o.c_2();
        a_2 jaxConverter = new a_2();
        j_2 xmlConverter = new j_2(Charset.forName("UTF-8"));
        kClient.getMessageConverters().add(jsonConverter);
        kClient.getMessageConverters().add(writer);
        kClient.getMessageConverters().add(jaxConverter);
        kClient.getMessageConverters().add(xmlConverter);

        //API Call
        E result = null;
        try {
            result = kClient.postForObject(url+params[0], request, returnClass);
        } catch (i.c.e.a.j_2 e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void addMultiPartValue(String key, Object value) {
        multiValueMap.add(key, value);
    }

    @Override
    protected void onPreExecute() {
        if(useProgressDialog) {
            dialog = new LoadingDialog(context);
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

    public interface MultipartCallBack {
        void onResult(Object result);
    }
}

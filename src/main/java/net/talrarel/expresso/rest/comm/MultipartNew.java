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

public class MultipartNew<E> extends AsyncTask<String, Void, Object> {

    private final int TIME_OUT = 20;
    private String url = "https://server.example:18087/app/";
    private MultipartCallBack callBack;
    private Class<E> returnClass;
    private Context context;
    private h_2<String, Object> multiValueMap = new g_2<>();
    private LoadingDialog dialog;
    private boolean useProgressDialog = false;


    public interface MultipartCallBack {
        void onResult(Object result);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addMultiPartValue(String key, Object value) {
        this.multiValueMap.add(key, value);
    }

    @Override
    protected E doInBackground(String... params) {

        // 파라미터를 전송하기 위한 객체
        d_2 headers = new d_2();


        // REST API 호출을 위한 객체
        k restTemplate = new k();

        headers.setContentType(i.c.c.k.MULTIPART_FORM_DATA);

        /* contemplate timeout */
        if (restTemplate.getRequestFactory() instanceof w) {
            ((w) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((w) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if (restTemplate.getRequestFactory() instanceof n) {
            ((n) restTemplate.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((n) restTemplate.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }
        Log.i("MM", "multiValueMap : " + multiValueMap);
        c_2 multiPartEntity = new c_2<>(multiValueMap, headers);

        Log.i("MM", "multiPartEntity : " + multiPartEntity);
        /*
         * 해당 부분을 쓰면 contentType 에 맞게 파라미터를 전송할 때 자동으로 형식을 바꿈.
         *  다양한 contentType 을 가질 수 있는 요소
         *  - multipart/form-data(Content - Type  form  field 로 (일반적으로 폼을 이용한 파일 업로드에 사용됨))
         *  - application / x - www - form - urlencoded(Body에  form  field 들이 query  스트링 형태로 전송)
         *  - text / plain(Body에 JSON 과 XML Payload 가 전송)
         *  - application / xml(Body에 JSON 과 XML Payload 가 전송)
         */
        restTemplate.getMessageConverters().add(new b_2());
        restTemplate.getMessageConverters().add(new i.c.c.o.c_2());
        restTemplate.getMessageConverters().add(new a_2());
        restTemplate.getMessageConverters().add(new j_2(
                Charset.forName("UTF-8")));

        try {
            Log.v("TEST",">>>>>>>>>>>>>>>>>>>>>>>>>>> MultipartNew >>>>>>>>>>>>>>>>>>>>>>>");
            Log.v("TEST",url+params[0]);
            Log.v("TEST",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            return restTemplate.postForObject(url+params[0], multiPartEntity, returnClass);

        } catch (i.c.e.a.j_2 e) {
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

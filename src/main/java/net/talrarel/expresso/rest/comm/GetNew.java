/*
 * Follows the same GET-to-callback flow as Get, but against another base URL and with URI template
 * expansion. The first execute argument is the path template, and each later argument fills its
 * placeholders in order. Setters must be called before execute. A RestClientException yields null,
 * and cancelling the loading dialog stops the result from reaching the callback.
 */
package net.talrarel.expresso.rest.comm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import net.talrarel.expresso.util.LoadingDialog;

import java.util.Arrays;

public class GetNew<E> extends AsyncTask<Object, Void, Object> {
    private Class<E> returnClass;
    /**
     * 15 seconds, applied as 15000 ms to both the connect and read timeout of whichever request
     * factory the template uses.
     */
    private final int TIME_OUT = 15;
    private String Url = net.talrarel.expresso.util.ServerSetting.url("https://api.example:18087/app/");
    private GetCallBack callBack;
    private boolean useProgressDialog = false;
    private LoadingDialog dialog;
    private Context context;
    /**
     * Only the cancel listener sets this. onPostExecute checks it, so after a cancel the callback
     * does not run and the dialog is not dismissed a second time.
     */
    private boolean isCancelProgressDialog = false;

    @Override
    protected E doInBackground(Object... params) {
        //데이터 포맷 설정및 파라미터 조건 설정
        RestTemplate kClient = new RestTemplate();

        // Message Converter 설정
        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();

        // Added at the end of the converter list, so earlier converters get the first chance to
        // read the response.
        kClient.getMessageConverters().add(jsonConverter);

        //Connect Timeout 설정
        if(kClient.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
            ((SimpleClientHttpRequestFactory)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
        } else if(kClient.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory)kClient.getRequestFactory()).setReadTimeout(TIME_OUT * 1000);
            ((HttpComponentsClientHttpRequestFactory)kClient.getRequestFactory()).setConnectTimeout(TIME_OUT * 1000);
        }

        //API Call
        E result = null;
        try {
            // Arrays.copyOfRange drops the path and keeps the variables. For example,
            // execute("item/{id}?page={p}", 7, 2) requests the base URL plus "item/7?page=2". With
            // only a path, the array is empty and the path is used as given.
            result = kClient.getForObject(Url+params[0], returnClass, Arrays.copyOfRange(params, 1, params.length));
        } catch (RestClientException e) {
            e.printStackTrace();
            // Any RestClientException, including timeouts and HTTP error statuses, becomes a null
            // result for the callback.
            result = null;
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        if(useProgressDialog) {
            dialog = new LoadingDialog(context);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancelProgressDialog = true;
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        Log.i("MM", "Get result : " + o);

        // 프로그레스 다이얼로그를 사용자가 직접 취소하지 않았으며
        if(isCancelProgressDialog == false) {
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
    }

    public void setCallBack(GetCallBack callBack) {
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
     * Receives a raw Object, which callers cast to the class given to setReturnClass. The result
     * may be null.
     */
    public interface GetCallBack {
        void onResult(Object result);
    }
}

/*
 * Exposes three methods to JavaScript in a WebView: showing a short toast, reporting a payment
 * result, and returning the stored user fields as JSON. All three use the context given at
 * construction. finishPayment casts that context to PaymentActivity, so the bridge must be built
 * with that activity before a result of 200 arrives.
 */
package app.jsbridge.payment;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.ui.navimenu.PaymentActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class PaymentJsBridge {

    Context context;

    public PaymentJsBridge(Context context, WebView webView) {
        this.context = context;
    }

    /**
     * toast 를 직접 띄우기
     *
     * @param message 전달할 내용
     */
    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 결제 완료 : 결과가 200 이면 PaymentActivity 에 알림
     */
    @JavascriptInterface
    public void finishPayment(int result) {
        //성공
        if (result == 200) {
            ((PaymentActivity) context).finishPayment();
        }
    }

    /**
     * 결제시 유저 정보 보내기
     */
    @JavascriptInterface
    public String getUserData() {
        Ac_tbm_acc user = new Ac_tbm_acc();

        // Each field is read from preferences with a null default, so a key that was never stored
        // leaves that field null in the bean.
        user.setAccessId(PreferenceStore.readFromPreferences(context, PreferenceStore.ACCESS_ID, null));
        user.setAccNm(PreferenceStore.readFromPreferences(context, PreferenceStore.USER_NANE, null));
        user.setAccId(PreferenceStore.readFromPreferences(context, PreferenceStore.ACC_ID, null));

        // Gson skips null fields by default, so a missing value is left out of the JSON instead of
        // appearing as null.
        return new Gson().toJson(user);
    }
}

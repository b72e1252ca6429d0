/*
 * Turns a tap on one of the app's notifications into opening the right screen. Each start intent
 * carries an extra naming what was tapped; onStartCommand stamps the start id into it, and
 * onHandleIntent, on the worker thread, reads the extras and dispatches to a handler. Handlers
 * pass their payload to routeToMainScreen, which picks the drive or main activity and launches it
 * through a PendingIntent. A chat tap first fetches the chat room from the server and routes from
 * the network callback. The service asks to stop with the start id of the intent it is handling.
 */
package net.talrarel.expresso.fcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.car.data.ResultCodes;

import java.io.Serializable;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.ChatRoomDTO;
import net.talrarel.expresso.ui.drive.DriveMainActivity;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class NotificationService extends IntentService {

    /**
     * Written by onHandleIntent on the worker thread and read by routeToMainScreen, which can also
     * run from the chat request callback.
     */
    private volatile int currentStartId;

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * onHandleIntent() : 이 메소드에서 실제 Service의 구현 내용을 정의한다.
     **/

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MM","onStartCommand : " + NotificationService.class.getSimpleName());
        // Stored in the intent because the worker thread sees only the intent; stopSelf(id) stops
        // the service only if no later start has arrived.
        intent.putExtra("NOTIFICATION_SERVICE_START_ID", startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("MM","onHandleIntent22 : ");
        currentStartId = intent.getIntExtra("NOTIFICATION_SERVICE_START_ID", 0);
        long chatNotiClick = intent.getLongExtra("CHAT_NOTIFICATION_CLICK",0);
        String orderNotiClick = intent.getStringExtra("ORDER_NOTIFICATION_CLICK");
        long tableNotiClick = intent.getLongExtra("TABLE_NOTIFICATION_CLICK",0);
        String allocationConfirmClick = intent.getStringExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        Log.i("MM노티정보","NotificationServiceActivity : " + chatNotiClick
                +" / "+ orderNotiClick + " / "+tableNotiClick);

        // The checks are independent, so an intent with several extras runs each matching handler
        // in this order; zero and null mean the extra is absent.
        if(chatNotiClick != 0){
            openChatRoom(chatNotiClick);
        }
        if(orderNotiClick != null){
            handleOrderClick(orderNotiClick);
        }
        if(tableNotiClick != 0){
            Tables tables = new Tables();
            tables.setTableNo(tableNotiClick);
            routeToMainScreen("TABLE_NOTIFICATION_CLICK", tables);
        }
        if(allocationConfirmClick != null){
            onAllocationConfirmClick();
        }
    }

    private void onAllocationConfirmClick(){
        routeToMainScreen("ALLOCATION_CONFIRM_NOTIFICATION_CLICK","ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        stopSelf(currentStartId);
    }

    private void openChatRoom(long chatRoomNo) {
        String userKey = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY,null);
        // Captured now because the reply arrives later, when currentStartId may already belong to
        // another intent.
        final int startId = currentStartId;
        // Without a stored user key no request is sent and nothing is opened.
        if(userKey != null){
            PostNew<ChatRoomDTO> postNew = new PostNew<>();
            postNew.setContext(this);
            postNew.setReturnClass(ChatRoomDTO.class);
            postNew.setCallBack(new PostNew.PostCallBack<ChatRoomDTO>() {
                @Override
                public void onResult(ChatRoomDTO result) {
                    if (result != null) {
                        if (result.getCode().equals(ResultCodes.CODE_OK)) {
                            routeToMainScreen("CHAT_NOTIFICATION_CLICK",result.getData());
                        } else {
                            Toast.makeText(NotificationService.this, "알 수 없는 에러 (" + result.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(NotificationService.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                    stopSelf(startId);
                }
            });
            postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
            postNew.addRequestBody("userKey", userKey);
            postNew.addRequestBody("chatRoomNo", chatRoomNo);
            postNew.execute("table/getChatRoomInfo");
        }
    }

    private void handleOrderClick(String orderNo){
        routeToMainScreen("ORDER_NOTIFICATION_CLICK",orderNo);
        stopSelf(currentStartId);
    }

    private void routeToMainScreen(String intentKey,Serializable serializable){
        boolean isAppRunning = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.IS_APP_RUNNING,false);
        int appMode = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.APP_MODE,0);

        // The drive screen opens only when the app is marked running and in mode 1; for example,
        // mode 1 with the app not running still opens MainActivity.
        if(isAppRunning && appMode == 1){
            sendActivityIntent(this,DriveMainActivity.class,intentKey,serializable);
        }else{
            sendActivityIntent(this,MainActivity.class,intentKey,serializable);
        }
        stopSelf(currentStartId);
    }

    private void sendActivityIntent(Context context, Class<?> clazz, String intentKey, Serializable serializable) {
        Intent activityIntent = new Intent(context, clazz);
        activityIntent.putExtra(intentKey, serializable);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for the same activity and request
        // code 0, so the extras set here are the ones delivered.
        PendingIntent startActivityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            startActivityPendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

}

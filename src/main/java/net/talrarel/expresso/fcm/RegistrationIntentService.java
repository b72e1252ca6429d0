/*
 * Fetches the device's Firebase messaging token in the background and hands it to the app's
 * server. Work is queued through enqueueWork under the fixed job id 1000. onHandleWork requests
 * the token, and its completion listener saves it under REGIST_ID and sends it with the stored
 * access id to account/updateSmartPhoneKey when both are present. It then sets a
 * registrationComplete flag and sends a local broadcast of the same name. A server reply with an
 * OK code saves the token again and marks sentTokenToServer.
 */
package net.talrarel.expresso.fcm;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.car.data.ResultCodes;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.util.PreferenceStore;

public class RegistrationIntentService extends JobIntentService {

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public static void enqueueWork(Context context, Intent work) {
        // Every call uses the same job id 1000, so all registration work is queued under one job.
        enqueueWork(context, RegistrationIntentService.class, 1000, work);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Get new Instance ID token
        synchronized ("PushUserID") {
            // getToken returns at once and the listener runs later. Everything that needs the
            // token therefore runs inside the listener.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(),
                                        "토큰 값을 가져 올 수 없습니다.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.REGIST_ID, token);
                            String accessId = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null);
                            // A missing access id skips the upload, yet the token stays saved
                            // locally and completion is still reported; sentTokenToServer is not
                            // set by this run.
                            if (token != null && accessId != null) {
                                sendTokenToServer(token,accessId);
                            }
                            // The completion flag and broadcast go out only once a token has been retrieved.
                            PreferenceStore.saveToPreferences(getApplicationContext(), "registrationComplete", true);
                            Intent registrationComplete  = new Intent("registrationComplete");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                        }
                    });
        }
    }

    private void sendTokenToServer(String token,String accessId) {
        PostNew<GenericDTO> postNew = new PostNew<>();
        postNew.setContext(this);
        postNew.setReturnClass(GenericDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack<GenericDTO>() {
            @Override
            public void onResult(GenericDTO result) {
                // A null reply or any code other than OK leaves both preferences as they are, so
                // sentTokenToServer is not set.
                if(result != null){
                    if(result.getCode().equals(ResultCodes.CODE_OK)){
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.REGIST_ID, token);
                        PreferenceStore.saveToPreferences(getApplicationContext(), "sentTokenToServer", true);
                    }
                }
            }
        });
        postNew.addRequestBody("accessId",accessId);
        postNew.addRequestBody("smartPhoneKey",token);
        postNew.execute("account/updateSmartPhoneKey");
    }
}

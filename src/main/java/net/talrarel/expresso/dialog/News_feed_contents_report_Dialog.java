/*
 * Lets a user report a news feed table entry. onCreate inflates the layout and then wires the
 * views, because findViewById needs the layout first. Picking a radio button stores a fixed reason
 * label. Tapping send checks that a reason exists and, for the last option, appends the typed
 * text. submitReport then posts the table number, key, reason plus original contents and the
 * account id. A CODE_OK reply closes the dialog and shows the server's message.
 */
package net.talrarel.expresso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.util.PreferenceStore;

public class News_feed_contents_report_Dialog extends Dialog {

    Context context;
    private Button sendButton;
    private RadioGroup radioGroup;
    private EditText reportEdit;

    /**
     * Stays null until a radio button is checked. The radio listener overwrites it on each change,
     * and the send handler rebuilds it for the free-text option.
     */
    private String reportReason;
    /**
     * Holds calls that are in flight. Each call is removed in its response or failure callback.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    private String tableNo;
    private String key;
    private String contents;

    public News_feed_contents_report_Dialog(Context mContext, String tableNo, String key, String contents) {
        super(mContext);
        this.context = mContext;
        this.tableNo = tableNo;
        this.key = key;
        this.contents = contents;
    }

    private void submitReport(){

        // With no stored account id this is null and is sent unchanged as accId.
        String user_id =  PreferenceStore.readFromPreferences(this.context, PreferenceStore.ACC_ID, null);

        HashMap<String, String> params = new QueryMap()
                .addQuery("platform", "mobile")
                .addQuery("type", "table")
                .addQuery("tableNo", tableNo)
                .addQuery("key", key)
                .addQuery("contents", reportReason + "\n내용 : "+ contents)
                .addQuery("accId", user_id)
                .build();

        Call<BaseDTO> call = ApiUtils.getAPIService().NewsfeedContentsReport(params);
        pendingCalls.add(call);
        call.enqueue(new Callback<BaseDTO>() {
            @Override
            public void onResponse(Call<BaseDTO> call, Response<BaseDTO> response) {

                pendingCalls.remove(call);
                // An unsuccessful response or an empty body leaves the dialog open and shows no
                // message.
                if (response.isSuccessful() && response.body() != null) {

                    GenericDTO resp = response.body();
                    // Any code other than CODE_OK also leaves the dialog open and silent, so the
                    // user can try again.
                    if(resp.getCode().equals(ResultCodes.CODE_OK)){
                        dismiss();
                        // The toast uses the stored context rather than the dialog, which has just
                        // been dismissed.
                        Toast.makeText(context, resp.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                pendingCalls.remove(call);
            }
            @Override
            public void onFailure(Call<BaseDTO> call, Throwable t) {
                // On a network failure the dialog stays open and keeps its selection, so send can
                // be pressed again.
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                pendingCalls.remove(call);
            }
        });
    }

    private void initViews(){

        sendButton  = (Button)findViewById(R.id.btn_send);
        radioGroup = (RadioGroup) findViewById(R.id.ragroup);
        RadioButton radioButton0 = (RadioButton) findViewById(R.id.rabtn_checkBox0);
        RadioButton radioButton1 = (RadioButton) findViewById(R.id.rabtn_checkBox1);
        RadioButton radioButton2 = (RadioButton) findViewById(R.id.rabtn_checkBox2);
        RadioButton radioButton3 = (RadioButton) findViewById(R.id.rabtn_checkBox3);
        RadioButton radioButton4 = (RadioButton) findViewById(R.id.rabtn_checkBox4);
        reportEdit = (EditText)findViewById(R.id.report_ed);
        sendButton = (Button)findViewById(R.id.btn_send);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each of the five radio ids maps to one fixed reason label; any other id leaves
                // the previous reason unchanged.
                switch (checkedId) {
                    case R.id.rabtn_checkBox0:
                        reportReason = "욕설/비방";
                        break;
                    case R.id.rabtn_checkBox1:
                        reportReason = "음란물";
                        break;
                    case R.id.rabtn_checkBox2:
                        reportReason = "개인정보 유출 위험";
                        break;
                    case R.id.rabtn_checkBox3:
                        reportReason = "광고/홍보";
                        break;
                    case R.id.rabtn_checkBox4:
                        reportReason = "기타사유";
                        break;
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks sending until some option has been picked.
                if(reportReason==null||reportReason.equals("")){
                    Toast.makeText(context, "위 항목중 하나를 선택해 주세요.", Toast.LENGTH_LONG).show();
                }else{
                    // For the last option the reason is rebuilt from the fixed prefix each time,
                    // so pressing send twice does not repeat the text. For example, typing "spam"
                    // gives "기타사유: spam".
                    if( radioGroup.getCheckedRadioButtonId() == R.id.rabtn_checkBox4 ) {
                        String reportEdit_value = reportEdit.getText().toString();
                        reportReason = "기타사유" +": "+reportEdit_value ;
                    }
                    submitReport(); // 서버에 리포트 전송
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed_contents_report__dialog);

        initViews();
    }
}

/*
 * Shows the members waiting to join a table and lets the user approve or reject the ones ticked in
 * the list. onCreate reads the table from the launching intent, builds the list and requests the
 * standby members, whose results are appended to the adapter. A menu tap sets requestInProgress,
 * then submitSelection gathers the keys of checked rows and sends one accept or reject request.
 * Each path that ends a request clears the flag again. On success the screen sends three local
 * broadcasts and closes itself.
 */
package net.talrarel.expresso.ui.table.tableapproval;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.car.data.ResultCodes;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.MemberListDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class TableUserApprovalActivity extends BaseActivity {

    /**
     * Table whose standby members are shown; its number is sent with every request, and it stays
     * null when the intent carried no table.
     */
    private Tables table;
    private TableUserApprovalAdapter adapter;

    //요청 상태 체크
    private boolean requestInProgress = false;

    //보류된 멤버 거절처리
    private void rejectMembers(ArrayList<String> userNos) {
        // Sends the checked user keys to the reject endpoint; the callback clears
        // requestInProgress whatever the outcome, so another approve or reject tap is accepted
        // only after the server has answered.
        PostNew post = new PostNew<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(GenericDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object object) {
                GenericDTO dto = (GenericDTO) object;
                if(dto != null) {
                    // Only CODE_OK counts as success; any other code shows the DTO text in the
                    // toast and leaves the screen open for another try.
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        Toast.makeText(TableUserApprovalActivity.this, "멤버 가입이 거절되었습니다", Toast.LENGTH_LONG).show();
                        //테이블 리스트, 메인 리스트, 채팅 리스트 refresh
                        Intent intent = new Intent("TABLE_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableUserApprovalActivity.this).sendBroadcast(intent);
                        Intent intent1 = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableUserApprovalActivity.this).sendBroadcast(intent1);
                        Intent intent3 = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableUserApprovalActivity.this).sendBroadcast(intent3);
                        // The screen closes only after all three broadcasts have been sent.
                        finishWithoutAnimation();

                    } else {
                        Toast.makeText(TableUserApprovalActivity.this, "알 수 없는 에러 (" + dto + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableUserApprovalActivity.this, TableUserApprovalActivity.this.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                requestInProgress = false;
            }
        });

        // Turns the list into a comma-separated string: for keys "7" and "9", toString gives "[7,
        // 9]", removing spaces gives "[7,9]", and dropping the last and then the first character
        // leaves "7,9". Spaces inside a key are removed as well.
        StringBuilder userKeys = new StringBuilder(userNos.toString().replaceAll(" ", ""));
        userKeys.deleteCharAt(userKeys.length()-1);
        userKeys.deleteCharAt(0);

        //서버 연결
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        post.addRequestBody("tableNo", table.getTableNo());
        post.addRequestBody("userKeys" , userKeys.toString());
        post.execute(new String[]{"table/rejectTableMember"});
    }

    /**
     * Requests the table's standby members and appends them to the adapter; nothing clears the
     * adapter first, and it is called once, from onCreate.
     */
    private void loadStandbyMembers() {
        PostNew post = new PostNew<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(MemberListDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object object) {
                MemberListDTO dto = (MemberListDTO) object;
                if(dto != null) {
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        //member 목록
                        ArrayList<Ac_tbm_acc> accList = dto.getData();
                        // addArrayList also adds one unchecked flag per member, keeping the flag
                        // list aligned with the rows.
                        adapter.addArrayList(accList);
                    } else if(dto.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                        Toast.makeText(TableUserApprovalActivity.this, "조회되는 테이블 승인 대기 멤버 정보가 없습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(TableUserApprovalActivity.this, "알 수 없는 에러", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableUserApprovalActivity.this, TableUserApprovalActivity.this.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                // Runs for every outcome, so the list is redrawn even when no data arrived.
                adapter.notifyDataSetChanged();
            }
        });
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        post.addRequestBody("tableNo", table.getTableNo());
        post.execute(new String[]{"table/getTableStandbyUserList"});
    }

    /**
     * Collects the keys of checked rows by index, relying on the adapter's flag list having the
     * same order and length as its items. With isApprove true it calls acceptMembers, otherwise
     * rejectMembers.
     */
    private void submitSelection(boolean isApprove) {
        ArrayList<Boolean> checkedUsers = adapter.getCheckedUsers();
        ArrayList<String> userNos = new ArrayList<>();

        for(int i = 0; i < checkedUsers.size(); i++) {
            if(checkedUsers.get(i)) {
                Log.i("MM", "userKey : " + adapter.getItem(i).getUserKey());
                userNos.add(adapter.getItem(i).getUserKey());
            }
        }

        // With nothing checked no request is sent, so the flag set by the menu handler is cleared
        // here; otherwise the network callback clears it.
        if(userNos.size() > 0) {
            if (isApprove) {
                acceptMembers(userNos);
            } else {
                rejectMembers(userNos);
            }
        } else {
            Toast.makeText(TableUserApprovalActivity.this, "멤버를 선택해주세요", Toast.LENGTH_LONG).show();
            requestInProgress = false;
        }
    }

    /**
     * Must run before loadStandbyMembers, whose callback writes into the adapter created here.
     */
    private void initRecyclerView() {
        setupToolbar();

        RecyclerView recyclerView = findViewById(R.id.table_user_approval_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter gets this activity as its context and casts it back when a profile image is
        // tapped.
        adapter = new TableUserApprovalAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    //보류된 멤버 승인처리
    private void acceptMembers(ArrayList<String> userNos) {

        // Same flow as rejectMembers, but it posts to the accept endpoint with two extra fixed
        // fields.
        PostNew post = new PostNew<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(GenericDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object object) {
                GenericDTO dto = (GenericDTO) object;
                if(dto != null) {
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        Toast.makeText(TableUserApprovalActivity.this, "멤버 가입이 승인되었습니다", Toast.LENGTH_LONG).show();
                        //테이블 리스트, 메인 리스트, 채팅 리스트 refresh
                        Intent intent = new Intent("TABLE_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableUserApprovalActivity.this).sendBroadcast(intent);
                        Intent intent1 = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableUserApprovalActivity.this).sendBroadcast(intent1);
                        Intent intent3 = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableUserApprovalActivity.this).sendBroadcast(intent3);
                        finishWithoutAnimation();
                    } else {
                        Toast.makeText(TableUserApprovalActivity.this, "알 수 없는 에러\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableUserApprovalActivity.this, TableUserApprovalActivity.this.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                requestInProgress = false;
            }
        });

        // Same bracket-and-space stripping as in rejectMembers, yielding for example "7,9".
        StringBuilder userKeys = new StringBuilder(userNos.toString().replaceAll(" ", ""));
        userKeys.deleteCharAt(userKeys.length()-1);
        userKeys.deleteCharAt(0);

        //서버 연결
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        post.addRequestBody("tableNo", table.getTableNo());
        post.addRequestBody("userKeys" , userKeys.toString());
        post.addRequestBody("partnersType", "CT106");       //상대 업무
        post.addRequestBody("memberType", "DRIVER");        //가입자 업무
        post.execute(new String[]{"table/acceptTableMember"});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.table_user_approval_activity);

        Intent intent = getIntent();
        // The table arrives serialized under the TABLE_USER_APPROVAL extra; without it the list is
        // neither built nor loaded.
        table = (Tables) intent.getSerializableExtra("TABLE_USER_APPROVAL");

        if (table != null) {
            initRecyclerView();
            loadStandbyMembers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.table_member_approval, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button closes the screen the same way a successful request does.
        if (id == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        } else if(id == R.id.table_join_member_approval) {
            // Ignores taps while a request is pending; the flag is set before submitSelection, so
            // a quick second tap cannot send a duplicate request.
            if (!requestInProgress) {
                requestInProgress = true;
                submitSelection(true);
            }

            return true;
        } else if(id == R.id.table_join_member_reject) {
            if (!requestInProgress) {
                requestInProgress = true;
                submitSelection(false);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

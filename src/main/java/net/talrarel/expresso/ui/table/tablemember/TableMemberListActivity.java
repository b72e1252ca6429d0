/*
 * Shows the members of one table, passed in as a serialized extra, in a RecyclerView list, and
 * lets the user search them by name and flip the name sort order. Every list change goes through
 * loadMembers, which posts the keyword and sort to the server and refills the adapter from the
 * callback. Adapter callbacks start a two-person chat room or, for a table member of grade
 * "UG101", open a dialog to force a member out. After a successful change it sends local
 * broadcasts so other screens reload their lists. The requesting flag stops a second force-leave
 * while one is pending.
 */
package net.talrarel.expresso.ui.table.tablemember;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import app.car.data.ResultCodes;
import app.car.data.SessionState;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.ChatRoomDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.MemberListDTO;
import net.talrarel.expresso.ui.chat.ChatMainActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one table's member list; it needs a Tables extra and does nothing past the layout
 * without one.
 */
public class TableMemberListActivity extends BaseActivity {

    private TableMemberListAdapter adapter;
    private Tables table;
    /**
     * Set true before a force-leave request and cleared in each branch of the chat-room and
     * force-leave callbacks.
     */
    private boolean requesting = false;
    private boolean loading;
    /**
     * loadMembers sends "DESC" only for 0 and "ASC" for any other value.
     */
    private int sortOrder;    // 0 : DESC    1 : ASC;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.table_member_list_activity);

        // May be null when the extra is absent, in which case neither views nor data are set up.
        table = (Tables) getIntent().getSerializableExtra("TABLE_MEMBER_LIST");

        Gson gson = new Gson();
        String json = gson.toJson(table);
        Log.i("MM", "json : " + json);


        // Starts in ascending order, matching the sort-down icon that setOnBtnClickListener treats
        // as value 1.
        sortOrder = 1;

        if (table != null) {
            initView();
            loadMembers(null, true);

        }

    }

    /**
     * Asks the server to create a chat room for the given user keys, sent as a JSON array, and on
     * success replaces this screen with the chat screen.
     */
    private void createChatRoom(ArrayList<String> userKeys) {
        PostNew<ChatRoomDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(ChatRoomDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                ChatRoomDTO chatRoomDTO = (ChatRoomDTO) result;
                if (chatRoomDTO != null) {
                    if (chatRoomDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // This screen is finished before the chat screen starts, so going back
                        // from the chat does not return here.
                        finishWithoutAnimation();
                        ChatRoom data = chatRoomDTO.getData();
                        // The returned room is stamped with this table's number before being
                        // handed to the chat screen as the "CHAT_MAIN" extra.
                        data.setTableNo(table.getTableNo());
                        startActivitySingleClear(TableMemberListActivity.this, ChatMainActivity.class, "CHAT_MAIN", data);
                        // Lets any chat-list screen listening for this action reload with the new
                        // room.
                        Intent intent = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMemberListActivity.this).sendBroadcast(intent);
                    } else {
                        Toast.makeText(TableMemberListActivity.this, "알 수 없는 에러 (" + chatRoomDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableMemberListActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                // Reset in every branch, including a null result.
                requesting = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("tableNo", table.getTableNo());

        Gson gson = new GsonBuilder().create();
        JsonArray userKeysArray = gson.toJsonTree(userKeys).getAsJsonArray();
        postNew.addRequestBody("userKeysString", userKeysArray);
        postNew.execute("table/addChatRoom");
    }

    /**
     * Wires the RecyclerView, the adapter callbacks and the search and sort controls; it reads
     * table, so it must run after table is set.
     */
    private void initView() {
        setupToolbar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.table_member_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);

        this.adapter = new TableMemberListAdapter(this);
        adapter.setUserLongClickCallBack(new TableMemberListAdapter.UserLongClickCallBack() {
            @Override
            public void chatClick(Ac_tbm_acc ac) {
                // A one-to-one room always holds two keys, the current session user first and then
                // the tapped member.
                ArrayList<String> userKeys = new ArrayList<>();
                userKeys.add(SessionState.getUserKey());
                userKeys.add(ac.getUserKey());
                createChatRoom(userKeys);
            }

            @Override
            public void longClick(Ac_tbm_acc ac) {
                // The force-leave menu appears only when this table's user grade is "UG101" and
                // the pressed row is not the current user.
                if (table.getUserGrade().equals("UG101") && !ac.getUserKey().equals(SessionState.getUserKey())) {
                    userLongClick(ac);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        setOnBtnClickListener();
    }

    /**
     * Asks the server to remove the given member from this table, then reloads the list and tells
     * other screens to refresh.
     */
    private void forceLeave(Ac_tbm_acc ac) {
        PostNew<GenericDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(GenericDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                GenericDTO memberListDTO = (GenericDTO) result;
                if (memberListDTO != null) {
                    if (memberListDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // Reloads with a progress dialog so the removed member drops out of the
                        // list.
                        loadMembers(null, true);
                        // Three separate broadcasts cover the table list, the main table list and
                        // the chat list, each of which may show the removed member.
                        Intent intent = new Intent("TABLE_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMemberListActivity.this).sendBroadcast(intent);

                        intent = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMemberListActivity.this).sendBroadcast(intent);

                        intent = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMemberListActivity.this).sendBroadcast(intent);
                        Toast.makeText(TableMemberListActivity.this, "멤버가 강퇴되었습니다", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(TableMemberListActivity.this, "알 수 없는 에러 (" + memberListDTO + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableMemberListActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                // Clearing this lets userLongClick start another force-leave once the server has
                // answered.
                requesting = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("tableNo", table.getTableNo());
        postNew.addRequestBody("userKey", ac.getUserKey());
        postNew.execute("table/forcedWithdrawal");

    }

    /**
     * Fetches the member list filtered by keyWord and sorted by name; mode chooses whether a
     * progress dialog is shown.
     */
    private void loadMembers(String keyWord, boolean mode) {
        PostNew<MemberListDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(mode);
        postNew.setContext(this);
        postNew.setReturnClass(MemberListDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                MemberListDTO memberListDTO = (MemberListDTO) result;
                if (memberListDTO != null) {
                    if (memberListDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        ArrayList<Ac_tbm_acc> list = memberListDTO.getData();
                        // On success the list is replaced, not appended: clearArrayList runs
                        // before addArrayList.
                        adapter.clearArrayList();
                        adapter.addArrayList(list);
                    } else if (memberListDTO.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                        Toast.makeText(TableMemberListActivity.this, "조회되는 테이블 멤버 정보가 없습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(TableMemberListActivity.this, "알 수 없는 에러", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableMemberListActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                // Runs on every branch, so the list redraws even when the request failed.
                adapter.notifyDataSetChanged();

                loading = false;
            }
        });


        // Builds the single sort entry, e.g. sortOrder 1 gives
        // {"property":"accNm","direction":"ASC"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("property", "accNm");
            jsonObject.put("direction", (sortOrder == 0) ? "DESC" : "ASC");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<JSONObject> sort = new ArrayList<>();
        sort.add(jsonObject);

        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        // The table number is sent as a string by appending an empty string.
        postNew.addRequestBody("tableNo", table.getTableNo() + "");
        postNew.addRequestBody("keyCode", "accNm");
        // A null keyword is sent as an empty string.
        postNew.addRequestBody("keyWord", (keyWord == null) ? "" : keyWord);

        postNew.addRequestBody("sort", sort);
        postNew.execute("table/getTableMemberList");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // The toolbar home arrow closes the screen without a transition.
            case android.R.id.home:
                finishWithoutAnimation();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hooks up the search button and the two sort toggles; each reload reads whatever is in the
     * search box at click time.
     */
    public void setOnBtnClickListener() {
        TextView searchBtn = findViewById(R.id.table_member_list_search_btn);
        EditText searchEdit = findViewById(R.id.table_member_list_search_edittext);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMembers(searchEdit.getText().toString(), true);
            }
        });

        LinearLayout sortDownLayout = findViewById(R.id.table_member_list_sort_down_layout);
        ImageView sortDownBtn = findViewById(R.id.table_member_list_sort_down_btn);
        LinearLayout sortUpLayout = findViewById(R.id.table_member_list_sort_up_layout);
        ImageView sortUpBtn = findViewById(R.id.table_member_list_sort_up_btn);

        sortDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when this order is already active, so repeated taps send no
                // request.
                if (sortOrder != 1) {
                    sortOrder = 1;

                    sortUpBtn.setImageResource(R.drawable.transport_sort_up_off);
                    sortDownBtn.setImageResource(R.drawable.transport_sort_down_on);
                    // Sort reloads pass false, so they run without a progress dialog.
                    loadMembers(searchEdit.getText().toString(), false);
                }
            }
        });

        sortUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects descending order (0) and swaps the two icons to show it.
                if (sortOrder != 0) {
                    sortOrder = 0;

                    sortDownBtn.setImageResource(R.drawable.transport_sort_down_off);
                    sortUpBtn.setImageResource(R.drawable.transport_sort_up_on);
                    loadMembers(searchEdit.getText().toString(), false);
                }
            }
        });
    }

    /**
     * Shows a one-item menu for the pressed member whose only item starts a force-leave.
     */
    public void userLongClick(Ac_tbm_acc ac) {
        final String[] items = {getResources().getString(R.string.table_member_list_force_leave)};

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        alertDialog.setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With a single item, id is always 0; the requesting check blocks a second
                        // request until the callback clears it.
                        if (items[id].equals(items[0]) && !requesting) {
                            requesting = true;
                            forceLeave(ac);
                        }
                    }
                });
        alertDialog.show();
    }

}

/*
 * Lets the user pick members of a chosen table and creates a chat room with them. onCreate reads
 * the Tables extra "CHAT_ADD_USER" and, only if it is present, builds the list and requests the
 * first page. Further pages come from scroll-driven onLoadMore, and each request sends the number
 * of rows already loaded as its offset. The complete menu item gathers the checked rows, adds the
 * user's own key and posts them to table/addChatRoom. On the OK code, the returned ChatRoom goes
 * to MainActivity under "CHAT_MAIN". The loading and submitting flags keep one list request and
 * one submit in flight at a time, and every callback path clears them.
 */
package net.talrarel.expresso.ui.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.listeners.EndlessScrollListener;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.ChatRoomDTO;
import net.talrarel.expresso.rest.dtobeans.UserListDTO;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class ChatAddUserActivity extends BaseActivity {

    /**
     * Starts true because onCreate requests the first page directly. Scroll events are ignored
     * until that first callback clears the flag.
     */
    private boolean loading = true;
    /**
     * Set when the server returns an empty page or CODE_NO_CONTENT and never cleared, so no later
     * scroll requests another page.
     */
    private boolean endReached = false;
    /**
     * Set just before submitSelectedUsers and cleared on every exit: here when nothing is
     * selected, and in createChatRoom's callback otherwise. This stops repeated taps from sending
     * duplicate create requests.
     */
    private boolean submitting = false;

	private ChatAddUserAdapter userAdapter;
    private Tables table;

	private void submitSelectedUsers() {
        // The flags are index-aligned with the adapter's users, so flag i belongs to getItem(i).
        ArrayList<Boolean> checkedUserList = this.userAdapter.getCheckedUsers();
        ArrayList<String> userKeyList = new ArrayList<String>();

        // the current user always joins the chat room
        userKeyList.add(SessionState.getUserKey());

        // Example: own key K with rows 0 and 2 checked gives [K, key0, key2]. Its size of 3 passes
        // the check below and goes to createChatRoom.
        for ( int i = 0; i < checkedUserList.size(); i++) {
            if ( checkedUserList.get(i).booleanValue() == true ) {
                userKeyList.add(this.userAdapter.getItem(i).getUserKey());
            }
        }

        // more than the current user's own key means at least one partner was picked
        if ( userKeyList.size() > 1 ) {
            createChatRoom(userKeyList);
        } else {
            Toast.makeText( this, "채팅상대를 선택해주세요", Toast.LENGTH_LONG ).show();
            // Reset here because no request was sent, so the complete item can be used again.
            submitting = false;
        }
	}

    /**
     * The callback has three branches. A null result shows the network error, a non-OK code shows
     * a toast with that code, and OK opens MainActivity with the returned room. submitting is
     * cleared after every branch.
     */
    private void createChatRoom(final ArrayList<String> userKeyList) {
        PostNew<ChatRoomDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog( true );
        postNew.setContext( this );
        postNew.setReturnClass( ChatRoomDTO.class );

        postNew.setCallBack( new PostNew.PostCallBack<ChatRoomDTO>() {
            @Override
            public void onResult(final ChatRoomDTO result) {
                if ( result != null ) {
                    if ( result.getCode().equals( ResultCodes.CODE_OK ) ) {
                        ChatRoom data = result.getData();

                        Log.i("MM","result.getChatRoomNo() : "+ data.getChatRoomNo());
                        Log.i("MM","result.getTableNo() : "+ data.getTableNo());
                        Log.i("MM","result.getUserKey() : "+ data.getUserKey());
                        Log.i("MM","result.getProfile() : "+ data.getProfile());
                        Log.i("MM","result.getChatRoomNo() : "+ data.getChatRoomNo());
                        Log.i("MM","result.isOpenChatRoom() : "+ data.isOpenChatRoom());
                        Log.i("MM","result.getTableName() : "+ data.getTableName());
                        Log.i("MM","result.getTitle() : "+ data.getTitle());
                        Log.i("MM","result.getUserCount() : "+ data.getUserCount());
                        Log.i("MM","result.getUserKeys() : "+ data.getUserKeys());
                        Log.i("MM","result.getResult() : "+ data.getResult());

                        // The created room is handed to MainActivity under the key "CHAT_MAIN".
                        startActivitySingleClear(ChatAddUserActivity.this, MainActivity.class, "CHAT_MAIN", data);
                    } else {
                        Toast.makeText( ChatAddUserActivity.this, "알 수 없는 에러 (" + result.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG ).show();
                    }
                } else {
                    Toast.makeText( ChatAddUserActivity.this, getString( R.string.network_error ), Toast.LENGTH_LONG ).show();
                }
                submitting = false;
            }
        });

        // The stored access id, or null when none is stored, is sent with the request.
        String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);

        postNew.addRequestBody( "accessId", accessId );
        postNew.addRequestBody( "tableNo", this.table.getTableNo() );
        // Gson turns the list into a JSON array such as ["K","key0"], sent under the name
        // userKeysString.
        postNew.addRequestBody( "userKeysString", new GsonBuilder().create().toJsonTree(userKeyList).getAsJsonArray() );

        postNew.execute(new String[]{"table/addChatRoom"});
    }

	/**
	 * Requests one page of the table's users. startLimit is the adapter's current row count, so
	 * the first call sends 0 and, after 20 rows have loaded, the next call sends 20.
	 */
	private void loadUserList() {
        PostNew<UserListDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog( true );
        postNew.setContext( this );
        postNew.setReturnClass( UserListDTO.class );

        postNew.setCallBack( new PostNew.PostCallBack<UserListDTO>() {
            @Override
            public void onResult(final UserListDTO result) {
                if ( result != null ) {
                    if ( result.getCode().equals( ResultCodes.CODE_OK ) ) {
                        ArrayList<Ac_tbm_acc> users = result.getData();
                        // An empty OK page marks the end, and addArrayList then adds nothing.
                        if ( users.size()==0 ) {
                            endReached = true;
                        }
                        userAdapter.addArrayList(users);
                    } else if ( result.getCode().equals(ResultCodes.CODE_NO_CONTENT) ) {
                        endReached = true;
                    }
                } else {
                    Toast.makeText( ChatAddUserActivity.this, getString( R.string.network_error ), Toast.LENGTH_LONG ).show();
                }

				// Runs on every path, including a null result. A failed page leaves endReached
				// false, so the next scroll can retry.
				userAdapter.notifyDataSetChanged();
                loading = false;
            }
        });

        String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);

        postNew.addRequestBody("accessId", accessId);
        postNew.addRequestBody("tableNo", this.table.getTableNo());
        postNew.addRequestBody( "startLimit", userAdapter.getItemCount() );

        postNew.execute(new String[]{"table/getChatUserListForAdd"});
	}

    private void initRecyclerView() {
        setupToolbar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.chat_add_user_rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);

        userAdapter = new ChatAddUserAdapter(this);

        // onLoadMore starts a request only when none is in flight and the end has not been
        // reached. loading is set before the call, so a second scroll event cannot start a
        // parallel request.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                if ( loading==false && endReached==false ) {
                    loading = true;
                    loadUserList();
                }
            }

            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        recyclerView.setAdapter(userAdapter);

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_add_user_activity);

		table = (Tables) getIntent().getSerializableExtra("CHAT_ADD_USER");

        // Without the extra, the list is never set up and no request is sent.
        if ( table != null ) {
            initRecyclerView();
            // The first page is requested explicitly here, and the scroll listener only asks for
            // the pages after it.
            loadUserList();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.common_complete, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
			case android.R.id.home:
				finishWithoutAnimation();
				return true;
			case R.id.common_complete:
                // Ignores the tap while a submit is still pending.
                if ( submitting == false ) {
                    submitting = true;
                    submitSelectedUsers();
                }
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Invites more members into an existing chat room. onCreate reads the ChatRoom extra
 * "CHAT_MAIN_INVITE" and, only if it is present, builds the list and loads the first page of
 * invitable members. Later pages come from scroll-driven onLoadMore, with the number of loaded
 * rows sent as startLimit. The complete menu item collects the keys of the checked rows and posts
 * them to table/inviteChatRoom. On the OK code, the returned room opens ChatMainActivity under the
 * same extra key. The loading, endReached and submitting flags gate requests in the same way as
 * the room-creation screen.
 */
package net.talrarel.expresso.ui.chat;

import android.os.Bundle;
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
import app.listeners.EndlessScrollListener;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.ChatRoomDTO;
import net.talrarel.expresso.rest.dtobeans.MemberListDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class ChatMainInviteActivity extends BaseActivity {

    private ChatInviteAdapter adapter;
    private ChatRoom chatRoom;

    /**
     * True from the start because onCreate requests the first page itself. onLoadMore does nothing
     * until that callback clears the flag.
     */
    private boolean loading = true;
    /**
     * Set only by an empty OK page and never cleared. Non-OK codes show a toast instead of ending
     * the paging.
     */
    private boolean endReached = false;
    private boolean submitting = false;

    /**
     * Posts accessId, chatRoomNo, tableNo and startLimit, and appends whatever members come back.
     */
    private void loadInvitableMembers() {
        PostNew<MemberListDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog( true );
        postNew.setContext( this );
        postNew.setReturnClass( MemberListDTO.class );

        postNew.setCallBack( new PostNew.PostCallBack<MemberListDTO>() {
            @Override
            public void onResult(final MemberListDTO result) {
                if ( result != null ) {
                    if ( result.getCode().equals( ResultCodes.CODE_OK ) ) {
                        ArrayList<Ac_tbm_acc> members = result.getData();
                        if ( members.size()==0 ) {
                            endReached = true;
                        }
                        adapter.addArrayList(members);
                    } else {
                        Toast.makeText( ChatMainInviteActivity.this, "알 수 없는 에러 (" + result.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG ).show();
                    }
                } else {
                    Toast.makeText( ChatMainInviteActivity.this, getString( R.string.network_error ), Toast.LENGTH_LONG ).show();
                }

                // Runs on every branch, so a failed page still clears loading and leaves
                // endReached false, letting the next scroll retry.
                adapter.notifyDataSetChanged();
                loading = false;
            }
        });

        String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);

        postNew.addRequestBody( "accessId", accessId );
        postNew.addRequestBody( "chatRoomNo", this.chatRoom.getChatRoomNo() );
        postNew.addRequestBody( "tableNo", this.chatRoom.getTableNo() );
        // The offset equals the rows already shown: 0 for the first page and, for example, 15 once
        // 15 members are loaded.
        postNew.addRequestBody( "startLimit", this.adapter.getItemCount() );

        postNew.execute( new String[]{"table/getChatInvitableList"} );
    }

    /**
     * The callback has three branches. A null result shows the network error, a non-OK code shows
     * a toast with that code, and OK opens ChatMainActivity. submitting is cleared after every
     * branch.
     */
    private void inviteMembers(final ArrayList<String> userKeys) {

        PostNew<ChatRoomDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog( true );
        postNew.setContext( this );
        postNew.setReturnClass( ChatRoomDTO.class );

        postNew.setCallBack( new PostNew.PostCallBack<ChatRoomDTO>() {
            @Override
            public void onResult(final ChatRoomDTO result) {
                if ( result != null ) {
                    if ( result.getCode().equals( ResultCodes.CODE_OK ) ) {
                        // The same key name carries the room into this screen and out to
                        // ChatMainActivity.
                        startActivitySingleClear( ChatMainInviteActivity.this, ChatMainActivity.class, "CHAT_MAIN_INVITE", result.getData() );
                    } else {
                        Toast.makeText( ChatMainInviteActivity.this, "알 수 없는 에러 (" + result.getCode() + ")", Toast.LENGTH_LONG ).show();
                    }
                } else {
                    Toast.makeText( ChatMainInviteActivity.this, getString( R.string.network_error ), Toast.LENGTH_LONG ).show();
                }
                submitting = false;
            }
        });

        String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);

        postNew.addRequestBody( "accessId", accessId );
        // Holds only the selected keys. Unlike room creation, the current user's key is not added.
        postNew.addRequestBody( "userKeysString", new GsonBuilder().create().toJsonTree(userKeys).getAsJsonArray() );
        postNew.addRequestBody( "chatRoomNo", this.chatRoom.getChatRoomNo() );
        postNew.addRequestBody( "tableNo", this.chatRoom.getTableNo() );
        postNew.execute(new String[]{"table/inviteChatRoom"});
    }

    private void initRecyclerView() {
        setupToolbar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.chat_main_invite_rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChatInviteAdapter(this);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore(int current_page) {
                // Checked before setting loading, so only one page request is in flight at a time.
                if ( loading==false && endReached==false ) {
                    loading = true;
                    loadInvitableMembers();
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Walks the flags by index. Example: rows 1 and 3 checked gives two keys, from getItem(1) and
     * getItem(3). With none checked, a toast is shown and submitting is reset so the item can be
     * used again.
     */
    private void submitInvite() {
        ArrayList<Boolean> checkedUsers = this.adapter.getCheckedUsers();
        ArrayList<String> userKeys = new ArrayList<>();

        for ( int i = 0; i < checkedUsers.size(); i++) {
            if ( checkedUsers.get(i).booleanValue() == true ) {
                userKeys.add(this.adapter.getItem(i).getUserKey());
            }
        }

        if ( userKeys.size() > 0 ) {
            inviteMembers( userKeys );
        } else {
            Toast.makeText( this, "초대상대를 선택해주세요", Toast.LENGTH_LONG ).show();
            submitting = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main_invite_activity);

        this.chatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_MAIN_INVITE");

        // Without the room extra, nothing is set up and no request is sent.
        if ( this.chatRoom != null ) {
            initRecyclerView();
            loadInvitableMembers();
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
                // A tap while an invite is pending is ignored.
                if ( this.submitting == false ) {
                    this.submitting = true;
                    submitInvite();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lets the user forward an order into one of their chat rooms. It lists the user's chat rooms page
 * by page and, when a room is tapped, posts a chat message whose contents are the order id. A
 * successful send is also written to the local chat table and announced with a CHAT_LIST_INIT
 * local broadcast before the screen closes. Three flags coordinate the asynchronous work: loading
 * blocks overlapping page requests, noMoreRooms stops paging after an empty page, and sendingChat
 * lets only one send run at a time.
 */
package net.talrarel.expresso.ui.order;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.ChatTable;
import app.db.DatabaseManager;
import app.listeners.EndlessScrollListener;
import app.listeners.RecyclerClickListener;

import java.util.ArrayList;
import java.util.Collections;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Chat;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.comm.Get;
import net.talrarel.expresso.rest.comm.Post;
import net.talrarel.expresso.util.BaseActivity;

public class OrderChatSendActivity extends BaseActivity {

    private ChatRoomAdapter chatRoomAdapter;
    /**
     * Starts true so scroll events cannot start a page request before the first load in
     * chatRoomListInit has finished.
     */
    private boolean loading = true;
    /**
     * Set once a page comes back empty; only chatRoomListInit resets it.
     */
    private boolean noMoreRooms = false;
    /**
     * Set in the item click handler and cleared in the send callback whatever the outcome, so taps
     * made while a send is running are ignored.
     */
    private boolean sendingChat = false;

    private Od_tbm_order orderData;

    /**
     * Sends the order id as a message into the chosen room; the callback gets a Chat on reply or
     * null, which it treats as a network error.
     */
    private void sendChat(ChatRoom chatRoom) {

        Post<Chat> postSend = new Post<>();
        postSend.setUseProgressDialog(true);

        postSend.setContext(OrderChatSendActivity.this);
        postSend.setReturnClass(Chat.class);

        postSend.setCallBack(new Post.PostCallBack() {
            @Override
            public void onResult(Object s) {
                Chat chat = (Chat) s;
                // A Chat whose result is not SUCCESS shows that result code in the toast and keeps
                // the screen open for another try.
                if (chat != null) {
                    if (chat.getResult().equals(ResultCodes.SUCCESS)) {

                        Log.i("MM", "chat.getTempChatNo() : " + chat.getTempChatNo());
                        Log.i("MM", "chat.getChatNo() : " + chat.getChatNo());
                        Log.i("MM", "chat.getChatRoomNo() : " + chat.getChatRoomNo());
                        Log.i("MM", "chat.getUserKey() : " + chat.getUserKey());
                        Log.i("MM", "chat.getUserName() : " + chat.getUserName());
                        Log.i("MM", "chat.getUserProfile() : " + chat.getUserProfile());
                        Log.i("MM", "chat.getReadableUsers() : " + chat.getReadableUsers());
                        Log.i("MM", "chat.getContent() : " + chat.getContents());
                        Log.i("MM", "chat.getContentType() : " + chat.getContentType());
                        Log.i("MM", "chat.getCreateDate() : " + chat.getCreateDate());
                        Log.i("MM", "chat.getOrderId() : " + chat.getOrderId());
                        Log.i("MM", "chat.getResult() : " + chat.getResult());

                        // Before the local insert the chat gets a profile path built from the
                        // session user key and its result set to 1.
                        chat.setUserProfile("/user/" + SessionState.getUserKey());
                        DatabaseManager databaseManager = DatabaseManager.getInstance();
                        // Each openDatabase is paired with closeDatabase right after the single
                        // insert.
                        SQLiteDatabase db = databaseManager.openDatabase();
                        chat.setResult(1);
                        ChatTable.insert(db, chat, SessionState.getUserKey());
                        databaseManager.closeDatabase();
                        // Sent after the local insert, so receivers that rebuild the chat list on
                        // CHAT_LIST_INIT see the new row.
                        Intent intent = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(OrderChatSendActivity.this).sendBroadcast(intent);

                        Toast.makeText(OrderChatSendActivity.this, "채팅메시지가 정상적으로 전송되었습니다", Toast.LENGTH_LONG).show();
                        finishWithoutAnimation();

                    } else {
                        Toast.makeText(OrderChatSendActivity.this, "알 수 없는 에러 (" + chat.getResult() + ")\n관리자에게 문의해주세요",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OrderChatSendActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                sendingChat = false;
            }
        });

        // The order id travels in contents while the orderId field is sent empty; contentType and
        // readableUsers are fixed values.
        postSend.addRequestBody("chatRoomNo", chatRoom.getChatRoomNo());
        postSend.addRequestBody("contents", String.valueOf(orderData.getOrderId()));
        postSend.addRequestBody("contentType", 5);
        postSend.addRequestBody("readableUsers", 0);
        postSend.addRequestBody("orderId", "");
        postSend.addRequestBody("userKey", SessionState.getUserKey());

        postSend.execute("ChatAdd");
    }

    /**
     * Copies the array into a fresh list; an empty array gives an empty list.
     */
    private ArrayList<ChatRoom> toList(ChatRoom[] chatRoomArray) {
        ArrayList<ChatRoom> chatRooms = new ArrayList<>();
        Collections.addAll(chatRooms, chatRoomArray);
        return chatRooms;
    }

    /**
     * Fetches the next page of rooms and appends it; the offset is the number of rooms already
     * shown.
     */
    private void loadChatRooms() {

        Get<ChatRoom[]> getChatRooms = new Get<>();
        getChatRooms.setContext(OrderChatSendActivity.this);
        getChatRooms.setReturnClass(ChatRoom[].class);

        getChatRooms.setCallBack(new Get.GetCallBack() {
            @Override
            public void onResult(Object s) {

                ChatRoom[] chatRoomArr = (ChatRoom[]) s;
                // A null result shows a network error but still refreshes the view and clears
                // loading, so a later scroll can retry.
                if (chatRoomArr != null) {
                    ArrayList<ChatRoom> chatRooms = toList(chatRoomArr);
                    // An empty page marks the end; later onLoadMore calls then make no request.
                    if (chatRooms.size() == 0) {
                        noMoreRooms = true;
                    }
                    chatRoomAdapter.addArrayList(chatRooms);
                } else {
                    Toast.makeText(OrderChatSendActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                chatRoomAdapter.notifyDataSetChanged();
                loading = false;
            }
        });

        // With 20 rooms already in the adapter the path ends in /20, so the server returns rooms
        // after the first 20.
        getChatRooms.execute("ChatRoomList/" + SessionState.getUserKey() + "/" + chatRoomAdapter.getItemCount());
    }

    private void setupRecyclerView() {
        // The toolbar is set up here because this method runs only when order data is present.
        setupToolbar();

        RecyclerView recyclerView = findViewById(R.id.order_chat_send_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        chatRoomAdapter = new ChatRoomAdapter(this);

        // onLoadMore starts a request only when none is running and the end has not been reached,
        // and sets loading first so the next scroll event cannot start a second one.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (!loading) {
                    if (!noMoreRooms) {
                        loading = true;
                        loadChatRooms();
                    }
                }
            }

            @Override
            public void onScroll(int dx, int dy, int scrollState) {
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(OrderChatSendActivity.this, recyclerView, new RecyclerClickListener.ItemClickCallback() {

            @Override
            public void onItemClick(View view, int position) {
                // The flag is set before sendChat so a quick second tap cannot post the order
                // twice.
                if (!sendingChat) {
                    sendingChat = true;
                    ChatRoom chatRoom = chatRoomAdapter.getItem(position);
                    sendChat(chatRoom);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        recyclerView.setAdapter(chatRoomAdapter);
    }

    /**
     * Resets paging and empties the adapter so the request asks from offset 0; it needs the
     * adapter built by setupRecyclerView.
     */
    public void chatRoomListInit() {
        loading = true;
        noMoreRooms = false;
        chatRoomAdapter.removeArrayList();
        loadChatRooms();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_chat_send_activity);

        orderData = (Od_tbm_order) getIntent().getSerializableExtra("ORDER_CHAT_SEND");

        // Without order data there is nothing to send, so the list is neither set up nor loaded.
        if(orderData != null){
            setupRecyclerView();
            chatRoomListInit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

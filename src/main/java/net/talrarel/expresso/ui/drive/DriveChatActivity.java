/*
 * Shows chat messages one per page in a vertical pager and lets the user post a fixed text message
 * to the chat room of the current page. Pages are loaded in batches from the local chat table
 * through DriveChatPagerAdapter: initViews loads the first batch and opens its last page, and
 * reaching page 2 prepends another batch. New messages arrive two ways: as the server's reply to a
 * send, which is first stored in the local table, and as chat notifications relayed by local
 * broadcast. Both go through showNewMessage. currentPosition and isSending are shared by the pager
 * listener, the send button and the network callback.
 */
package net.talrarel.expresso.ui.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.ChatTable;
import app.db.DatabaseManager;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Chat;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.ChatDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class DriveChatActivity extends BaseActivity {
    /**
     * Index of the page last selected in the pager. Sending uses it to find the room, and
     * showNewMessage uses it to decide whether to follow new pages.
     */
    private int currentPosition = 0;
    private DriveChatPagerAdapter pagerAdapter;
    private VerticalViewPager chatViewPager;
    /**
     * True while a send request is in flight. It is set in sendMessageIfReady and cleared at the
     * end of the callback, so repeated taps post only once.
     */
    private boolean isSending = false;
    private BroadcastReceiver chatReceiver;

    /**
     * Appends the message's pages and scrolls only if the user was on the last page and exactly
     * one page was added. With 10 pages on page 9, adding 1 gives 11 == 9 + 2, so the pager moves
     * to page 10. On page 4, 11 != 6 and the view stays put.
     */
    private void showNewMessage(Chat chat) {
        int addedPage = pagerAdapter.addNewMessage(chat);
        int totalPage = pagerAdapter.getCount();
        if (totalPage == currentPosition + 2) {
            chatViewPager.setCurrentItem(currentPosition + addedPage);
        }
    }

    private void initViews() {
        setupToolbar();
        final TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        chatViewPager = (VerticalViewPager) findViewById(R.id.drive_chat_view_pager);
        pagerAdapter = new DriveChatPagerAdapter(getSupportFragmentManager());
        chatViewPager.setAdapter(pagerAdapter);
        chatViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.drive_chat_viewpager_margin));
        chatViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                Log.i("MM", "position : " + position);

                String title = pagerAdapter.getTitle(position);
                Log.i("MM", "title : " + title);

                titleView.setText(title);

                // Near the top of the loaded range, another batch is prepended. Every existing
                // page shifts down by addedPage, so jumping to addedPage + 2 without animation
                // keeps the same message on screen. Example: with 5 pages and the user on page 2,
                // 5 more load and that message is now page 7. If nothing loads, the pager stays on
                // page 2.
                if (position == 2) {
                    int addedPage = pagerAdapter.addPage();
                    Log.i("MM", "addedPage : " + addedPage);
                    chatViewPager.setCurrentItem(addedPage + 2, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Sets the batch size to 5 and loads the first batch. The return value is the number of
        // pages added.
        int addedPage = pagerAdapter.setNumOfPage(5);
        Log.i("MM", "addedPage : " + addedPage);

        // With no rows nothing is selected and the title stays unset. Otherwise the pager starts
        // on the last loaded page, so 5 pages open on page 4.
        if (addedPage != 0) {
            chatViewPager.setCurrentItem(addedPage - 1);
            currentPosition = addedPage - 1;
            titleView.setText(pagerAdapter.getTitle(currentPosition));
        }

        TextView messageSend = (TextView) findViewById(R.id.drive_chat_message_send);
        messageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageIfReady();
            }
        });
    }

    /**
     * Reads the room from the fragment at the current page. A value of 0 means no fragment is
     * cached there or its row was not found, and the tap is ignored. isSending blocks a second
     * request until the callback clears it.
     */
    private void sendMessageIfReady() {
        long chatRoomNo = pagerAdapter.getChatRoomNo(currentPosition);
        Log.i("MM", "chatRoomNo : " + chatRoomNo);
        if (chatRoomNo != 0) {
            if (!isSending) {
                isSending = true;
                sendChatToServer(chatRoomNo);
            }
        }
    }

    /**
     * Posts the drive_chat_driving string as a contentType 3 message, the value the fragment
     * renders as text, to table/addChat with a progress dialog shown.
     */
    private void sendChatToServer(long chatRoomNo) {
        PostNew<ChatDTO> p = new PostNew<ChatDTO>();
        p.setUseProgressDialog(true);
        p.setContext(DriveChatActivity.this);
        p.setReturnClass(ChatDTO.class);
        p.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                // A null result is reported as a network error. A result with a non-OK code shows
                // that code in the error toast.
                ChatDTO chat = (ChatDTO) result;
                if (chat != null) {
                    if (chat.getCode().equals(ResultCodes.CODE_OK)) {
                        Log.i("MM", "chat.getTempChatNo() : " + chat.getData().getTempChatNo());
                        Log.i("MM", "chat.getChatNo() : " + chat.getData().getChatNo());
                        Log.i("MM", "chat.getChatRoomNo() : " + chat.getData().getChatRoomNo());
                        Log.i("MM", "chat.getUserKey() : " + chat.getData().getUserKey());
                        Log.i("MM", "chat.getUserName() : " + chat.getData().getUserName());
                        Log.i("MM", "chat.getUserProfile() : " + chat.getData().getUserProfile());
                        Log.i("MM", "chat.getReadableUsers() : " + chat.getData().getReadableUsers());
                        Log.i("MM", "chat.getContent() : " + chat.getData().getContents());
                        Log.i("MM", "chat.getContentType() : " + chat.getData().getContentType());
                        Log.i("MM", "chat.getCreateDate() : " + chat.getData().getCreateDate());
                        Log.i("MM", "chat.getOrderId() : " + chat.getData().getOrderId());
                        Log.i("MM", "chat.getResult() : " + chat.getData().getResult());

                        // Replaces the profile value returned by the server with a path built from
                        // the session user key before the row is stored.
                        chat.getData().setUserProfile("/user/" + SessionState.getUserKey());

                        DatabaseManager manager = DatabaseManager.getInstance();
                        SQLiteDatabase db = manager.openDatabase();

                        chat.getData().setResult(1);
                        // The row must be in the local table before showNewMessage runs, because
                        // the adapter looks up the new pages there by chat number. Reversing the
                        // order would add no page.
                        ChatTable.insert(db, chat.getData(), SessionState.getUserKey());

                        manager.closeDatabase();

                        showNewMessage(chat.getData());

                        // Notifies local-broadcast listeners of CHAT_LIST_INIT that a chat was
                        // added.
                        Intent i = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(DriveChatActivity.this).sendBroadcast(i);

                        Toast.makeText(DriveChatActivity.this, "채팅 메시지가 정상적으로 전송되었습니다", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DriveChatActivity.this, "알 수 없는 에러 (" + chat.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(DriveChatActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                // Reached after every branch of the result check, so a failed send does not block
                // later ones.
                isSending = false;
            }
        });
        // The access id falls back to null when it is missing from preferences. readableUsers 0
        // and an empty orderId go with a plain text message.
        p.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        p.addRequestBody("chatRoomNo", chatRoomNo);
        p.addRequestBody("contents", getResources().getString(R.string.drive_chat_driving));
        p.addRequestBody("contentType", 3);
        p.addRequestBody("readableUsers", 0);
        p.addRequestBody("orderId", "");
        p.addRequestBody("userKey", SessionState.getUserKey());
        p.execute("table/addChat");
    }

    /**
     * Handles chat notifications relayed by local broadcast. The action check matches the filter
     * used in registerChatReceiver, and an intent without the chat extra is ignored.
     */
    private void initChatReceiver() {
        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FCM_CHAT_NOTIFY_TO_DRIVE_CHAT_ACTIVITY")) {
                    Chat chat = (Chat) intent.getSerializableExtra("CHAT_NOTIFY_TO_DRIVE_CHAT_ACTIVITY");
                    if (chat != null) {
                        showNewMessage(chat);
                    }
                }
            }
        };
    }

    private void registerChatReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("FCM_CHAT_NOTIFY_TO_DRIVE_CHAT_ACTIVITY"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the user data check fails, the method returns before any view, adapter or receiver
        // is created.
        if (!checkUserData(this)) return;

        setContentView(R.layout.drive_chat_activity);
        initViews();
        initChatReceiver();
        registerChatReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar의 App Icon을 눌렸을 때
        if (item.getItemId() == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerChatReceiver in onCreate so the receiver does not outlive the
        // activity. The broadcast that follows goes to any local listener of
        // CHAT_MAIN_SET_NEW_MESSAGE_GONE.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);

        Intent i = new Intent("CHAT_MAIN_SET_NEW_MESSAGE_GONE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        super.onDestroy();
    }
}

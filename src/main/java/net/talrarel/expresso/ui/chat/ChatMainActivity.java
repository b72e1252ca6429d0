/*
 * Shows one chat room. It keeps a local SQLite copy of the room's messages, shows them
 * newest-first in a reversed RecyclerView, sends text and image messages, and reports reads to the
 * server. An outgoing message is first inserted locally with a loading state under a temporary
 * number and then posted; the reply marks that row and its adapter item as sent or failed, and
 * failed ones can be resent or deleted from a dialog. Incoming messages arrive as local broadcasts
 * and are either acknowledged at once or queued in pendingChats while the screen is paused, then
 * acknowledged in onResume. History is paged from the database 20 rows at a time as the user
 * scrolls up, and a drawer lists members and offers invite and leave.
 */
package net.talrarel.expresso.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.ChatReadCountTable;
import app.db.ChatRoomTable;
import app.db.ChatTable;
import app.db.DatabaseManager;
import app.listeners.EndlessScrollListener;

import org.springframework.core.io.FileSystemResource;

import java.io.File;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Chat;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.ChatDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.MemberListDTO;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

public class ChatMainActivity extends BaseActivity {
    private RecyclerView chatRecyclerView;
    private ChatAdapter chatAdapter;
    private EditText messageInput;
    /**
     * Room shown here. It is set from the CHAT_MAIN extra in onCreate and may be replaced in
     * onResume by a room passed under CHAT_MAIN_INVITE.
     */
    private ChatRoom chatRoom;

    /**
     * Last choice from the image source dialog. It is kept so onRequestPermissionsResult can start
     * the same picker once storage permission is granted, and it stays empty until a choice is
     * made.
     */
    private String selectedImageAction = "";
    /**
     * The dialog handlers compare the clicked label against these exact strings. Changing a label
     * here without changing the matching equals() check disables that action.
     */
    private final String[] failMenuItems = {"재전송", "삭제"};
    private final String[] textMenuItems = {"복사", "삭제", "취소"};
    private final String[] imageMenuItems = {"저장", "삭제", "취소"};
    /**
     * Holds the picked image files; each is deleted once its own upload succeeds.
     */
    private ArrayList<String> imagePaths;
    /**
     * Temporary local row numbers of image chats not yet accepted by the server. insertPendingChat
     * adds a number; upload success or a delete removes it; onDestroy deletes the database row of
     * every number still listed.
     */
    private ArrayList<Long> tempChatNos;
    private ImagePicker imagePicker;

    private BroadcastReceiver chatReceiver;
    /**
     * Keeps chatReceiver from being registered twice and lets onDestroy unregister only when a
     * registration exists.
     */
    private boolean receiverRegistered = false;
    /**
     * Adapter position of the first visible item, updated by the scroll listener. A value of 0
     * means the newest message is in view, and that decides whether a shrinking layout scrolls
     * back to the bottom.
     */
    private int firstVisibleItem = 0;
    /**
     * True while a page of history is loading. It starts true so the scroll listener cannot load
     * before loadInitialChats has run, and loadOlderChats clears it.
     */
    private boolean loadingOlder = true;
    /**
     * Set once a history query returns no rows; after that onLoadMore never loads again.
     */
    private boolean allLoaded = false;
    /**
     * Page size for history queries. It is also compared with the size of a returned page to
     * detect the last page.
     */
    public static final long GET_CHAT_COUNT = 20L;
    /**
     * Set while a send or leave is in progress so repeated taps are ignored. insertPendingChat
     * resets it for sends, and each leave path resets it for leaves.
     */
    private boolean sending = false;
    Gson gson = new Gson();
    SocketChannel socketChannel;
    /**
     * Incoming chats received while the screen was paused, keyed by server chat number so a
     * repeated notification replaces an entry instead of duplicating it. onResume acknowledges
     * them and removes the ones the server confirms.
     */
    private HashMap<Long, Chat> pendingChats;


    /**
     * Setup runs only when the CHAT_MAIN extra holds a room. The room number stays stored under
     * CHAT_CURRENT_ROOM while the screen lives and is reset to 0 in onDestroy. initViews must run
     * before loadInitialChats because it creates chatAdapter and chatRecyclerView, which loading
     * fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main_activity);
        chatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_MAIN");
        Log.d("채팅방","데이터" + gson.toJson(chatRoom));
        if (chatRoom != null) {
            imagePaths = new ArrayList<>();
            tempChatNos = new ArrayList<>();
            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.CHAT_CURRENT_ROOM, chatRoom.getChatRoomNo());
            Log.d("채팅방","번호" + chatRoom.getChatRoomNo());
            pendingChats = new HashMap<>();

            createChatReceiver();
            registerChatReceiver();

            initViews();

            loadInitialChats();
        }
    }

    // 보내진 채팅을 읽었다고 서버에 전달
    private void sendReadReceipts(final LinkedList<Chat> chats, final boolean clearPending) {
        // Entry and exit notices (content types 1 and 2) always count toward readCount. Other
        // chats count, and have their numbers sent, only when another user wrote them. For
        // example, a list with one entry notice, one own message and one message from someone else
        // gives readCount 2 and a chatNos list with one number. The count is boxed in a final
        // Integer so the callback can use it.
        final Integer readCountValue;
        int readCount = 0;
        final ArrayList<Long> chatNos = new ArrayList<Long>();
        for (Chat chat : chats) {
            if (chat.getContentType() == 1 || chat.getContentType() == 2) readCount++;
            else {
                if (!chat.getUserKey().equals(SessionState.getUserKey())) {
                    chatNos.add(chat.getChatNo());
                    readCount++;
                    Log.i("MM", "getChatNo : " + chat.getChatNo());
                    Log.i("MM", "getContents : " + chat.getContents());
                }
            }
        }

        readCountValue = new Integer(readCount);

        // When there is something to report, the local unread count and rows change only after the
        // server answers CODE_OK. chats cannot be empty here because chatNos is not empty, so
        // chats.get(0) can supply the room number.
        if (chatNos.size() > 0) {
            PostNew<ChatDTO> pn = new PostNew<ChatDTO>();
            pn.setContext(ChatMainActivity.this);
            pn.setReturnClass(ChatDTO.class);
            pn.setCallBack(new PostNew.PostCallBack<ChatDTO>() {
                @Override
                public void onResult(ChatDTO result) {
                    if (result != null) {
                        if (result.getCode().equals(ResultCodes.CODE_OK)) {
                            Log.i("MM", "22222222222");
                            decreaseUnreadCount(readCountValue.intValue());
                            for (Chat responseChat : chats) updateMessageInDb(responseChat);
                            // Only onResume passes clearPending. The chat numbers returned by the
                            // server are dropped from pendingChats so they are not acknowledged
                            // again on the next resume, and numbers the server did not return stay
                            // queued.
                            if (clearPending) {
                                for (Long rd : result.getData().getChatNos()) {
                                    Log.i("MM", "chatNo : " + rd);
                                    pendingChats.remove(rd);
                                }
                            }
                        } else if (result.getCode().equals(ResultCodes.IGNORE)) {
                            Log.i("MM", "CHAT READ IGNORE!!!!!!!!!!!");
                        }
                    } else {
                        Toast.makeText(ChatMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
            });

            pn.addRequestBody("accessId", PreferenceStore.readFromPreferences(ChatMainActivity.this, PreferenceStore.ACCESS_ID, null));
            pn.addRequestBody("chatNosString", new GsonBuilder().create().toJsonTree(chatNos).getAsJsonArray());
            pn.addRequestBody("userKey", SessionState.getUserKey());
            pn.addRequestBody("chatRoomNo", chats.get(0).getChatRoomNo());
            Log.i("BEAN" , ".,.........................");
            Log.i("BEAN" , "" + chats.get(0).getChatRoomNo());
            Log.i("BEAN" , ".,.........................");
            pn.execute("table/readChat");
        } else {
            // Nothing to report to the server, for example when the list holds only own messages
            // and notices, so the notices still lower the unread count locally. An empty list
            // changes nothing.
            if (readCountValue.intValue() > 0) {
                Log.i("MM", "11111111111111");
                decreaseUnreadCount(readCountValue.intValue()); }
            for (Chat chat : chats) updateMessageInDb(chat);
        }
    }

    // Date line을 포함하면서 채팅 전체가 다시 로딩
    private void refreshWithDateLine() {
        // Used when the oldest loaded chat needs a date line above it: after the very first item
        // and after the last page of history.
        chatAdapter.addInitialDateLine();
        chatAdapter.notifyDataSetChanged();
    }

    private void addIncomingChat(Chat incomingChat) {
        // The active flag is set true in onResume and false in onPause. While the screen is
        // visible the chat is acknowledged at once; while paused it waits in pendingChats. Either
        // way it is shown, and addFirstDateLine runs before addFirstItem, in the same order
        // insertPendingChat uses.
        if (PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.CHAT_ROOM_ACTIVE, false)) {
            LinkedList<Chat> chatLinkedList = new LinkedList<Chat>();
            chatLinkedList.add(incomingChat);
            sendReadReceipts(chatLinkedList, false);
        } else {
            pendingChats.put(incomingChat.getChatNo(), incomingChat);
        }
        chatAdapter.addFirstDateLine(incomingChat);
        chatAdapter.addFirstItem(incomingChat);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the drawer's invite and leave entries and starts the first member list request. Both
     * entries hide the keyboard and close the drawer before acting.
     */
    private void setupDrawerMenu() {
        LinearLayout inviteLayout = findViewById(R.id.chat_main_navi_member_invite);
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                closeDrawer();
                startActivitySingleClear(ChatMainActivity.this, ChatMainInviteActivity.class, "CHAT_MAIN_INVITE", chatRoom);
            }
        });

        loadMemberList();

        LinearLayout exitLayout = findViewById(R.id.chat_main_navi_exit);
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                closeDrawer();
                showLeaveDialog(getResources().getString(R.string.chat_main_navi_exit_dialog_title));
            }
        });
    }

    private void showLeaveDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message).setCancelable(true).setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The sending flag keeps a second confirm tap from starting another leave
                        // request while one is running. leaveChatRoom clears the flag on every
                        // path.
                        if (!sending) {
                            sending = true;
                            leaveChatRoom();
                        }
                    }
                }).setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    // RecyclerView에 붙여넣기
    private void appendChats(final LinkedList<Chat> chatLinkedList) {
        chatAdapter.addLinkedList(chatLinkedList);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the chat's state to its local row once it has been read. Each call opens and closes
     * the database through the shared DatabaseManager.
     */
    private void updateMessageInDb(Chat incomingChat) {
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        ChatTable.updateForNewMessage(db, incomingChat);
        m.closeDatabase();
    }

    /**
     * Lowers the room's unread counter by decreaseCount only when a room row exists for this user.
     * MAIN_COUNT_MESSAGE_INIT is broadcast afterwards every time, even when nothing changed.
     */
    private void decreaseUnreadCount(int decreaseCount) {
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        Cursor cursor = ChatRoomTable.select(db, chatRoom.getChatRoomNo(), SessionState.getUserKey());
        if (cursor != null) {
            ChatRoomTable.updateForNewMessageMinus(db, chatRoom.getChatRoomNo(), decreaseCount);
            cursor.close();
        }
        m.closeDatabase();

        Intent intent = new Intent("MAIN_COUNT_MESSAGE_INIT");
        LocalBroadcastManager.getInstance(ChatMainActivity.this).sendBroadcast(intent);
    }

    // 채팅이 보내진, 보내지는 중인 상태만 아래 내용에 해당
    private long insertPendingChat(int type, String path) {
        // Creates the sender's own chat locally before it reaches the server. chatNo stays 0, the
        // result is RESULT_LOADING, and the number returned by ChatTable.insert becomes
        // tempChatNo, which the later success and fail updates use to find the row. Type 3 takes
        // its text from messageInput, so the input must not be cleared before this runs; type 4
        // stores the local image path.
        Chat newChat = new Chat();
        String userName = SessionState.getUser().getAccNm();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. Each field is zero-padded, so a month index
        // of 2 prints as 03 and hour 9 as 09, giving the form yyyy-MM-dd HH:mm:ss.
        final String nowDateString = String.format(Locale.KOREAN, "%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        newChat.setChatNo(0);
        newChat.setChatRoomNo(chatRoom.getChatRoomNo());
        newChat.setUserKey(SessionState.getUserKey());
        newChat.setUserName(userName);
        newChat.setReadableUsers(0);
        if (type == 3) {
            newChat.setContents(messageInput.getText().toString());
            newChat.setContentType(3);
        } else if (type == 4) {
            newChat.setContents(path);
            newChat.setContentType(4);
        }
        newChat.setCreateDate(nowDateString);
        newChat.setOrderId(null);
        newChat.setPostRead(false);
        newChat.setResult(ChatTable.RESULT_LOADING);

        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        long tempChatNo = ChatTable.insert(db, newChat, SessionState.getUserKey());
        newChat.setTempChatNo(tempChatNo);
        m.closeDatabase();

        // In an empty adapter the item goes in first and refreshWithDateLine adds the date line.
        // Otherwise the date line call runs before the item is added at the front.
        if (chatAdapter.getItemCount() == 0) {
            chatAdapter.addFirstItem(newChat);
            refreshWithDateLine();
        } else {
            chatAdapter.addFirstDateLine(newChat);
            chatAdapter.addFirstItem(newChat);
        }
        chatAdapter.notifyDataSetChanged();
        // The scroll is posted 100 ms later so it runs after the adapter change has been laid out.
        // In the reversed layout, position 0 is the newest message at the bottom.
        chatRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatRecyclerView.scrollToPosition(0);
            }
        }, 100);

        // Releases the send guard as soon as the chat is queued locally, not when the server
        // answers.
        sending = false;

        // Only image temp numbers are tracked. An image not yet accepted when the screen is
        // destroyed therefore loses its row, while failed text chats stay in the database and come
        // back through selectFailData.
        if (type == 4) {
            Log.i("MM", "tempChatNo : " + tempChatNo);
            tempChatNos.add(tempChatNo);
        }

        return tempChatNo;
    } // end of insertPendingChat()

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Empty input releases the guard without sending. Otherwise sendTextChat runs and
            // insertPendingChat releases the guard.
            if (!sending) {
                sending = true;
                if (!messageInput.getText().toString().equals("")) {
                    sendTextChat();
                } else {
                    sending = false;
                }
            }
        }
    };

    // 채팅시 보내는 데이터
    private void sendTextChat() {
        // The success path finds the row from the server's returned chat data alone. The fail
        // paths use the tempChatNo captured here, which is also sent in the request body.
        final long tempChatNo = insertPendingChat(3, null);
        Log.d("채팅tempChatNo", tempChatNo + "");
        PostNew<ChatDTO> pn = new PostNew<ChatDTO>();
        Log.d("채팅 데이터", String.valueOf(pn) );
        pn.setContext(ChatMainActivity.this);
        pn.setReturnClass(ChatDTO.class);
        pn.setCallBack(new PostNew.PostCallBack<ChatDTO>() {
            @Override
            public void onResult(ChatDTO result) {
                Log.d("채팅 result", gson.toJson(result));
                if (result != null) {
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForSuccess(db, result.getData());
                        m.closeDatabase();
                        Log.d("채팅","CODE_OK" + gson.toJson(result.getData()));
                        chatAdapter.setChatSendSuccess(result.getData());
                        chatAdapter.notifyDataSetChanged();
                        chatRecyclerView.scrollToPosition(0);
                    } else {
                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForFail(db, tempChatNo);
                        m.closeDatabase();
                        Log.d("채팅","실패" + gson.toJson(result.getData()));
                        chatAdapter.setChatSendFail(tempChatNo);
                        chatAdapter.notifyDataSetChanged();
                        Toast.makeText(ChatMainActivity.this, "알 수 없는 에러 (" + result.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else {
                    DatabaseManager m = DatabaseManager.getInstance();
                    SQLiteDatabase db = m.openDatabase();
                    ChatTable.updateChatNoForFail(db, tempChatNo);
                    m.closeDatabase();
                    chatAdapter.setChatSendFail(tempChatNo);
                    chatAdapter.notifyDataSetChanged();
                    Toast.makeText(ChatMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        pn.addRequestBody("accessId", PreferenceStore.readFromPreferences(ChatMainActivity.this, PreferenceStore.ACCESS_ID, null));
        pn.addRequestBody("tempChatNo", tempChatNo);
        pn.addRequestBody("chatRoomNo", chatRoom.getChatRoomNo());
        // The contents are read from the input again here. The input must still hold the same text
        // that insertPendingChat stored; once handed on, the input is cleared.
        pn.addRequestBody("contents", messageInput.getText().toString());
        messageInput.setText("");
        pn.addRequestBody("contentType", 3); // 1: 입장, 2: 퇴장, 3: 채팅, 4: 이미지
        pn.addRequestBody("readableUsers", 0);
        pn.addRequestBody("orderId", null);
        pn.addRequestBody("userKey", SessionState.getUserKey());
        pn.execute("table/addChat");
    }

    // 그림 보내는 데이터
    private void sendImageChat(final String path) {
        // Same flow as sendTextChat, but as a multipart upload. The reply is given the captured
        // tempChatNo before the success updates, which receive only that Chat.
        final long tempChatNo = insertPendingChat(4, path);

        MultipartNew<Chat> mn = new MultipartNew<Chat>();
        mn.setContext(ChatMainActivity.this);
        mn.setReturnClass(Chat.class);
        mn.setCallBack(new MultipartNew.MultipartCallBack<Chat>() {
            @Override
            public void onResult(Chat result) {
                if (result != null && result.getCode() != null) {
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        result.setTempChatNo(tempChatNo);
                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForSuccess(db, result);
                        m.closeDatabase();

                        Log.i("MM", "remove tempChatNo : " + tempChatNo);
                        // tempChatNo is a long, which cannot narrow to int, so this calls
                        // remove(Object) on the boxed value and removes that number, not an index.
                        // On failure the number stays listed, and onDestroy deletes the row.
                        tempChatNos.remove(tempChatNo);
                        // Only this upload's own file is deleted, and only once it is accepted.
                        if (imagePaths.remove(path)) new File(path).delete();
                        chatAdapter.setChatSendSuccess(result);
                        chatAdapter.notifyDataSetChanged();
                        chatRecyclerView.scrollToPosition(0);
                    } else {
                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForFail(db, tempChatNo);
                        m.closeDatabase();
                        chatAdapter.setChatSendFail(tempChatNo);
                        chatAdapter.notifyDataSetChanged();
                        Toast.makeText(ChatMainActivity.this, "알 수 없는 에러 (" + result.getResult() + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    DatabaseManager m = DatabaseManager.getInstance();
                    SQLiteDatabase db = m.openDatabase();
                    ChatTable.updateChatNoForFail(db, tempChatNo);
                    m.closeDatabase();
                    chatAdapter.setChatSendFail(tempChatNo);
                    chatAdapter.notifyDataSetChanged();
                    Toast.makeText(ChatMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        mn.addMultiPartValue("uploadType", "chat");
        mn.addMultiPartValue("userKey", SessionState.getUserKey());
        // serialNos carries the room number for the upload.
        mn.addMultiPartValue("serialNos", chatRoom.getChatRoomNo());

        FileSystemResource fp = new FileSystemResource(path);
        mn.addMultiPartValue("files", fp);

        mn.execute("common/uploadChat/image");
    }

    // 퇴장을 위해 Post를 하고, 결과를 받아 동작을 한다
    private void leaveChatRoom() {
        // A room flagged as open cannot be left. The guard is released at once because no request
        // starts.
        if (chatRoom.isOpenChatRoom()) {
            Toast.makeText(this, "테이블 기본 채팅방은 나갈 수 없습니다", Toast.LENGTH_LONG).show();
            sending = false;
        } else {
            PostNew<GenericDTO> pn = new PostNew<GenericDTO>();
            pn.setUseProgressDialog(true);
            pn.setContext(ChatMainActivity.this);
            pn.setReturnClass(GenericDTO.class);
            pn.setCallBack(new PostNew.PostCallBack<GenericDTO>() {
                @Override
                public void onResult(GenericDTO result) {
                    if (result != null) {
                        if (result.getCode().equals(ResultCodes.CODE_OK)) {
                            // On success the room's chats, the room row and its read counts are
                            // removed locally. The chat list is then told to reload through
                            // CHAT_LIST_INIT, and the screen closes.
                            DatabaseManager m = DatabaseManager.getInstance();
                            SQLiteDatabase db = m.openDatabase();
                            ChatTable.deleteForChatRoom(db, chatRoom.getChatRoomNo());
                            ChatRoomTable.delete(db, chatRoom.getChatRoomNo());
                            ChatReadCountTable.delete(db, chatRoom.getChatRoomNo());
                            m.closeDatabase();

                            Intent intent = new Intent("CHAT_LIST_INIT");
                            LocalBroadcastManager.getInstance(ChatMainActivity.this).sendBroadcast(intent);

                            finishWithoutAnimation();
                        } else {
                            Toast.makeText(ChatMainActivity.this, "알 수 없는 에러 (" + result + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ChatMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                    // Runs on every reply, success or not, so a failed leave can be tried again.
                    sending = false;
                }
            });

            pn.addRequestBody("accessId", PreferenceStore.readFromPreferences(ChatMainActivity.this, PreferenceStore.ACCESS_ID, null));
            pn.addRequestBody("chatRoomNo", chatRoom.getChatRoomNo());
            pn.addRequestBody("accId", SessionState.getUser().getAccId());
            pn.execute("table/leaveChatRoom");
        }
    }

    // 채팅방 맨 오른쪽에 채팅방 멤버 정보 추가
    private void loadMemberList() {
        // The list is emptied before the request and refilled when the reply arrives. The receiver
        // calls this again on entry and exit notices, so each call rebuilds the whole list.
        final LinearLayout userListLayout = (LinearLayout) findViewById(R.id.chat_main_navi_user_list_layout);
        userListLayout.removeAllViews();

        PostNew<MemberListDTO> pn = new PostNew<MemberListDTO>();
        pn.setContext(ChatMainActivity.this);
        pn.setReturnClass(MemberListDTO.class);
        pn.setCallBack(new PostNew.PostCallBack<MemberListDTO>() {
            @Override
            public void onResult(MemberListDTO result) {
                if (result != null) {
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        for (Ac_tbm_acc m : result.getData()) {
                            addMemberView(m, userListLayout);
                        }
                    } else if (result.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                        // CODE_NO_CONTENT leaves the drawer list empty and shows a notice. Other
                        // codes leave it empty without a message.
                        Toast.makeText(ChatMainActivity.this, "조회되는 유저 리스트 정보가 없습니다", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ChatMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        pn.addRequestBody("accessId", PreferenceStore.readFromPreferences(ChatMainActivity.this, PreferenceStore.ACCESS_ID, null));
        pn.addRequestBody("chatRoomNo", chatRoom.getChatRoomNo());
        pn.execute("table/getChatUserList");
    }

    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showImageSourceDialog();
        }
    };

    private void showImageSourceDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setItems(ImagePicker.CLICK_IMAGE_ITEMS, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is saved before the permission check. When
                // requestPermissionsReadWriteExternalStorage returns false,
                // onRequestPermissionsResult later starts the same picker if both permissions are
                // granted.
                selectedImageAction = ImagePicker.CLICK_IMAGE_ITEMS[which];
                if (PermissionHelper.requestPermissionsReadWriteExternalStorage(ChatMainActivity.this)) {
                    if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("카메라")) {
                        imagePicker.cameraIntent();
                    } else if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("갤러리")) {
                        imagePicker.galleryIntent();
                    }
                }
            }
        });
        alertBuilder.show();
    }

    /**
     * Closes the end drawer only when it is open. The invite, leave and member entries all go
     * through here.
     */
    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.chat_main_drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) drawer.closeDrawer(Gravity.END);
    }

    // 채팅 멤버 한 명을 추가
    private void addMemberView(final Ac_tbm_acc account, LinearLayout layout) {
        // Each row is inflated without a parent and added at the end, so members appear in the
        // order the server returned them.
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.chat_main_navi_user_list, null, false);

        ImageView profileImage = v.findViewById(R.id.chat_main_navi_user_list_profile);
        String profilePath = ImageUtil.getProfilePath(account.getProfile());
        // An empty profile path shows the default avatar without any request. Otherwise Glide
        // loads the image cropped to a circle and uses the stored PROFILE_SIGNATURE as cache key,
        // so a changed signature forces a fresh load; the same default is shown on error.
        if (!profilePath.equals("")) {
            String profileSignature = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.PROFILE_SIGNATURE, null);
            Glide.with(getApplicationContext())
                    .load(profilePath)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.centerCropTransform()
                            .signature(new ObjectKey(profileSignature))
                            .error(R.drawable.chat_profile_default_one_small)
                            .circleCrop())
                    .into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.chat_profile_default_one_small);
        }

        TextView nameText = v.findViewById(R.id.chat_main_navi_user_list_name);
        nameText.setText(account.getAccNm());

        // Tapping a member closes the drawer and opens that account's info screen.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                startActivitySingleClear(ChatMainActivity.this, UserInfoActivity.class, "USER_INFO", account);
            }
        });

        layout.addView(v);
    }


    // 더 옛날 메시지들을 읽는 부분
    private void loadOlderChats() {
        // Loads the next page of history from the database. The offset is the adapter's chat count
        // and the limit is GET_CHAT_COUNT. Rows are appended after the loaded ones, which in the
        // reversed layout places them above.
        LinkedList<Chat> chatLinkedList = new LinkedList<Chat>();
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        Cursor cursor = ChatTable.select(db, chatRoom.getChatRoomNo(), chatAdapter.getChatItemCount(), GET_CHAT_COUNT);
        m.closeDatabase();
        // A non-null cursor is read with do-while, so it must already be on its first row. A null
        // cursor stands for no more rows.
        if (cursor != null) {
            do {
                Chat newChat = new Chat();
                newChat.setTempChatNo(cursor.getLong(cursor.getColumnIndex("localChatNo")));
                newChat.setChatNo(cursor.getLong(cursor.getColumnIndex("chatNo")));
                newChat.setChatRoomNo(cursor.getLong(cursor.getColumnIndex("chatRoomNo")));
                newChat.setUserKey(cursor.getString(cursor.getColumnIndex("userKey")));
                newChat.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                newChat.setUserProfile(cursor.getString(cursor.getColumnIndex("userProfile")));
                newChat.setReadableUsers(cursor.getInt(cursor.getColumnIndex("readableUsers")));
                newChat.setContents(cursor.getString(cursor.getColumnIndex("contents")));
                newChat.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                newChat.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                newChat.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
                newChat.setPostRead(cursor.getInt(cursor.getColumnIndex("isPostRead")) > 0);
                newChat.setResult(cursor.getInt(cursor.getColumnIndex("result")));

                chatLinkedList.add(newChat);
            } while (cursor.moveToNext());
            appendChats(chatLinkedList);
            // 마지막 페이지이고 맨 위가 DateLine이 아니면 DateLine을 붙임
            if (chatLinkedList.size() < GET_CHAT_COUNT) {
                // In the reversed layout, the top of the list is the adapter's last index. For
                // example, if a query matches 45 rows, pages of 20, 20 and 5 come back; the short
                // page adds the date line, and the next scroll gets no rows and sets allLoaded.
                if (!chatAdapter.getItem(chatAdapter.getItemCount() - 1).getUserKey().equals("DATE_LINE"))
                    refreshWithDateLine();
            }
            cursor.close();
        } else {
            // No rows: a non-empty list still gets its top date line, and paging stops for good.
            if (chatAdapter.getItemCount() != 0) {
                if (!chatAdapter.getItem(chatAdapter.getItemCount() - 1).getUserKey().equals("DATE_LINE"))
                    refreshWithDateLine();
            }
            allLoaded = true;
        }
        // Cleared on every path so the scroll listener may request the next page.
        loadingOlder = false;
    }

    // 처음 접속시, 및 향후 읽지 않은 데이터를 처리중에 데이터를 읽는데 필요한 기본 데이터를 읽어서 RecyclerView에 할당
    // 여기서 읽기 전송을 호출
    private void loadInitialChats() {
        // Set first so scrolling cannot start a history load while the initial list is being
        // built.
        loadingOlder = true;

        LinkedList<Chat> chatLinkedList = new LinkedList<Chat>();
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        // 전송에 실패한 채팅
        Cursor cursor = ChatTable.selectFailData(db, chatRoom.getChatRoomNo());
        // Failed sends are shown first and forced to RESULT_FAIL, whatever their stored result, so
        // they can be resent or deleted from the fail dialog.
        if (cursor != null) {
            do {
                Chat newChat = new Chat();
                newChat.setTempChatNo(cursor.getLong(cursor.getColumnIndex("localChatNo")));
                newChat.setChatNo(cursor.getLong(cursor.getColumnIndex("chatNo")));
                newChat.setChatRoomNo(cursor.getLong(cursor.getColumnIndex("chatRoomNo")));
                newChat.setUserKey(cursor.getString(cursor.getColumnIndex("userKey")));
                newChat.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                newChat.setUserProfile(cursor.getString(cursor.getColumnIndex("userProfile")));
                newChat.setReadableUsers(cursor.getInt(cursor.getColumnIndex("readableUsers")));
                newChat.setContents(cursor.getString(cursor.getColumnIndex("contents")));
                newChat.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                newChat.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                newChat.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
                newChat.setPostRead(cursor.getInt(cursor.getColumnIndex("isPostRead")) > 0);
                newChat.setResult(ChatTable.RESULT_FAIL);
                chatLinkedList.add(newChat);
            } while (cursor.moveToNext());
            cursor.close();
        }
        chatAdapter.addLinkedListForFailChat(chatLinkedList);
        chatLinkedList.clear();
        long firstTempChatNo = 0;
        // 새 메시지 중 첫 번째의 임시 번호를 읽음
        Cursor cursor2 = ChatTable.selectForNewMessageFirstTempChatNo(db, chatRoom.getChatRoomNo());
        // firstTempChatNo stays 0 when there is no new message, and that skips the new-message
        // query.
        if (cursor2 != null) {
            firstTempChatNo = cursor2.getLong(cursor2.getColumnIndex("localChatNo"));
            cursor2.close();
        }

        Log.i("MM", "firstTempChatNo : " + firstTempChatNo);

        if (firstTempChatNo != 0) {
            Cursor cursor3 = ChatTable.selectForNewMessage(db, chatRoom.getChatRoomNo(), firstTempChatNo);
            if (cursor3 != null) {
                do {
                    Chat newChat = new Chat();
                    newChat.setTempChatNo(cursor3.getLong(cursor3.getColumnIndex("localChatNo")));
                    newChat.setChatNo(cursor3.getLong(cursor3.getColumnIndex("chatNo")));
                    newChat.setChatRoomNo(cursor3.getLong(cursor3.getColumnIndex("chatRoomNo")));
                    newChat.setUserKey(cursor3.getString(cursor3.getColumnIndex("userKey")));
                    newChat.setUserName(cursor3.getString(cursor3.getColumnIndex("userName")));
                    newChat.setUserProfile(cursor3.getString(cursor3.getColumnIndex("userProfile")));
                    newChat.setReadableUsers(cursor3.getInt(cursor3.getColumnIndex("readableUsers")));
                    newChat.setContents(cursor3.getString(cursor3.getColumnIndex("contents")));
                    newChat.setContentType(cursor3.getInt(cursor3.getColumnIndex("contentType")));
                    newChat.setCreateDate(cursor3.getString(cursor3.getColumnIndex("createDate")));
                    newChat.setOrderId(cursor3.getString(cursor3.getColumnIndex("orderId")));
                    newChat.setPostRead(cursor3.getInt(cursor3.getColumnIndex("isPostRead")) > 0);
                    newChat.setResult(cursor3.getInt(cursor3.getColumnIndex("result")));

                    chatLinkedList.add(newChat);
                } while (cursor3.moveToNext());
                cursor3.close();
            }
        }

        Log.i("MM", "chatLinkedList.size() : " + chatLinkedList.size());

        // New messages are shown, then acknowledged. Only after that does loadOlderChats fetch the
        // history beyond them, using the adapter's count as offset.
        appendChats(chatLinkedList);

        sendReadReceipts(chatLinkedList, false);

        // The database is closed after sendReadReceipts, whose own updates open and close it
        // through the same manager.
        m.closeDatabase();

        // The longer 600 ms delay lets the initial list lay out before the jump to the newest
        // message.
        chatRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatRecyclerView.scrollToPosition(0);
            }
        }, 600);

        loadOlderChats();
    }

    private void initViews() {
        // The title falls back to the table name when the room has no title or an empty one.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (chatRoom.getTitle() != null && !chatRoom.getTitle().equals("")) {
            getSupportActionBar().setTitle(chatRoom.getTitle());
        } else {
            getSupportActionBar().setTitle(chatRoom.getTableName());
        }

        // Only single taps count, so a tap on the list hides the keyboard while drags and flings
        // do not. onTouch returns false so the RecyclerView still scrolls.
        final GestureDetector gestureDetector = new GestureDetector(ChatMainActivity.this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        chatRecyclerView = (RecyclerView) findViewById(R.id.chat_main_rv);
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (gestureDetector.onTouchEvent(e)) {
                    hideKeyboard();
                }
                return false;
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts adapter position 0, the newest chat, at the
        // bottom, with older items above it.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);

        chatAdapter = new ChatAdapter(this);

        chatRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // loadingOlder is set before loading, so repeated onLoadMore calls during the same
                // load are ignored. allLoaded stops paging after an empty page.
                if (!loadingOlder && !allLoaded) {
                    loadingOlder = true; loadOlderChats(); }
            }
            @Override
            public void onScroll(int firstVisibleItem,int visibleItemCount, int totalItemCount) {ChatMainActivity.this.firstVisibleItem = firstVisibleItem; }
        });
        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom means the list got shorter, for example when the keyboard
                // opens. If the newest item was in view, it is scrolled back into view 10 ms
                // later.
                if (bottom < oldBottom) {
                    chatRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (firstVisibleItem == 0) chatRecyclerView.scrollToPosition(0);
                        }
                    }, 10);
                }
            }
        });
        chatRecyclerView.setAdapter(chatAdapter);

        messageInput = (EditText) findViewById(R.id.chat_main_edittext);
        messageInput.requestFocus();
        Button sendBtn = (Button) findViewById(R.id.chat_main_send_btn);
        sendBtn.setOnClickListener(sendClickListener);
        LinearLayout plus = (LinearLayout) findViewById(R.id.chat_main_plus_layout);
        plus.setOnClickListener(plusClickListener);

        imagePicker = new ImagePicker(this, 100);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                // GIF paths are kept out of imagePaths so an accepted upload never deletes them.
                // Every picked image is still uploaded.
                if (!pickedImage.getImagePath().contains(".gif"))
                    imagePaths.add(pickedImage.getImagePath());
                sendImageChat(pickedImage.getImagePath());
            }
        });

        setupDrawerMenu();
    }

    //실패한 이미지 다시 보내기
    private void resendImageChat(final int position) {
        // tempChatNo is read before the request, so the callback updates this row even if
        // positions change. The file path is the item's contents, which for a chat that never
        // uploaded is the local path stored by insertPendingChat.
        final long tempChatNo = chatAdapter.getItem(position).getTempChatNo();

        // The item is shown as loading again before the upload starts.
        chatAdapter.getItem(position).setResult(ChatTable.RESULT_LOADING);
        chatAdapter.notifyDataSetChanged();

        MultipartNew<Chat> mn = new MultipartNew<Chat>();
        mn.setContext(ChatMainActivity.this);
        mn.setReturnClass(Chat.class);
        mn.setCallBack(new MultipartNew.MultipartCallBack<Chat>() {
            @Override
            public void onResult(Chat result) {
                if (result != null && result.getCode() != null) {
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        result.setTempChatNo(tempChatNo);

                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForSuccess(db, result);
                        m.closeDatabase();

                        Log.i("MM", "remove tempChatNo : " + tempChatNo);
                        // Removed the same way as in sendImageChat. The file is not deleted here
                        // because resending does not touch imagePaths.
                        tempChatNos.remove(tempChatNo);
                        chatAdapter.setChatSendSuccess(result);
                        chatAdapter.notifyDataSetChanged();
                        chatRecyclerView.scrollToPosition(0);
                    } else {
                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForFail(db, tempChatNo);
                        m.closeDatabase();
                        chatAdapter.setChatSendFail(tempChatNo);
                        chatAdapter.notifyDataSetChanged();
                        Toast.makeText(ChatMainActivity.this, "알 수 없는 에러 (" + result.getResult() + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    DatabaseManager m = DatabaseManager.getInstance();
                    SQLiteDatabase db = m.openDatabase();
                    ChatTable.updateChatNoForFail(db, tempChatNo);
                    m.closeDatabase();
                    chatAdapter.setChatSendFail(tempChatNo);
                    chatAdapter.notifyDataSetChanged();
                    Toast.makeText(ChatMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        mn.addMultiPartValue("uploadType", "chat");
        mn.addMultiPartValue("userKey", SessionState.getUserKey());
        mn.addMultiPartValue("serialNos", chatAdapter.getItem(position).getChatRoomNo());

        FileSystemResource fp = new FileSystemResource(chatAdapter.getItem(position).getContents());
        mn.addMultiPartValue("files", fp);

        mn.execute("common/uploadChat/image");
    }

    //실패한 텍스트 다시 보내기
    private void resendTextChat(final int pos) {
        // Resends using the adapter item's own fields, including its stored content type and
        // orderId. The fail branches look the item up by pos again when the reply arrives.
        chatAdapter.getItem(pos).setResult(ChatTable.RESULT_LOADING);
        chatAdapter.notifyDataSetChanged();

        PostNew<ChatDTO> pn = new PostNew<ChatDTO>();
        pn.setContext(ChatMainActivity.this);
        pn.setReturnClass(ChatDTO.class);
        pn.setCallBack(new PostNew.PostCallBack<ChatDTO>() {
            @Override
            public void onResult(ChatDTO result) {
                if (result != null) {
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForSuccess(db, result.getData());
                        m.closeDatabase();

                        chatAdapter.setChatSendSuccess(result.getData());
                        chatAdapter.notifyDataSetChanged();
                        chatRecyclerView.scrollToPosition(0);
                    } else {
                        DatabaseManager m = DatabaseManager.getInstance();
                        SQLiteDatabase db = m.openDatabase();
                        ChatTable.updateChatNoForFail(db, chatAdapter.getItem(pos).getTempChatNo());
                        m.closeDatabase();
                        chatAdapter.setChatSendFail(chatAdapter.getItem(pos).getTempChatNo());
                        chatAdapter.notifyDataSetChanged();
                        Toast.makeText(ChatMainActivity.this, "알 수 없는 에러 (" + result.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else {
                    DatabaseManager m = DatabaseManager.getInstance();
                    SQLiteDatabase db = m.openDatabase();
                    ChatTable.updateChatNoForFail(db, chatAdapter.getItem(pos).getTempChatNo());
                    m.closeDatabase();
                    chatAdapter.setChatSendFail(chatAdapter.getItem(pos).getTempChatNo());
                    chatAdapter.notifyDataSetChanged();
                    Toast.makeText(ChatMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        pn.addRequestBody("accessId", PreferenceStore.readFromPreferences(ChatMainActivity.this, PreferenceStore.ACCESS_ID, null));
        pn.addRequestBody("tempChatNo", chatAdapter.getItem(pos).getTempChatNo());
        pn.addRequestBody("chatRoomNo", chatAdapter.getItem(pos).getChatRoomNo());
        pn.addRequestBody("contents", chatAdapter.getItem(pos).getContents());
        pn.addRequestBody("contentType", chatAdapter.getItem(pos).getContentType());
        pn.addRequestBody("orderId", chatAdapter.getItem(pos).getOrderId());
        pn.addRequestBody("readableUsers", 0);
        pn.addRequestBody("userKey", SessionState.getUserKey());

        pn.execute("table/addChat");
    }

    private void createChatReceiver() {
        // One receiver handles both registered actions. A new chat is shown and acknowledged
        // through addIncomingChat, and an entry or exit notice (types 1 and 2) also rebuilds the
        // member list. A read notice only redraws the list.
        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action.equals("FCM_CHAT_NOTIFY_TO_CHAT_MAIN_ACTIVITY")) {
                    Chat newChat = (Chat) intent.getSerializableExtra("CHAT_NOTIFY_TO_CHAT_MAIN_ACTIVITY");
                    Log.d("in_chatroom","" + gson.toJson(newChat));
                    if(newChat != null) {
                        addIncomingChat(newChat);
                        Log.d("Receiver","동작");
                        if (newChat.getContentType() == 1 || newChat.getContentType() == 2) {
                            loadMemberList();
                        }
                    }
                } else if(action.equals("FCM_CHAT_READ_NOTIFY_TO_CHAT_MAIN_ACTIVITY")) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void registerChatReceiver() {
        // One receiver is registered for two actions. The flag stops a second call from adding
        // duplicate registrations, and unregisterReceiver in onDestroy drops both.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("FCM_CHAT_NOTIFY_TO_CHAT_MAIN_ACTIVITY"));
            LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("FCM_CHAT_READ_NOTIFY_TO_CHAT_MAIN_ACTIVITY"));
            receiverRegistered = true;
        }
    }

    /**
     * Removes a failed image chat from the database, from tempChatNos so onDestroy skips it, and
     * from the list.
     */
    private void deleteFailedImageChat(int position) {
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        ChatTable.delete(db, chatAdapter.getItem(position).getTempChatNo());
        m.closeDatabase();

        tempChatNos.remove(chatAdapter.getItem(position).getTempChatNo());

        chatAdapter.removeItem(position);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Text chats are not in tempChatNos, so only the row and the list item are removed.
     */
    private void deleteFailedTextChat(int position) {
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        ChatTable.delete(db, chatAdapter.getItem(position).getTempChatNo());
        m.closeDatabase();

        chatAdapter.removeItem(position);
        chatAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only on RESULT_OK. The request code then picks the camera handler or
        // the gallery handler.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 9001) imagePicker.onSelectFromCameraResult();
            else if (requestCode == 9002) imagePicker.onSelectFromGalleryResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise the chat list is told to reload and the
        // screen finishes.
        hideKeyboard();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.chat_main_drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) drawer.closeDrawer(Gravity.END);
        else {
            Intent intent = new Intent("CHAT_LIST_INIT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finishWithoutAnimation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistering removes the receiver for both actions at once.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
            receiverRegistered = false;
        }

        // Clears the stored current room back to 0.
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.CHAT_CURRENT_ROOM, 0L);

        // Deletes the local rows of image chats never accepted by the server, failed ones
        // included, rather than keeping them. Each delete opens and closes the database.
        for (long item : tempChatNos) {
            DatabaseManager m = DatabaseManager.getInstance();
            SQLiteDatabase db = m.openDatabase();
            ChatTable.delete(db, item);
            m.closeDatabase();
        }

        try {
            socketChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button behaves like back, but without the drawer check.
        if (id == android.R.id.home) {
            hideKeyboard();
            Intent intent = new Intent("CHAT_LIST_INIT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finishWithoutAnimation();
            return true;
        } else if (id == R.id.chat_main_navi_menu) {
            hideKeyboard();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.chat_main_drawer_layout);
            if (!drawer.isDrawerOpen(Gravity.END)) drawer.openDrawer(Gravity.END);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // While inactive, addIncomingChat queues chats instead of acknowledging them.
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.CHAT_ROOM_ACTIVE, false);

        // The invite extra is removed here, so onResume replaces chatRoom only on the resume that
        // follows the extra being supplied.
        ChatRoom chatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_MAIN_INVITE");
        if (chatRoom != null) {
            getIntent().removeExtra("CHAT_MAIN_INVITE");
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (!selectedImageAction.equals("")) {
                    if (selectedImageAction.equals("카메라")) {
                        imagePicker.cameraIntent();
                    } else if (selectedImageAction.equals("갤러리")) {
                        imagePicker.galleryIntent();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Marked active before pendingChats is drained, so chats arriving later are acknowledged
        // directly.
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.CHAT_ROOM_ACTIVE, true);

        if (pendingChats.size() > 0) {
            LinkedList<Chat> chatLinkedList = new LinkedList<Chat>();
            // A TreeMap copy orders the queued chats by chat number, so keys 57, 12 and 30 are
            // sent as 12, 30, 57. pendingChats itself is trimmed only by the server's reply.
            Map<Long, Chat> map = new TreeMap<Long, Chat>(pendingChats);
            Set<Long> set = map.keySet();
            Iterator<Long> iterator = set.iterator();

            while (iterator.hasNext()) {
                long key = iterator.next();
                Log.i("MM", "key : " + key);
                chatLinkedList.add(pendingChats.get(key));
            }

            sendReadReceipts(chatLinkedList, true);
        }

        ChatRoom tmpChatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_MAIN_INVITE");
        if (tmpChatRoom != null) {
            chatRoom = tmpChatRoom;
        }

        super.onResume();
    }

    /**
     * Deletes an accepted image chat from the local database and the list only; no server request
     * is made here. It also drops the chat's number from tempChatNos.
     */
    public void removeSucessChatForImage(int position) {
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        ChatTable.delete(db, chatAdapter.getItem(position).getTempChatNo());
        m.closeDatabase();
        tempChatNos.remove(chatAdapter.getItem(position).getTempChatNo());
        chatAdapter.removeItem(position);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Same as the image case, but without touching tempChatNos.
     */
    public void removeSucessChatForText(int position) {
        DatabaseManager m = DatabaseManager.getInstance();
        SQLiteDatabase db = m.openDatabase();
        ChatTable.delete(db, chatAdapter.getItem(position).getTempChatNo());
        m.closeDatabase();
        chatAdapter.removeItem(position);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * chatType 3 is text and 4 is an image, as in contentType. For any other type, both menu
     * entries do nothing.
     */
    public void showDialogForChatFail(final int position, final int chatType) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setItems(failMenuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (failMenuItems[which].equals("재전송")) {
                    if (chatType == 3) {
                        resendTextChat(position);                   //재전송
                    } else if (chatType == 4) {
                        resendImageChat(position);
                    }
                } else if (failMenuItems[which].equals("삭제")) {           //삭제
                    if (chatType == 3) {
                        deleteFailedTextChat(position);
                    } else if (chatType == 4) {
                        deleteFailedImageChat(position);
                    }
                }
            }
        });
        alertBuilder.show();
    }

    /**
     * Works with touchLocked. After a long press opens the success dialog, the next ACTION_UP is
     * swallowed so lifting the finger does not also count as a click. Each ACTION_DOWN clears the
     * lock, and other events go to the view's own onTouchEvent.
     */
    public View.OnTouchListener LockOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if (touchLocked) {
                    touchLocked = false;
                    return true;
                }
            }
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                touchLocked = false;
            }

            return v.onTouchEvent(event);
        }
    };

    /**
     * Set when the long-press dialog opens; LockOnTouchListener reads and clears it.
     */
    boolean touchLocked;
    /**
     * Long-press menu for a sent chat. Text offers copy, delete and cancel; images offer save,
     * delete and cancel. Delete removes the chat only locally.
     */
    public void showDialogForChatSuccess_LongClick(final int position, final int chatType) {
        touchLocked = true;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        if (chatType == 3) {
            alertBuilder.setItems(textMenuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (textMenuItems[which].equals("복사")) {                                                      //복사
                        CommonUtils.setClipBoard(ChatMainActivity.this, chatAdapter.getItem(position).getContents());
                    } else if (textMenuItems[which].equals("공지사항")) {
                    } else if (textMenuItems[which].equals("삭제")) {                                                       //삭제
                        removeSucessChatForText(position);
                    } else if (textMenuItems[which].equals("취소")) {                                                       //취소
                        dialog.dismiss();
                    }
                }
            });
        } else if (chatType == 4) {
            alertBuilder.setItems(imageMenuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (imageMenuItems[which].equals("저장")) {                                               //  저장
                        // The download address is the upload base returned by ServerSetting.url,
                        // followed directly by the chat's contents.
                        ImageUtil.ImageDownloadOnAlbum(ChatMainActivity.this, net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + chatAdapter.getItem(position).getContents());
                    } else if (imageMenuItems[which].equals("삭제")) {                                   //  삭제
                        removeSucessChatForImage(position);
                    } else if (imageMenuItems[which].equals("취소")) {                                   // 취소
                        dialog.dismiss();
                    }
                }
            });
        }
        alertBuilder.show();
    }
}

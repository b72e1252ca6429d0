/*
 * Adapts a list of ChatRoom beans into RecyclerView rows, with one of two layouts per row: a
 * table-room layout for open chat rooms and a user-room layout for the others. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all branch on the same open-room test, so a holder is
 * always created and cast to the matching subclass. Binding fills the profile image, names and
 * member count from the bean. It then opens the shared database and reads the room's last chat row
 * to fill the message preview and date. Callers fill the list with addArrayList and empty it with
 * removeArrayList.
 */
package net.talrarel.expresso.ui.order;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.ChatTable;
import app.db.DatabaseManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomViewHolder> {

    /**
     * Kept to read the profile signature preference and string resources during binding.
     */
    private Context context;
    /**
     * Starts empty and changes only through addArrayList and removeArrayList; positions given by
     * RecyclerView index straight into it.
     */
    private ArrayList<ChatRoom> chatRooms;

    public ChatRoomAdapter(Context context) {
        this.context = context;
        this.chatRooms = new ArrayList<>();
    }

    /**
     * Builds its answer from the bean's own flag; getItemViewType and onBindViewHolder both use
     * it, so the view type and the holder cast always agree.
     */
    private boolean isOpenChatRoomAt(int position) {
        if(getItem(position).isOpenChatRoom()) {
            return true;
        }

        return false;
    }

    /**
     * Appends in order after the current rows, keeping duplicates. A null list throws in the loop.
     * No notify call is made here, so the rows appear only after the caller notifies the adapter.
     */
    public void addArrayList(ArrayList<ChatRoom> chatRooms) {
        for(ChatRoom chatRoom : chatRooms) {
            this.chatRooms.add(chatRoom);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public ChatRoom getItem(int position) {
        return chatRooms.get(position);
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }

    // 0: open (table) chat room, 1: user chat room
    @Override
    public int getItemViewType(int position) {
        // The values returned here must match the check in onCreateViewHolder, where 0 inflates
        // the table layout and anything else inflates the user layout.
        if(isOpenChatRoomAt(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Drops every row without notifying the adapter; a later addArrayList refills from position 0.
     */
    public void removeArrayList() {
        chatRooms.clear();
    }

    /**
     * Common base type so the adapter can return either layout's holder from one generic
     * signature.
     */
    public class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        public ChatRoomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the user-room layout's views once per holder, so binding does no findViewById
     * calls.
     */
    private class UserRoomViewHolder extends ChatRoomViewHolder {

        ImageView profileImage;
        TextView tableName;
        TextView userName;
        TextView contents;
        TextView countUser;
        TextView date;

        public UserRoomViewHolder(View view) {
            super(view);

            profileImage = (ImageView) view.findViewById(R.id.order_chat_send_user_room_profile);
            tableName = (TextView) view.findViewById(R.id.order_chat_send_user_room_table_name);
            userName = (TextView) view.findViewById(R.id.order_chat_send_user_room_user_name);
            contents = (TextView) view.findViewById(R.id.order_chat_send_user_room_contents);
            countUser = (TextView) view.findViewById(R.id.order_chat_send_user_room_count_user);
            date = (TextView) view.findViewById(R.id.order_chat_send_user_room_date);

        }
    }

    /**
     * Same role as the user holder, but the table layout has no user-name view.
     */
    private class TableRoomViewHolder extends ChatRoomViewHolder {

        ImageView profileImage;
        TextView tableName;
        TextView contents;
        TextView countUser;
        TextView date;

        public TableRoomViewHolder(View view) {
            super(view);

            profileImage = (ImageView) view.findViewById(R.id.order_chat_send_table_room_profile);
            tableName = (TextView) view.findViewById(R.id.order_chat_send_table_room_table_name);
            contents = (TextView) view.findViewById(R.id.order_chat_send_table_room_contents);
            countUser = (TextView) view.findViewById(R.id.order_chat_send_table_room_count_user);
            date = (TextView) view.findViewById(R.id.order_chat_send_table_room_date);
        }
    }

    @Override
    public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Type 0 comes only from an open room, so the table holder created here is what
        // onBindViewHolder casts to.
        if(viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_chat_send_table_room_rv, parent, false);
            return new TableRoomViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_chat_send_user_room_rv, parent, false);
            return new UserRoomViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ChatRoomViewHolder holder, int position) {
        ChatRoom chatRoom = chatRooms.get(position);

        if(isOpenChatRoomAt(position)) {
            // Safe to cast because this holder was created for view type 0 at this same position.
            TableRoomViewHolder tableRoomViewHolder = (TableRoomViewHolder) holder;

            // Built before the empty check, so a null profile yields a URL that is never used.
            String srcUrl = net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/ExpressoUpload/") + chatRoom.getProfile();

            // A null or empty profile uses the bundled group image and skips the network load.
            if (chatRoom.getProfile() == null || chatRoom.getProfile().equals("")) {
                tableRoomViewHolder.profileImage.setImageResource(R.drawable.chat_profile_default_two_large);
            } else {

                // Adding the stored signature to the cache key makes Glide load again once that
                // preference changes, rather than serving the cached image.
                String signature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);

                // Uses the application context so the request follows the application's lifecycle.
                // A failed load falls back to the same default image used for an empty profile.
                Glide.with(context.getApplicationContext())
                        .load(srcUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().centerCropTransform()
                                .signature(new ObjectKey(signature))
                                .error(R.drawable.chat_profile_default_two_large)
                                .circleCrop()
                        )
                        .into(tableRoomViewHolder.profileImage);
            }

            Log.i("MM", "chatRoom.getTableName() : " + chatRoom.getTableName());
            tableRoomViewHolder.tableName.setText(chatRoom.getTableName());

            // Each bind opens the shared database, and the matching closeDatabase comes at the end
            // of this branch, after the cursor is closed.
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            SQLiteDatabase db = databaseManager.openDatabase();
            String contents = null;
            String createDate = null;
            int contentType = 0;
            // Columns are read without moving the cursor, so this relies on selectForLastData
            // returning a cursor already on the last row, or null when there is none.
            Cursor lastCursor = ChatTable.selectForLastData(db, chatRoom.getChatRoomNo());

            if(lastCursor != null) {
                contents = lastCursor.getString(lastCursor.getColumnIndex("contents"));
                contentType = lastCursor.getInt(lastCursor.getColumnIndex("contentType"));
                createDate = lastCursor.getString(lastCursor.getColumnIndex("createDate"));
                lastCursor.close();
            }

            // content type 0 or an unknown type clears the preview text
            if(contents != null) {
                // Types 1 to 3 show the stored text, 4 shows a fixed literal and 5 a string
                // resource. For example, type 4 shows the literal even though the stored text is
                // present. With no row at all, contents stays null and the preview is cleared.
                switch (contentType) {
                    case 1:
                    case 2:
                    case 3:
                        tableRoomViewHolder.contents.setText(contents);
                        break;
                    case 4:
                        tableRoomViewHolder.contents.setText("(사진)");
                        break;
                    case 5:
                        tableRoomViewHolder.contents.setText(context.getResources().getString(R.string.chat_main_order_message_1));
                        break;
                    default:
                        tableRoomViewHolder.contents.setText("");
                        break;
                }
            } else {
                tableRoomViewHolder.contents.setText("");
            }

            if(createDate != null) {
                // Takes the first 10 characters, the yyyy-MM-dd part. A createDate shorter than 10
                // characters throws StringIndexOutOfBoundsException here.
                String regDate = createDate.substring(0, 10);

                // When isAfterOneDay holds for that day, the row shows the short year-month-day
                // form. Otherwise it shows the time-of-day form.
                if (DateUtil.isAfterOneDay(DateUtil.stringToDate(regDate))) {
                    tableRoomViewHolder.date.setText(DateUtil.convertDate(createDate, "yyyy-MM-dd hh:mm", "yy. MM. dd"));
                } else {
                    tableRoomViewHolder.date.setText(DateUtil.convertDate(createDate, "yyyy-MM-dd hh:mm", "aa hh:mm"));
                }
            } else {
                tableRoomViewHolder.date.setText("");
            }

            // Shows the bean's count as-is, not a count from the database.
            tableRoomViewHolder.countUser.setText(String.valueOf(chatRoom.getUserCount()));
            databaseManager.closeDatabase();

        } else {
            // Any view type other than 0 created a UserRoomViewHolder, so this cast matches.
            UserRoomViewHolder userRoomViewHolder = (UserRoomViewHolder) holder;

            // More than two members shows the group image. For example, a count of 3 takes this
            // branch, while a count of 2 loads that member's profile.
            if(chatRoom.getUserCount() > 2) {
                userRoomViewHolder.profileImage.setImageResource(R.drawable.chat_profile_default_two_large);
            } else {
                // An empty path from ImageUtil means no picture, and the single-person default is
                // shown without loading.
                String profileLocation = ImageUtil.getProfilePath(chatRoom.getProfile());

                if (!profileLocation.equals("")) {
                    String signature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);

                    Glide.with(context.getApplicationContext())
                            .load(profileLocation)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().centerCropTransform()
                                    .signature(new ObjectKey(signature))
                                    .error(R.drawable.chat_profile_default_one_large)
                                    .circleCrop()
                            )
                            .into(userRoomViewHolder.profileImage);
                } else {
                    userRoomViewHolder.profileImage.setImageResource(R.drawable.chat_profile_default_one_large);
                }
            }

            // The table name and the room title go in separate views; the table layout has no
            // title view.
            userRoomViewHolder.tableName.setText(chatRoom.getTableName());
            userRoomViewHolder.userName.setText(chatRoom.getTitle());

            // Same open, read, close order as the table branch; the database is closed only after
            // the cursor is closed.
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            SQLiteDatabase db = databaseManager.openDatabase();
            String contents = null;
            String createDate = null;
            int contentType = 0;
            Cursor lastCursor = ChatTable.selectForLastData(db, chatRoom.getChatRoomNo());

            if(lastCursor != null) {
                contents = lastCursor.getString(lastCursor.getColumnIndex("contents"));
                contentType = lastCursor.getInt(lastCursor.getColumnIndex("contentType"));
                createDate = lastCursor.getString(lastCursor.getColumnIndex("createDate"));
                lastCursor.close();
            }

            // content type 0 or an unknown type clears the preview text
            if(contents != null) {
                // Same type-to-preview mapping as the table branch, so both row kinds show the
                // same last message the same way.
                switch (contentType) {
                    case 1:
                    case 2:
                    case 3:
                        userRoomViewHolder.contents.setText(contents);
                        break;
                    case 4:
                        userRoomViewHolder.contents.setText("(사진)");
                        break;
                    case 5:
                        userRoomViewHolder.contents.setText(context.getResources().getString(R.string.chat_main_order_message_1));
                        break;
                    default:
                        userRoomViewHolder.contents.setText("");
                        break;
                }
            } else {
                userRoomViewHolder.contents.setText("");
            }

            if(createDate != null) {
                // Same 10-character precondition on createDate as in the table branch.
                String regDate = createDate.substring(0, 10);

                if (DateUtil.isAfterOneDay(DateUtil.stringToDate(regDate))) {
                    userRoomViewHolder.date.setText(DateUtil.convertDate(createDate, "yyyy-MM-dd hh:mm", "yy. MM. dd"));
                } else {
                    userRoomViewHolder.date.setText(DateUtil.convertDate(createDate, "yyyy-MM-dd hh:mm", "aa hh:mm"));
                }
            } else {
                userRoomViewHolder.date.setText("");
            }

            userRoomViewHolder.countUser.setText(String.valueOf(chatRoom.getUserCount()));
            // Pairs with the openDatabase call at the start of this branch.
            databaseManager.closeDatabase();
        }
    }

}

/*
 * Feeds a RecyclerView from one LinkedList of Chat entries, where synthetic date-line entries and
 * real messages share a single index space. Older history is appended at the tail through
 * addLinkedList, which adds a date line each time the day moves earlier. Freshly confirmed chats
 * go to the head through addFirstItem, with addFirstDateLine run first so a new day gets its own
 * line. Two counters, dateLineCount and unsentCount, track entries that are not confirmed messages
 * so getChatItemCount can report real ones. Binding picks one of four layouts per position and,
 * for message rows, reads profile and read-count data from the local SQLite database and loads
 * images with Glide; none of the mutators notify the RecyclerView, so callers must issue the
 * matching notify call after each change.
 */
package net.talrarel.expresso.ui.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import app.car.data.SessionState;
import app.db.ChatReadCountTable;
import app.db.ChatTable;
import app.db.DatabaseManager;
import app.db.UserProfileTable;

import java.util.Date;
import java.util.LinkedList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Chat;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.bean.User;
import net.talrarel.expresso.ui.transport.TransportLookUpActivity;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.views.photoview.ChatPhotoViewActivity;

/**
 * The hosting context must be a ChatMainActivity. Message binding casts it to reach the long-click
 * dialogs, the shared touch listener and startActivitySingleClear, so any other context fails with
 * a ClassCastException on the first text or image row.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * User key that marks synthetic date-line rows. Both date-line creators write the same
     * literal, and getItemViewType compares against this constant, so the two must stay identical.
     */
    public static final String DATE_LINE = "DATE_LINE";

    /**
     * Common base so onCreateViewHolder can return any of the four row holders; onBindViewHolder
     * later picks the concrete subclass by instanceof or by view type.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public ChatViewHolder(View view){
            super(view);
        }
    }

    /**
     * Row for messages from other users; it adds an avatar and a name that the right-side row
     * lacks.
     */
    private class LeftViewHolder extends ChatViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView textContentView;
        ImageView imageContentView;
        TextView gifTextView;
        TextView readCountView;
        TextView dateView;

        public LeftViewHolder(View view) {
            super(view);

            avatarView = (ImageView)view.findViewById(R.id.chat_main_left_profile);
            nameView = (TextView)view.findViewById(R.id.chat_main_left_name);
            textContentView = (TextView)view.findViewById(R.id.chat_main_left_text_contents);
            imageContentView = (ImageView)view.findViewById(R.id.chat_main_left_image_contents);
            gifTextView = (TextView)view.findViewById(R.id.chat_main_left_gif_text);
            readCountView = (TextView)view.findViewById(R.id.chat_main_left_read_count);
            dateView = (TextView)view.findViewById(R.id.chat_main_left_date);
        }
    }

    /**
     * Row for the session user's own messages; sendResultView shows the loading or failure icon
     * while a message is not confirmed.
     */
    private class RightViewHolder extends ChatViewHolder {

        TextView textContentView;
        ImageView imageContentView;
        TextView gifTextView;
        TextView readCountView;
        TextView dateView;
        ImageView sendResultView;

        public RightViewHolder(View view) {
            super(view);

            textContentView = (TextView)view.findViewById(R.id.chat_main_right_text_contents);
            imageContentView = (ImageView)view.findViewById(R.id.chat_main_right_image_contents);
            gifTextView = (TextView)view.findViewById(R.id.chat_main_right_gif_text);
            readCountView = (TextView)view.findViewById(R.id.chat_main_right_read_count);
            dateView = (TextView)view.findViewById(R.id.chat_main_right_date);
            sendResultView = (ImageView)view.findViewById(R.id.chat_main_right_send_result);
        }
    }

    /**
     * Row for chats whose content type is 1 or 2, showing only their contents text.
     */
    private class NoticeViewHolder extends ChatViewHolder {

        TextView noticeText;

        public NoticeViewHolder(View view) {
            super(view);

            noticeText = (TextView)view.findViewById(R.id.chat_main_notice);
        }
    }

    /**
     * Row for synthetic date-line entries, whose create date holds the day label to show.
     */
    private class DateLineViewHolder extends ChatViewHolder {

        TextView dateText;

        public DateLineViewHolder(View view) {
            super(view);

            dateText = (TextView)view.findViewById(R.id.chat_main_dateline);
        }
    }

    private Context context;
    /**
     * Index 0 is the head, where new and confirmed chats are inserted; the tail is where older
     * history and the initial date line go.
     */
    private LinkedList<Chat> chats;
    /**
     * Oldest day seen by addDateLine so far. It is null until the first appended chat sets it, and
     * each earlier day replaces it after the date line for the previous day is emitted.
     */
    private Date earliestDate;
    /**
     * Incremented by both date-line creators and subtracted in getChatItemCount.
     */
    private int dateLineCount = 0;
    /**
     * Counts entries whose chat number is 0, plus every entry added through
     * addLinkedListForFailChat; subtracted in getChatItemCount.
     */
    private int unsentCount = 0;

    /**
     * Starts with an empty list; earliestDate stays null until the first addDateLine call.
     */
    public ChatAdapter(Context context)
    {
        this.context = context;
        chats = new LinkedList<>();
    }

    // inserts a date line whenever the appended chats move to an earlier day
    public void addDateLine(Chat chat)
    {
        // check date
        Date checkDate = DateUtil.stringToDate(chat.getCreateDate().substring(0, 10));

        // The first chat only seeds earliestDate, so no line is emitted for it; the line for a day
        // is written when the first chat of an earlier day arrives. The create date's first ten
        // characters must parse as a day.
        if (earliestDate == null)
            earliestDate = checkDate;

        // Example: appending chats from day D, D, then D-1 leaves earliestDate at D for the first
        // two. The D-1 chat then appends a line labelled D before that chat is added, so the line
        // sits after all of day D's chats in list order.
        if (checkDate.before(earliestDate))
        {
            String dateString = DateUtil.dateToString(earliestDate);

            createInstanceDateLine(dateString);

            // earliestDate moves only on a strictly earlier day, so a chat of the same or a later
            // day adds nothing.
            earliestDate = checkDate;
        }
    }

    /**
     * Called before a chat is prepended. An empty list gets its first date line appended.
     * Otherwise a line is prepended only when the chat's day is later than the day of the current
     * head entry, which may itself be a date line read the same way.
     */
    public void addFirstDateLine(Chat chat)
    {
        String dateString = chat.getCreateDate().substring(0, 10);
        Date checkDate = DateUtil.stringToDate(dateString);

        if (getItemCount() == 0)
        {
            createInstanceDateLine(dateString);
        }
        else if (checkDate.after(DateUtil.stringToDate(chats.get(0).getCreateDate().substring(0, 10))))
        {
            // Example: with the head dated day D, a chat of day D+1 puts a line labelled D+1 at
            // index 0. addFirstItem then pushes that line to index 1, behind the new chat.
            createInstanceFirstDateLine(dateString);
        }
    }

    /**
     * Prepends without adding a date line. A chat number of 0 marks a chat the server has not
     * numbered yet, so it is counted as unsent.
     */
    public void addFirstItem(Chat chat)
    {
        if (chat.getChatNo() == 0)
            unsentCount++;

        chats.addFirst(chat);
    }

    /**
     * Appends a date line for the tail entry's day. It is used when the list holds only the chat
     * just inserted, so the line is labelled with that chat's day. It throws on an empty list
     * because it reads index size-1.
     */
    public void addInitialDateLine()
    {
        Chat firstChat = chats.get(getItemCount() - 1);
        String dateString = firstChat.getCreateDate().substring(0, 10);

        createInstanceDateLine(dateString);
    }

    /**
     * Appends a synthetic Chat that carries only the date-line key, the label text and a success
     * result, and counts it in dateLineCount.
     */
    public void createInstanceDateLine(String dateString)
    {
        Chat dateChat = new Chat();

        dateChat.setUserKey("DATE_LINE");
        dateChat.setCreateDate(dateString);
        dateChat.setResult(ChatTable.RESULT_SUCCESS);
        chats.add(dateChat);

        dateLineCount++;
    }

    /**
     * Same as createInstanceDateLine, but inserts at the head, for a new day above the newest
     * chats.
     */
    public void createInstanceFirstDateLine(String dateString)
    {
        Chat dateChat = new Chat();

        dateChat.setUserKey("DATE_LINE");
        dateChat.setCreateDate(dateString);
        dateChat.setResult(ChatTable.RESULT_SUCCESS);
        chats.addFirst(dateChat);

        dateLineCount++;
    }

    /**
     * Expects chats ordered newest to oldest, so each day change is a move to an earlier day; a
     * later day inside the batch produces no date line.
     */
    public void addLinkedList(LinkedList<Chat> addedChats)
    {
        for (Chat addedChat : addedChats)
        {
            addDateLine(addedChat);
            chats.add(addedChat);
        }
    }

    /**
     * Appends failed chats without any date-line check, counting each one as unsent whatever its
     * chat number.
     */
    public void addLinkedListForFailChat(LinkedList<Chat> addedChats)
    {
        for (Chat addedChat : addedChats)
        {
            unsentCount++;
            chats.add(addedChat);
        }
    }

    /**
     * Example: 12 entries with 2 date lines and 1 unsent chat give 9 confirmed messages.
     */
    public int getChatItemCount()
    {
        return getItemCount() - getTotalDateLine() - unsentCount;
    }

    /**
     * Returns date-line entries too, so the index is an adapter position, not a message index.
     */
    public Chat getItem(int position)
    {
        return chats.get(position);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Type 0 is a date line, 3 a notice for content type 1 or 2, 2 the session user's own message,
     * and 1 any other user's. Order matters: a notice sent by the session user still gets type 3,
     * because content type is tested before the owner.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (chats.get(position).getUserKey().equals(DATE_LINE))
            return 0;
        else if (chats.get(position).getContentType() == 1 || chats.get(position).getContentType() == 2)
            return 3;
        else
            return chats.get(position).getUserKey().equals(SessionState.getUserKey()) ? 2 : 1;
    }

    public int getTotalDateLine()
    {
        return dateLineCount;
    }

    /**
     * Drops one entry by index and keeps unsentCount in step when that chat's number is 0.
     */
    public void removeItem(int position)
    {
        Chat chat = getItem(position);

        if (chat.getChatNo() == 0)
            unsentCount--;

        chats.remove(position);
    }

    /**
     * Marks only the first entry whose temporary number matches as failed, leaving it in place;
     * the row shows the fail icon on its next bind.
     */
    public void setChatSendFail(long tempChatNo)
    {
        for (int index = 0; index < chats.size(); index++)
        {
            if (chats.get(index).getTempChatNo() == tempChatNo)
            {
                chats.get(index).setResult(ChatTable.RESULT_FAIL);
                break;
            }
        }
    }

    /**
     * Moves a confirmed chat to the head. The pending entry, matched by temporary number, is
     * removed and the passed chat is inserted in its place with a success result. The date-line
     * call must run before addFirstItem so it compares against the old head, not against the chat
     * itself.
     */
    public void setChatSendSuccess(Chat chat)
    {
        for (int index = 0; index < chats.size(); index++)
        {
            if (chats.get(index).getTempChatNo() == chat.getTempChatNo())
            {
                chats.remove(index);
                chat.setResult(ChatTable.RESULT_SUCCESS);

                // The pending copy counted as unsent; addFirstItem counts the replacement again
                // only if its chat number is still 0.
                unsentCount--;

                // If the pending copy was the only entry, the chat goes in first and then gets a
                // trailing date line read from itself, since addInitialDateLine needs a non-empty
                // list.
                if (getItemCount() == 0)
                {
                    addFirstItem(chat);
                    addInitialDateLine();
                }
                else
                {
                    addFirstDateLine(chat);
                    addFirstItem(chat);
                }

                break;
            }
        }
    }

    /**
     * Maps the four view types from getItemViewType to layouts; any type other than 0, 3 or 2
     * falls through to the left row.
     */
    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (viewType == 0)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_main_rv_date, viewGroup, false);
            return new DateLineViewHolder(view);
        }
        else if (viewType == 3)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_main_rv_notice, viewGroup, false);
            return new NoticeViewHolder(view);
        }
        else if (viewType == 2)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_main_rv_right, viewGroup, false);
            return new RightViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_main_rv_left, viewGroup, false);
            return new LeftViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder viewHolder, final int position) {

        // A recycled holder may still show an earlier image. Clearing and hiding it first keeps
        // that bitmap from appearing while a new load is pending.
        if (viewHolder instanceof RightViewHolder)
        {
            ((RightViewHolder)viewHolder).imageContentView.setImageResource(android.R.color.transparent);
            ((RightViewHolder)viewHolder).imageContentView.setVisibility(View.GONE);
        }
        else if (viewHolder instanceof LeftViewHolder)
        {
            ((LeftViewHolder)viewHolder).imageContentView.setImageResource(android.R.color.transparent);
            ((LeftViewHolder)viewHolder).imageContentView.setVisibility(View.GONE);
        }

        final Chat chat = chats.get(position);
        // Captures the bind-time position for the click handlers, so the dialogs receive the index
        // the row had when it was bound.
        final Integer boxedPosition = new Integer(position);

        if (getItemViewType(position) == 0)
        {
            ((DateLineViewHolder)viewHolder).dateText.setText(chat.getCreateDate());
        }
        else if (getItemViewType(position) == 3)
        {
            ((NoticeViewHolder)viewHolder).noticeText.setText(chat.getContents());
        }
        else if (getItemViewType(position) == 2)
        {
            // Clears a click listener left over from an order row, since only content type 5 sets
            // one on this view.
            final RightViewHolder rightViewHolder = ((RightViewHolder)viewHolder);
            rightViewHolder.textContentView.setOnClickListener(null);

            // Content type 3 is plain text, 4 an image and 5 an order message; anything else shows
            // a fixed cannot-display text.
            if (chat.getContentType() == 3)
            {
                rightViewHolder.textContentView.setText(chat.getContents());
                rightViewHolder.textContentView.setVisibility(View.VISIBLE);
                rightViewHolder.imageContentView.setVisibility(View.GONE);
                rightViewHolder.gifTextView.setVisibility(View.GONE);

                rightViewHolder.textContentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        ((ChatMainActivity)context).showDialogForChatSuccess_LongClick(boxedPosition, chat.getContentType());

                        return true;
                    }
                });

                rightViewHolder.textContentView.setOnTouchListener(((ChatMainActivity)context).LockOnTouchListener);
            }
            else if (chat.getContentType() == 4)
            {
                rightViewHolder.textContentView.setVisibility(View.GONE);
                rightViewHolder.imageContentView.setVisibility(View.VISIBLE);

                final String photoUrl;

                // A confirmed image is on the server, so its name is joined to the base from
                // ServerSetting.url. A pending or failed image still refers to the local file
                // named in its contents.
                if (chat.getResult() == ChatTable.RESULT_SUCCESS)
                    photoUrl =  net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + chat.getContents();
                else
                    photoUrl = chat.getContents();

                RequestBuilder<Bitmap> requestBuilder = Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(photoUrl);

                // The tag records which URL this view wants. onResourceReady compares against it,
                // so a slow load for the row's earlier item cannot replace the picture of the item
                // now bound there.
                rightViewHolder.imageContentView.setTag(R.id.chat_main_right_image_contents, photoUrl);

                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);

                requestBuilder.apply(RequestOptions.fitCenterTransform()).into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        if (photoUrl.equals(rightViewHolder.imageContentView.getTag(R.id.chat_main_right_image_contents)))
                            rightViewHolder.imageContentView.setImageBitmap(resource);
                    }
                });

                // The GIF label depends only on the text .gif appearing anywhere in the URL.
                if (photoUrl.contains(".gif"))
                    rightViewHolder.gifTextView.setVisibility(View.VISIBLE);
                else
                    rightViewHolder.gifTextView.setVisibility(View.GONE);

                rightViewHolder.imageContentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        ((ChatMainActivity)context).showDialogForChatSuccess_LongClick(boxedPosition, chat.getContentType());

                        return true;
                    }
                });

                // The photo viewer gets both the resolved URL and the raw contents, which for an
                // unsent image is the local path.
                rightViewHolder.imageContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((ChatMainActivity)context).startActivitySingleClear(
                                context,
                                ChatPhotoViewActivity.class,
                                "PHOTO_VIEW_URL_EXTRA", photoUrl,
                                "PHOTO_VIEW_LOCAL_URL_EXTRA", chat.getContents());
                    }
                });
            }
            else if (chat.getContentType() == 5)
            {
                rightViewHolder.textContentView.setText(context.getResources().getString(R.string.chat_main_order_message_1) + "\n" + context.getResources().getString(R.string.chat_main_order_message_2));
                rightViewHolder.textContentView.setVisibility(View.VISIBLE);
                rightViewHolder.imageContentView.setVisibility(View.GONE);
                rightViewHolder.gifTextView.setVisibility(View.GONE);

                rightViewHolder.textContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The order message's contents hold only the order id; the lookup screen
                        // receives a new order bean carrying just that id.
                        Od_tbm_order order = new Od_tbm_order();

                        order.setOrderId(chat.getContents());

                        ((ChatMainActivity)context).startActivitySingleClear(
                                context,
                                TransportLookUpActivity.class,
                                "ORDER_LOOK_UP",
                                order);
                    }
                });
            }
            else
            {
                rightViewHolder.textContentView.setText(context.getResources().getString(R.string.chat_main_cannot_display_message));
                rightViewHolder.textContentView.setVisibility(View.VISIBLE);
                rightViewHolder.imageContentView.setVisibility(View.GONE);
                rightViewHolder.gifTextView.setVisibility(View.GONE);
            }

            //read count visible
            if (chat.getResult().equals(ChatTable.RESULT_SUCCESS))
            {
                // Read counts are shown only for confirmed chats and are looked up by chat number;
                // with no cursor the count shows 0.
                rightViewHolder.readCountView.setVisibility(View.VISIBLE);
                // Each bind opens and closes the shared database through DatabaseManager, so every
                // openDatabase here must stay paired with closeDatabase.
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                Cursor cursor = ChatReadCountTable.selectReadCount(db, chat.getChatNo());
                int count = 0;
                if (cursor != null)
                {
                    count = cursor.getInt(0);
                    cursor.close();
                }
                DatabaseManager.getInstance().closeDatabase();
                rightViewHolder.readCountView.setVisibility(View.VISIBLE);
                rightViewHolder.readCountView.setText(String.valueOf(count));
            }
            else
            {
                rightViewHolder.readCountView.setVisibility(View.GONE);
            }

            //date visible
            if (chat.getResult().equals(ChatTable.RESULT_SUCCESS))
            {
                // Only confirmed chats show a time, taken from the stored create date and
                // reformatted to the time-only pattern.
                rightViewHolder.dateView.setVisibility(View.VISIBLE);
                rightViewHolder.dateView.setText(DateUtil.convertDate(chat.getCreateDate(), "yyyy-MM-dd hh:mm", "aa hh:mm"));
            }
            else
            {
                rightViewHolder.dateView.setVisibility(View.GONE);
            }

            // 전송중이면 로딩
            if (chat.getResult().equals(ChatTable.RESULT_LOADING))
            {
                // A chat that is still sending shows the loading icon with no click action.
                rightViewHolder.sendResultView.setImageResource(R.drawable.chat_main_send_loading_icon);
                rightViewHolder.sendResultView.setVisibility(View.VISIBLE);
                rightViewHolder.sendResultView.setOnClickListener(null);
            }
            else if (chat.getResult().equals(ChatTable.RESULT_FAIL))
            {
                // The fail icon opens the fail dialog for the bound position. The long-click
                // listeners set above are removed, so a failed chat offers only that dialog.
                rightViewHolder.sendResultView.setImageResource(R.drawable.chat_main_send_fail_icon);
                rightViewHolder.sendResultView.setVisibility(View.VISIBLE);
                rightViewHolder.sendResultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((ChatMainActivity)context).showDialogForChatFail(boxedPosition, chat.getContentType());
                    }
                });
                rightViewHolder.imageContentView.setOnLongClickListener(null);
                rightViewHolder.textContentView.setOnLongClickListener(null);
            }
            else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout for confirmed
                // rows.
                rightViewHolder.sendResultView.setVisibility(View.INVISIBLE);
                rightViewHolder.sendResultView.setOnClickListener(null);
            }
        }
        else if (getItemViewType(position) == 1)
        {
            final LeftViewHolder leftViewHolder = ((LeftViewHolder)viewHolder);
            leftViewHolder.textContentView.setOnClickListener(null);

            // load profile
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Name and avatar path come from the local profile table, keyed by the session user
            // and the sender; with no cursor both stay empty, giving a blank name.
            Cursor cursor = UserProfileTable.select(db, SessionState.getUserKey(), chat.getUserKey());
            String userName = "";
            String path = "";
            if (cursor != null)
            {
                userName = cursor.getString(cursor.getColumnIndex("userName"));
                path = cursor.getString(cursor.getColumnIndex("profile"));
                cursor.close();
            }

            String profilePath = ImageUtil.getProfilePath(path);

            if (!profilePath.equals(""))
            {
                // The stored profile signature becomes the Glide cache signature, so a changed
                // value makes the avatar load again instead of being served from cache.
                final String signature = PreferenceStore.readFromPreferences(
                        this.context,
                        PreferenceStore.PROFILE_SIGNATURE,
                        null);

                RequestBuilder<Drawable> requestBuilder = Glide.with(context.getApplicationContext())
                        .load(profilePath)
                        .transition(withCrossFade());

                new RequestOptions().error(R.drawable.chat_profile_default_one_small);

                // The avatar is centre-cropped and then circle-cropped; a failed load shows the
                // default avatar.
                requestBuilder.apply(RequestOptions.centerCropTransform()
                        .signature(new ObjectKey(signature))
                        .error(R.drawable.chat_profile_default_one_small).circleCrop()).into(leftViewHolder.avatarView);
            }
            else
            {
                leftViewHolder.avatarView.setImageResource(R.drawable.chat_profile_default_one_small);
            }

            leftViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The user info screen gets a new account bean, typed as User, that carries
                    // only the sender's key.
                    User user = new Ac_tbm_acc();
                    user.setUserKey(chat.getUserKey());

                    ((ChatMainActivity)context).startActivitySingleClear(
                            context,
                            UserInfoActivity.class,
                            "USER_INFO", user);
                }
            });
            leftViewHolder.nameView.setText(userName);

            if (chat.getContentType() == 3)
            {
                leftViewHolder.textContentView.setText(chat.getContents());
                leftViewHolder.textContentView.setVisibility(View.VISIBLE);
                leftViewHolder.imageContentView.setVisibility(View.GONE);
                leftViewHolder.gifTextView.setVisibility(View.GONE);

                leftViewHolder.textContentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        ((ChatMainActivity)context).showDialogForChatSuccess_LongClick(boxedPosition, chat.getContentType());

                        return true;
                    }
                });

                leftViewHolder.textContentView.setOnTouchListener(((ChatMainActivity)context).LockOnTouchListener);
            }
            else if (chat.getContentType() == 4)
            {
                leftViewHolder.textContentView.setVisibility(View.GONE);
                leftViewHolder.imageContentView.setVisibility(View.VISIBLE);

                // Unlike the right row, the server URL is built here without checking the send
                // result.
                final String photoUrl = net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + chat.getContents();
                RequestBuilder<Bitmap> requestBuilder = Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(photoUrl);

                leftViewHolder.imageContentView.setTag(R.id.chat_main_left_image_contents, photoUrl);

                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);

                requestBuilder.apply(RequestOptions.fitCenterTransform()).into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        if (photoUrl.equals(leftViewHolder.imageContentView.getTag(R.id.chat_main_left_image_contents)))
                            leftViewHolder.imageContentView.setImageBitmap(resource);
                    }
                });

                if (chat.getContents().contains(".gif"))
                    leftViewHolder.gifTextView.setVisibility(View.VISIBLE);
                else
                    leftViewHolder.gifTextView.setVisibility(View.GONE);

                leftViewHolder.imageContentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        ((ChatMainActivity)context).showDialogForChatSuccess_LongClick(boxedPosition, chat.getContentType());

                        return true;
                    }
                });

                leftViewHolder.imageContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((ChatMainActivity)context).startActivitySingleClear(
                                context,
                                ChatPhotoViewActivity.class,
                                "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + chat.getContents(),
                                "PHOTO_VIEW_LOCAL_URL_EXTRA", chat.getContents());
                    }
                });
            }
            else if (chat.getContentType() == 5)
            {
                leftViewHolder.textContentView.setText(context.getResources().getString(R.string.chat_main_order_message_1) + "\n" + context.getResources().getString(R.string.chat_main_order_message_2));
                leftViewHolder.textContentView.setVisibility(View.VISIBLE);
                leftViewHolder.imageContentView.setVisibility(View.GONE);
                leftViewHolder.gifTextView.setVisibility(View.GONE);

                leftViewHolder.textContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Od_tbm_order order = new Od_tbm_order();

                        order.setOrderId(chat.getContents());

                        ((ChatMainActivity)context).startActivitySingleClear(
                                context,
                                TransportLookUpActivity.class,
                                "ORDER_LOOK_UP",
                                order);
                    }
                });
            }
            else
            {
                leftViewHolder.textContentView.setText(context.getResources().getString(R.string.chat_main_cannot_display_message));
                leftViewHolder.textContentView.setVisibility(View.VISIBLE);
                leftViewHolder.imageContentView.setVisibility(View.GONE);
                leftViewHolder.gifTextView.setVisibility(View.GONE);
            }

            //read count visible
            cursor = ChatReadCountTable.selectReadCount(db, chat.getChatNo());
            DatabaseManager.getInstance().closeDatabase();
            // A received chat shows its stored read count plus one, and 1 when no cursor comes
            // back. Example: a stored count of 2 shows 3.
            int count = 0;
            if (cursor != null)
            {
                count =  cursor.getInt(0) + 1;
                cursor.close();
            }
            else
            {
                count = 1;
            }

            // The count and the time are shown for every received chat, with no check of its
            // result.
            leftViewHolder.readCountView.setVisibility(View.VISIBLE);
            leftViewHolder.readCountView.setText(String.valueOf(count));

            //date visible
            leftViewHolder.dateView.setText(DateUtil.convertDate(chat.getCreateDate(), "yyyy-MM-dd hh:mm", "aa hh:mm"));
        }
    }
}

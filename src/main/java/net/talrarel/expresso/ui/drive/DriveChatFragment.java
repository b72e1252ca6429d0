/*
 * Renders one chat message on a pager page, looking the row up in the local chat table by the
 * number the adapter assigns through setTempChatNo. The lookup runs in bindViews when the view is
 * created, and it also records the row's chat room so the activity can send to it; until then
 * getChatRoomNo returns 0. Depending on contentType, the page shows text, an image or GIF from the
 * upload server, an order notice or a cannot-display notice. Taps on the profile, image or order
 * open other screens through DriveChatActivity. The chat number survives recreation through the
 * saved instance state.
 */
package net.talrarel.expresso.ui.drive;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.ChatTable;
import app.db.DatabaseManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.bean.User;
import net.talrarel.expresso.ui.transport.TransportLookUpActivity;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;

public class DriveChatFragment extends BaseFragment {
    /**
     * Key of the local chat row to show. It must be set before the view is created.
     */
    private long tempChatNo;
    /**
     * Filled from the row in bindViews. It stays 0 when the row is missing or the view has not
     * been created yet.
     */
    private long chatRoomNo = 0;

    public long getChatRoomNo() {
        return chatRoomNo;
    }

    private void bindViews(View v) {
        ImageView profile = (ImageView) v.findViewById(R.id.drive_chat_profile);
        TextView userName = (TextView) v.findViewById(R.id.drive_chat_user_name);
        TextView time = (TextView) v.findViewById(R.id.drive_chat_time);
        TextView textContent = (TextView) v.findViewById(R.id.drive_chat_text_content);
        ImageView imageContent = (ImageView) v.findViewById(R.id.drive_chat_image_content);

        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase db = manager.openDatabase();

        // Columns are read without moving the cursor, so a non-null cursor is taken to be already
        // on the row. A null cursor leaves every view as the layout defines it.
        Cursor c = ChatTable.selectForDriveChat(db, tempChatNo);
        if (c != null) {
            chatRoomNo = c.getLong(c.getColumnIndex("chatRoomNo"));

            final String userKey = c.getString((c.getColumnIndex("userKey")));
            String userProfile = c.getString(c.getColumnIndex("userProfile"));

            // A null or empty profile shows the default drawable. Otherwise the profile signature
            // from preferences is the Glide cache key, so a changed signature loads the image
            // again instead of reusing the cached copy.
            if (userProfile != null && !userProfile.equals("")) {
                String sig = PreferenceStore.readFromPreferences(getContext(), PreferenceStore.PROFILE_SIGNATURE, null);

                Glide.with(getContext())
                        .load(ImageUtil.getProfilePath(userProfile))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().centerCropTransform()
                                .error(R.drawable.chat_profile_default_one_large)
                                .signature(new ObjectKey(sig))
                                .error(R.drawable.chat_profile_default_one_large)
                                .circleCrop())
                        .into(profile);
            } else {
                profile.setImageResource(R.drawable.chat_profile_default_one_large);
            }

            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the user key is set on the bean handed to the user info screen.
                    User ac_tbm_acc = new Ac_tbm_acc();
                    ac_tbm_acc.setUserKey(userKey);

                    ((DriveChatActivity) getActivity()).startActivitySingleClear(getActivity(), UserInfoActivity.class, "USER_INFO", ac_tbm_acc);
                }
            });

            // Moves any parenthesized part of the name onto a second line, so "Name(Team)" becomes
            // "Name\n(Team)".
            userName.setText(c.getString(c.getColumnIndex("userName")).replace("(", "\n("));
            // Reformats the stored yyyy-MM-dd hh:mm value into two lines: the short date on top,
            // and the AM/PM marker with the time below it.
            time.setText(DateUtil.convertDate(c.getString(c.getColumnIndex("createDate")), "yyyy-MM-dd hh:mm", "yy-MM-dd\naa hh:mm"));

            final int contentType = c.getInt(c.getColumnIndex("contentType"));
            final String contents = c.getString(c.getColumnIndex("contents"));

            // 3: text, 4: image, 5: order
            if (contentType == 3) {
                textContent.setText(contents);

                textContent.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);
            } else if (contentType == 4) {
                // Contents ending in a .gif name are decoded as animations and cached on disk as
                // their unmodified data. Other images use Glide's default caching.
                if (contents.contains(".gif")) {
                    Glide.with(getContext()).asGif().load(net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/") + contents)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().fitCenterTransform().diskCacheStrategy(DiskCacheStrategy.DATA))
                            .into(imageContent);
                } else {
                    Glide.with(getContext()).load(net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/") + contents)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().fitCenterTransform())
                            .into(imageContent);
                }

                textContent.setVisibility(View.GONE);
                imageContent.setVisibility(View.VISIBLE);

                imageContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DriveChatActivity)getActivity()).startActivitySingleClear(getActivity(), PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/") + contents);
                    }
                });
            } else if (contentType == 5) {
                // Order messages show a fixed two-line notice instead of their contents, because
                // contents holds the order id that the tap handler passes on.
                textContent.setText(getResources().getString(R.string.chat_main_order_message_1) + "\n" +
                        getResources().getString(R.string.chat_main_order_message_2));

                textContent.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);

                textContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Od_tbm_order order = new Od_tbm_order();
                        order.setOrderId(contents);

                        ((DriveChatActivity) getActivity()).startActivitySingleClear(getActivity(), TransportLookUpActivity.class, "ORDER_LOOK_UP", order);
                    }
                });
            } else {
                // Any other contentType value shows a cannot-display notice.
                textContent.setText(getResources().getString(R.string.chat_main_cannot_display_message));

                textContent.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);
            }
        }

        // The cursor and database are released whether or not a row was found.
        if (c != null) {
            c.close();
        }
        manager.closeDatabase();
    }

    public void setTempChatNo(long tempChatNo) {
        this.tempChatNo = tempChatNo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the number after recreation. If no number was saved, the value stored by the
        // setter is kept.
        if (savedInstanceState != null) {
            tempChatNo = savedInstanceState.getLong("tempChatNo", tempChatNo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("tempChatNo", tempChatNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drive_chat_fragment, container, false);
        // Binding runs on every view creation, so a recreated page queries the table again.
        bindViews(v);

        return v;
    }
}

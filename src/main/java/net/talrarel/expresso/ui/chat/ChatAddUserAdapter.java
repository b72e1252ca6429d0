/*
 * Holds users alongside a parallel list of checked flags, kept at the same size and index.
 * addArrayList appends to both lists together, each new flag starting FALSE. Tapping a row flips
 * its flag and redraws the list. The checkbox itself cannot be clicked, so the row is the only way
 * to toggle a selection. The activity reads the selection through getCheckedUsers and matches
 * flags to users with getItem. Tapping a profile image opens UserInfoActivity with the user under
 * "USER_INFO".
 */
package net.talrarel.expresso.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

public class ChatAddUserAdapter extends RecyclerView.Adapter<ChatAddUserAdapter.ChatAddUserViewHolder> {

    private Context context;

    private ArrayList<Ac_tbm_acc> users;
    /**
     * Invariant: the same length as users, with checkedUsers.get(i) describing users.get(i). Only
     * TRUE or FALSE is ever stored, never null.
     */
    private ArrayList<Boolean> checkedUsers;

    public ChatAddUserAdapter(Context context) {
        this.context = context;
        this.users = new ArrayList<Ac_tbm_acc>();
        this.checkedUsers = new ArrayList<Boolean>();
    }

    public void addArrayList(ArrayList<Ac_tbm_acc> users) {
        for ( Ac_tbm_acc user : users) {
            this.users.add(user);
            this.checkedUsers.add(Boolean.FALSE);
        }
    }

    /**
     * Returns the internal list itself, not a copy, so the caller sees the current selection and
     * any change it makes alters the adapter's state.
     */
    public ArrayList<Boolean> getCheckedUsers() {
        return this.checkedUsers;
    }

    public Ac_tbm_acc getItem(int position) {
        return this.users.get(position);
    }

    public class ChatAddUserViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView profileImage;
        TextView name;
        CheckBox checkBox;

        public ChatAddUserViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.chat_add_user_layout);

            profileImage = (ImageView) itemView.findViewById(R.id.chat_add_user_profile);
            name = (TextView) itemView.findViewById(R.id.chat_add_user_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.chat_add_user_check_box);
        }
    }

    @Override
    public ChatAddUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.chat_add_user_rv, parent, false);
        return new ChatAddUserViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    /**
     * Flips one flag. Unboxing in the comparison is safe because the list only ever holds TRUE or
     * FALSE.
     */
    public void toggleCheckedUserNos(final int position) {
        if( this.checkedUsers.get(position)==false ) {
            this.checkedUsers.set(position, Boolean.TRUE);
        } else {
            this.checkedUsers.set(position, Boolean.FALSE);
        }
    }

    @Override
    public void onBindViewHolder(final ChatAddUserViewHolder holder, int position) {

        final Ac_tbm_acc user = users.get( position );


        // Captured at bind time. Rows are only ever appended, so existing positions do not shift
        // before the next rebind.
        final Integer boxedPosition = new Integer(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheckedUserNos(boxedPosition);
                // A full rebind redraws every checkbox from checkedUsers, including the one just
                // toggled.
                notifyDataSetChanged();
            }
        });

        // An empty path skips Glide and shows the default profile drawable.
        String profilePath = ImageUtil.getProfilePath(user.getProfile());

        if (profilePath.equals("") == false) {

            // The stored signature becomes part of Glide's cache key. When the stored value
            // changes, the same URL is treated as a new entry and fetched again instead of being
            // served from cache.
            final String profileSignature = PreferenceStore.readFromPreferences(this.context, PreferenceStore.PROFILE_SIGNATURE, null);

            RequestBuilder<Drawable> builder = Glide.with( context.getApplicationContext() ).load(profilePath).transition(DrawableTransitionOptions.withCrossFade());
            RequestOptions options = new RequestOptions();

            // The image is center-cropped and then circle-cropped. A failed load falls back to the
            // default profile drawable.
            builder.apply(options.
                    centerCropTransform().
                    signature(new ObjectKey(profileSignature)).
                    error(R.drawable.chat_profile_default_one_large).
                    circleCrop()
            ).into(holder.profileImage);
        } else {
            holder.profileImage.setImageResource(R.drawable.chat_profile_default_one_large);
        }

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatAddUserActivity) context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", user);
            }
        });

        holder.name.setText( user.getAccNm() );

        // The box is neither clickable nor focusable, so taps reach the row listener and the box
        // only mirrors checkedUsers.
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);


        // Set explicitly on every bind because a reused holder may still show the previous row's
        // state.
        if( checkedUsers.get(position)==false ) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }
    }
}

/*
 * Backs the member RecyclerView with a list of members plus a parallel list of checked flags, both
 * reset and filled only through clearArrayList and addArrayList. Each row shows a profile image,
 * name and car number in brackets. A tap toggles that row's flag and redraws the list, a tap on
 * the image opens the user info screen, and a long press or the chat button hands the member to a
 * callback set by the screen.
 */
package net.talrarel.expresso.ui.table.tablemember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.car.data.SessionState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

public class TableMemberListAdapter extends RecyclerView.Adapter<TableMemberListAdapter.TableMemberViewHolder> {

    /**
     * Kept in step with checkedUsers: index i in both lists refers to the same member.
     */
    private ArrayList<Ac_tbm_acc> members;
    /**
     * One flag per member, false when added and flipped by a row tap.
     */
    private ArrayList<Boolean> checkedUsers;
    /**
     * Must be a TableMemberListActivity, as the profile click casts it to one.
     */
    private Context context;
    private UserLongClickCallBack userLongClickCallBack;

    public TableMemberListAdapter(Context context) {
        this.context = context;
        members = new ArrayList<>();
        checkedUsers = new ArrayList<>();
    }

    /**
     * Appends after any existing rows, adding a false flag for each; the list must be non-null, as
     * the for-each loop dereferences it.
     */
    public void addArrayList(ArrayList<Ac_tbm_acc> members) {
        for (Ac_tbm_acc member : members) {

            this.members.add(member);
            checkedUsers.add(false);
        }

    }

    public void clearArrayList() {
        members.clear();
        checkedUsers.clear();
    }

    public ArrayList<Boolean> getCheckedUsers() {
        return checkedUsers;
    }

    public Ac_tbm_acc getItem(int position) {
        return members.get(position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setUserLongClickCallBack(UserLongClickCallBack userLongClickCallBack) {
        this.userLongClickCallBack = userLongClickCallBack;
    }

    /**
     * Flips the flag at a row position; a position outside the list throws
     * IndexOutOfBoundsException from the ArrayList.
     */
    public void toggleCheckedUserNos(int value) {
        if (!checkedUsers.get(value)) {
            checkedUsers.set(value, true);
        } else {
            checkedUsers.set(value, false);
        }
    }

    @Override
    public TableMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_member_list_rv, parent, false);
        return new TableMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TableMemberViewHolder holder, int i) {
        // Captured by the listeners below, so each click acts on the member bound to this row at
        // bind time.
        final Ac_tbm_acc ac = members.get(i);

        // 일반 클릭
        final Integer boxedPosition = new Integer(i);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the position from bind time, then redraws every row rather than just
                // this one.
                toggleCheckedUserNos(boxedPosition);
                notifyDataSetChanged();
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (userLongClickCallBack != null) {
                    userLongClickCallBack.longClick(ac);
                }
                // Returning false leaves the long press reported as not consumed.
                return false;
            }
        });

        // Profile Image
        String imageUrl = ImageUtil.getProfilePath(ac.getProfile());
        // An empty path clears any pending Glide load and sets the default image, so a recycled
        // row does not keep the last member's picture.
        if (!imageUrl.equals("")) {
            // The stored signature is part of Glide's cache key; a new value makes Glide fetch the
            // image again instead of reusing the cached copy.
            String signature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);

            Glide.with(context.getApplicationContext()).load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCropTransform()
                            .signature(new ObjectKey(signature)).error(R.drawable.chat_profile_default_one_large).circleCrop())
                    .into(holder.profileImage);

        } else {
            Glide.with(context.getApplicationContext()).clear(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.chat_profile_default_one_large);
        }

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TableMemberListActivity) context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", ac);
            }
        });

        holder.nameText.setText(ac.getAccNm());

        // A car number such as "12A" shows as "(12A)"; null or empty gives "", which also clears
        // text left by a recycled row.
        holder.carNoText.setText((ac.getDefaultCarNo() != null && !ac.getDefaultCarNo().equals("")) ? "(" + ac.getDefaultCarNo() + ")" : "");

        // chat
        if (ac.getUserKey().equals(SessionState.getUserKey())) {
            // No chat button on the current user's own row.
            holder.chatButton.setVisibility(View.GONE);
        } else {
            holder.chatButton.setVisibility(View.VISIBLE);
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called without a null check, so the callback must be set before rows are
                    // bound.
                    userLongClickCallBack.chatClick(ac);
                }
            });
        }
    }

    /**
     * Row actions the owning screen handles: a long press on the row and a tap on its chat button.
     */
    public interface UserLongClickCallBack {
        public void longClick(Ac_tbm_acc ac);
        public void chatClick(Ac_tbm_acc ac);
    }

    /**
     * Looks up the row's views once per inflated row so binding can reuse them.
     */
    public class TableMemberViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView profileImage;
        TextView nameText;
        TextView carNoText;
        ImageView chatButton;

        public TableMemberViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.table_member_list_layout);
            profileImage = v.findViewById(R.id.table_member_list_profile);
            nameText = v.findViewById(R.id.table_member_list_name);
            carNoText = v.findViewById(R.id.table_member_list_carNo);
            chatButton = v.findViewById(R.id.table_member_list_chat);
        }
    }


}

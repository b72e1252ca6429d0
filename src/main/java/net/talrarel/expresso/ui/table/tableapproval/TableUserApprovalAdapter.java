/*
 * Backs the approval list with two parallel lists, the members and one checked flag per member,
 * appended together so index i of each refers to the same row. Binding shows each member's photo
 * and name and mirrors the flag in a checkbox. Tapping a row flips its flag and redraws the list.
 * The activity reads the flags and items by index to build its request.
 */
package net.talrarel.expresso.ui.table.tableapproval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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

public class TableUserApprovalAdapter extends RecyclerView.Adapter<TableUserApprovalAdapter.TableUserApprovalViewHolder> {

    /**
     * Expected to be TableUserApprovalActivity, since the profile-image click casts it to that
     * type.
     */
    private Context context;

    private ArrayList<Ac_tbm_acc> items;
    /**
     * Same length and order as items; getCheckedUsers hands out this live list, not a copy.
     */
    private ArrayList<Boolean> checkedStates;

    public class TableUserApprovalViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;

        ImageView profileImage;
        TextView nameText;
        CheckBox checkBox;

        public TableUserApprovalViewHolder(View v) {
            super(v);

            layout = v.findViewById(R.id.table_user_approval_layout);
            profileImage = v.findViewById(R.id.table_user_approval_profile);
            nameText = v.findViewById(R.id.table_user_approval_name);
            checkBox = v.findViewById(R.id.table_user_approval_check_box);
        }
    }

    public TableUserApprovalAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.checkedStates = new ArrayList<>();
    }


    /**
     * Appends rather than replaces, adding a false flag for each member so both lists grow in
     * step; it does not notify observers, so the caller must call notifyDataSetChanged.
     */
    public void addArrayList(ArrayList<Ac_tbm_acc> arrayList) {
        for(Ac_tbm_acc acc : arrayList) {
            items.add(acc);
            checkedStates.add(false);
        }
    }

    public ArrayList<Boolean> getCheckedUsers() {
        return checkedStates;
    }

    public Ac_tbm_acc getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Flips the flag at row i; i must be below the current item count.
     */
    public void toggleCheckedUserNos(int i) {
        if(!checkedStates.get(i)) {
            checkedStates.set(i, true);
        } else {
            checkedStates.set(i, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TableUserApprovalViewHolder holder, int position) {
        final Ac_tbm_acc item = items.get(position);
        Integer listPosition = position;

        // listPosition is fixed at bind time, but notifyDataSetChanged rebinds every row, so each
        // listener is renewed with its current index.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCheckedUserNos(listPosition);
                notifyDataSetChanged();
            }
        });

        String profileUrl = ImageUtil.getProfilePath(item.getProfile());

        // A non-empty path loads the photo cropped to a circle, falling back to the default image
        // on error; the stored signature is part of the cache key, so a changed signature forces a
        // fresh load.
        if(!profileUrl.equals("")) {
            String signature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);
            Glide.with(context.getApplicationContext()).load(profileUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.centerCropTransform()
                            .signature(new ObjectKey(signature))
                            .error(R.drawable.chat_profile_default_one_large)
                            .circleCrop())
                    .into(holder.profileImage);
        } else {
            // Clearing the view's pending Glide request first keeps a recycled row from later
            // receiving another member's photo.
            Glide.with(context.getApplicationContext()).clear(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.chat_profile_default_one_large);
        }

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TableUserApprovalActivity activity = (TableUserApprovalActivity) context;
                activity.startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", item);
            }
        });

        holder.nameText.setText(item.getAccNm());

        // The checkbox takes no clicks or focus, so taps reach the row layout and the flag list
        // alone decides its state.
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);
        if(!checkedStates.get(position)) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }
    }

    @NonNull
    @Override
    public TableUserApprovalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_user_approval_rv, parent, false);
        return new TableUserApprovalViewHolder(v);
    }
}

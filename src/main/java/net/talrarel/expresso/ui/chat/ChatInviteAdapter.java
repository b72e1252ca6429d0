/*
 * A RecyclerView adapter that lists accounts on the invite screen, each row showing a profile
 * picture, a name and a checkbox the user can't touch directly. Selection lives in a boolean list
 * kept parallel to the account list, so index i of one matches index i of the other. Tapping a row
 * flips that row's flag and redraws the list, and tapping the picture opens the user info screen
 * for that account. Callers read the live flag list through getCheckedUsers and pair each flag
 * with getItem at the same index.
 */
package net.talrarel.expresso.ui.chat;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

public class ChatInviteAdapter extends RecyclerView.Adapter<ChatInviteAdapter.InviteViewHolder> {
	private Context context;
	private ArrayList<Ac_tbm_acc> items;
	/**
	 * Parallel to items: index i tells whether items[i] is selected. Both lists only grow together
	 * in addArrayList, which keeps their sizes equal.
	 */
	private ArrayList<Boolean> checkedStates;

	public ChatInviteAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<>();
		this.checkedStates = new ArrayList<>();
	}

	/**
	 * Appends and never replaces, and every new entry starts unchecked. For example, adding 3
	 * accounts to 2 existing ones gives both lists a size of 5, with the three new flags false.
	 */
	public void addArrayList(ArrayList<Ac_tbm_acc> items) {
		for (Ac_tbm_acc item : items) {
			this.items.add(item);
			this.checkedStates.add(false);
		}
	}

	/**
	 * Returns the adapter's own list rather than a copy, so toggles made after the call show
	 * through. Flag i refers to getItem(i).
	 */
	public ArrayList<Boolean> getCheckedUsers() {
		return checkedStates;
	}

	public Ac_tbm_acc getItem(int index) {
		return items.get(index);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Flips the flag at the given position and throws for an index outside the list. It doesn't
	 * redraw anything, so the caller must notify the adapter.
	 */
	public void toggleCheckedUserNos(int position) {
		if (!checkedStates.get(position)) {
			checkedStates.set(position, true);
		} else {
			checkedStates.set(position, false);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull InviteViewHolder holder, int position) {
		Ac_tbm_acc item = items.get(position);
		// The click listener captures the position passed to this bind, so a tap toggles the flag
		// at that index.
		Integer index = new Integer(position);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCheckedUserNos(index);
				// Redraws every row so the checkbox follows the new flag.
				notifyDataSetChanged();
			}
		});
		String url = ImageUtil.getProfilePath(item.getProfile());
		// An empty path means the account has no picture, so the default drawable is set directly
		// and no Glide load runs.
		if (!url.equals("")) {
			// The stored profile signature becomes part of Glide's cache key, so a changed stored
			// value makes Glide fetch again instead of reusing the cached image for the same url.
			String signature = PreferenceStore.readFromPreferences(context,
				PreferenceStore.PROFILE_SIGNATURE, null);
			RequestManager glide = Glide.with(context.getApplicationContext());
			RequestBuilder builder = glide.load(url)
				.transition(withCrossFade());
			builder.apply(RequestOptions.centerCropTransform().signature(new ObjectKey(signature))
				.error(R.drawable.chat_profile_default_one_large)
				.circleCrop())
				.into(holder.profileImage);
		} else {
			holder.profileImage.setImageResource(R.drawable.chat_profile_default_one_large);
		}
		// Casts the context to ChatMainInviteActivity, so the adapter must be constructed with
		// that activity.
		holder.profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ChatMainInviteActivity) context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", item);
			}
		});
		holder.nameText.setText(item.getAccNm());
		// The checkbox takes neither clicks nor focus, so taps reach the row layout and
		// checkedStates stays the only place selection changes.
		holder.checkBox.setClickable(false);
		holder.checkBox.setFocusable(false);
		// Both states are set explicitly because a recycled holder still shows the check state of
		// the row it last displayed.
		if (!checkedStates.get(position)) {
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}
	}

	@NonNull
	@Override
	public InviteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_main_invite_rv,
			parent, false);
		return new InviteViewHolder(view);
	}

	public class InviteViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout layout;
		ImageView profileImage;
		TextView nameText;
		CheckBox checkBox;

		public InviteViewHolder(@NonNull View itemView) {
			super(itemView);
			layout = itemView.findViewById(R.id.chat_main_invite_layout);
			profileImage = itemView.findViewById(R.id.chat_main_invite_profile);
			nameText = itemView.findViewById(R.id.chat_main_invite_name);
			checkBox = itemView.findViewById(R.id.chat_main_invite_check_box);
		}
	}
}

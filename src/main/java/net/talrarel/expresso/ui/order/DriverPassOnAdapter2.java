/*
 * Shows drivers as rows with a profile picture, a running number, a "name (account/car)" label and
 * a checkbox, and tracks at most one checked driver by both row index and account id. Row clicks
 * go to the registered DriverSelectListener. When it returns true the row's checkbox flips at
 * once, and every bind redraws the checkbox from the stored selection. setDriverToSelected holds
 * the selection rule, and removeList empties the data and the selection together.
 */
package net.talrarel.expresso.ui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.Locale;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Driver;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

public class DriverPassOnAdapter2  extends RecyclerView.Adapter<DriverPassOnAdapter2.DriverPassOnViewHolder> {
	/**
	 * The selected driver and its row index change as a pair: setDriverToSelected sets both and
	 * clears both, and removeList nulls both.
	 */
	Driver 	checkedDriver;
	Integer	checkedPosition;

	private ArrayList<Driver> 	driverList;
	private DriverSelectListener passOnCallback;
	private Context 				context;

	public interface DriverSelectListener {
		boolean selectUser(int position);
	}

	public DriverPassOnAdapter2(Context context) {
		this.context 	= context;
		driverList 		= new ArrayList<Driver>();
	}

	public Driver getCheckedUser() {
		return checkedDriver;
	}

	public Driver getItem(int position) {
		return driverList.get(position);
	}

	@Override
	public int getItemCount() {
		return driverList.size();
	}

	public void setSortStandard(int standard) {

	}

	public void removeList() {
		driverList.clear();
		checkedDriver = null;
		checkedPosition = null;
	}

	/**
	 * Keeps the given list itself and leaves any current selection in place, so the stored index
	 * may afterwards point at another driver; the account id comparisons in binding and selection
	 * catch that case.
	 */
	public void setDriverList(ArrayList<Driver> list) {
		driverList = list;
	}

	/**
	 * Returns whether the tap was accepted. Example: with nothing selected, row 2 is selected
	 * (true); a second tap on row 2 clears it (true); a tap on row 4 while row 2 is selected
	 * returns false and changes nothing. A tap on the same index is refused if the driver there
	 * now has a different account id.
	 */
	public  boolean setDriverToSelected(int position) {
		Driver driver = driverList.get(position);

		// 기존에 선택한 사용자가 없을 경우
		if(checkedDriver == null) {
			//체크된 사용자 설정
			checkedDriver = driver;
			checkedPosition = position;
			return true;
		} else {
			// 선택한 사용자가 기존 사용자와 동일한 사용자인 경우
			if(checkedPosition.intValue() == position && checkedDriver.getDriverAccId().equals(driver.getDriverAccId())) {
				checkedDriver = null;
				checkedPosition = null;
				return true;
			} else {
				return false;
			}
		}
	}

	public void setPassOnUserSelectCallBack(DriverSelectListener callBack) {
		this.passOnCallback	= callBack;
	}

	@Override
	public void onBindViewHolder(DriverPassOnViewHolder holder, int position) {
		final Driver driver = driverList.get(position);
		final Integer boxedPosition = new Integer(position);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(passOnCallback != null)
					passOnCallback.selectUser(boxedPosition.intValue());
			}
		});

		String profileId = ImageUtil.getProfilePath(driver.getProfile());

		// 프로파일 경로가 있는 경우
		if(profileId.equals("") == false) {
			// The stored value becomes part of Glide's cache key, so when it changes Glide loads
			// the profile picture again instead of reusing the cached one.
			String timestamp = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);
			Glide.with(context.getApplicationContext())
					.load(profileId)
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(RequestOptions
							.centerCropTransform()
							.signature(new ObjectKey(timestamp))
							.error(R.drawable.chat_profile_default_one_small)
							.circleCrop())
					.into(holder.userProfile);
		} else {
			holder.userProfile.setImageResource(R.drawable.chat_profile_default_one_small);
		}

		String name = driver.getDriverName();
		String accid = driver.getDriverAccId();
		String carNo = driver.getCarNo();

		holder.userNameText.setText(name + " (" + accid + "/" + carNo + ")");
		// Row numbers are one-based: position 0 shows "1.".
		holder.userNoText.setText(String.format(Locale.KOREAN, "%d.", position + 1));

		// The checkbox ignores touch and focus, so only the row click and the listener's answer
		// change it.
		holder.checkBox.setClickable(false);
		holder.checkBox.setFocusable(false);


		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(passOnCallback != null) {
					// The checkbox is flipped here directly, without a rebind, and only when the
					// listener accepts the tap.
					if (passOnCallback.selectUser(boxedPosition.intValue()))
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
				}
			}
		});

		// Cleared first because holders are reused across positions, then checked only for the row
		// whose index and account id both match the stored selection.
		holder.checkBox.setChecked(false);
		if(checkedPosition != null && checkedDriver != null) {
			if(checkedPosition.intValue() == position) {
				if(checkedDriver.getDriverAccId().equals(driverList.get(position).getDriverAccId())) {
					holder.checkBox.setChecked(true);
				}
			}
		}

	}

	@Override
	public DriverPassOnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_pass_on_rv, parent, false);
		return new DriverPassOnViewHolder(view);
	}

	public class DriverPassOnViewHolder extends RecyclerView.ViewHolder {
		LinearLayout itemLayout;

		CheckBox 	checkBox;
		TextView 	userNoText;
		ImageView userProfile;
		TextView	userNameText;

		public DriverPassOnViewHolder(View itemView) {
			super(itemView);

			itemLayout		= itemView.findViewById(R.id.transport_pass_on_layout);
			checkBox 		= itemView.findViewById(R.id.transport_pass_on_user_check_box);
			userNoText 		= itemView.findViewById(R.id.transport_pass_on_user_no);
			userProfile 	= itemView.findViewById(R.id.transport_pass_on_user_profile);
			userNameText 	= itemView.findViewById(R.id.transport_pass_on_user_name);
		}
	}
}

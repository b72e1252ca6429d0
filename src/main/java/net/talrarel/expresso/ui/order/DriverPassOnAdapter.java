/*
 * Lists drivers in a RecyclerView so the user can pick one, with each row showing a number,
 * profile image, name, account id and car number. The selection lives in checkedUser and
 * checkedPosition, which setDriverToSelected and removeList always change together. A row click
 * passes its bound position to the DriverSelectCallback, and the row's checkbox flips only when
 * the callback returns true. onBindViewHolder rebuilds each checkbox from the stored selection, so
 * recycled rows show the correct mark.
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

public class DriverPassOnAdapter extends RecyclerView.Adapter<DriverPassOnAdapter.DriverViewHolder> {

	private Context context;
	private ArrayList<Driver> drivers;
	
	private DriverSelectCallback selectCallback;
	
	Driver checkedUser;
	
	/**
	 * Index of checkedUser in drivers. It is set and cleared together with checkedUser and is null
	 * when nothing is selected.
	 */
	Integer checkedPosition;
	
	public DriverPassOnAdapter(Context context){
		this.context = context;
		drivers = new ArrayList<Driver>();
	}

	public Driver getCheckedUser(){
		return checkedUser;
	}

	public Driver getItem(int position){
		return drivers.get(position);
	}

	@Override
	public int getItemCount() {
		return drivers.size();
	}

	public void setSortStandard(int sortStandard){
		
	}

	public void removeList(){
		drivers.clear();
		checkedUser = null;
		checkedPosition = null;
	}
	
	/**
	 * Swaps in the caller's list reference without notifying the adapter or clearing the
	 * selection, so the RecyclerView shows the new rows only after a notify call.
	 */
	public void setDriverList(ArrayList<Driver> drivers){
		this.drivers = drivers;
	}
	
	/**
	 * Toggles the selection, allowing at most one driver. With nothing selected, the driver at
	 * position becomes selected; the same position with the same account id deselects it; any
	 * other position returns false and changes nothing. For example, select 2, then tap 4 returns
	 * false, and tapping 2 again clears the selection.
	 */
	public boolean setDriverToSelected(int position){
		Driver driver = drivers.get(position);
		
		if(checkedUser == null){
			checkedUser = driver;
			checkedPosition = position;
			return true;
		}
		
		// checkedPosition is unboxed for the int comparison. It cannot be null here, because it is
		// assigned whenever checkedUser is.
		if(checkedPosition == position && checkedUser.getDriverAccId().equals(driver.getDriverAccId())){
			checkedUser = null;
			checkedPosition = null;
			return true;
		}
		
		return false;
	}
	
	public void setPassOnUserSelectCallBack(DriverSelectCallback callback){
		this.selectCallback = callback;
	}
	
	@Override
	public void onBindViewHolder(DriverViewHolder holder, int position) {
		
		Driver driver = drivers.get(position);
		
		// The position is captured at bind time, and that is the value the callback receives when
		// the row is clicked.
		final Integer boxedPosition = new Integer(position);
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(selectCallback != null){
					selectCallback.selectUser(boxedPosition);
				}
			}
		});
		
		String profileImagePath = ImageUtil.getProfilePath(driver.getProfile());
		
		if(!profileImagePath.equals("")) {
        	// The stored profile signature becomes Glide's cache key, so a changed signature makes
        	// images load again instead of coming from the cache.
        	String profilePureDate = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);  

        	Glide.with(context.getApplicationContext())
        	.load( profileImagePath )  
        	.transition(DrawableTransitionOptions.withCrossFade()) // 크로스페이드를 파라미터로 추가해준다.
        	.apply(new RequestOptions().centerCropTransform().signature(new ObjectKey(profilePureDate))
        					.error(R.drawable.chat_profile_default_one_small)
        					.circleCrop())
        	.into(holder.profileImage);

    	} else {
        	holder.profileImage.setImageResource(R.drawable.chat_profile_default_one_small);
    	}
		
		String name = driver.getDriverName();
		String id = driver.getDriverAccId();
		String carNo = driver.getCarNo();
		
		holder.nameText.setText(name + " (" + id + "/" + carNo + ")");
		// The displayed number is one-based, so position 0 shows "1.".
		holder.numberText.setText(String.format(Locale.KOREAN, "%d.", (position + 1)));
		
		// The checkbox takes no touches or focus, so only a row click can change it, and only
		// through the callback.
		holder.checkBox.setClickable(false);
		holder.checkBox.setFocusable(false);
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(selectCallback != null){
					if(selectCallback.selectUser(boxedPosition)){
						// The box is flipped in place without a rebind, and only when the callback
						// reports that the selection changed.
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
					}
				}
			}
		});
		
		// Recomputes the mark from the stored selection, so a recycled holder never keeps the
		// previous row's check.
		holder.checkBox.setChecked(checkedPosition != null && checkedUser != null && checkedPosition == position && checkedUser.getDriverAccId().equals( drivers.get(position).getDriverAccId() ));
	}

	@Override
	public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_pass_on_rv, parent, false); 
		return new DriverViewHolder(view);
	}
	
	public class DriverViewHolder extends RecyclerView.ViewHolder{
		
		LinearLayout layout;
		
		CheckBox checkBox;
		TextView numberText;
		ImageView profileImage;
		TextView nameText;
		
		public DriverViewHolder(View itemView) {
			super(itemView);
			
			layout = (LinearLayout) itemView.findViewById(R.id.transport_pass_on_layout);
			
			checkBox = (CheckBox) itemView.findViewById(R.id.transport_pass_on_user_check_box);
			numberText = (TextView) itemView.findViewById(R.id.transport_pass_on_user_no);
			profileImage = (ImageView) itemView.findViewById(R.id.transport_pass_on_user_profile);
			nameText = (TextView) itemView.findViewById(R.id.transport_pass_on_user_name);
		}
	}
	
	public static interface DriverSelectCallback{
		/**
		 * 유저를 선택했을 경우 호출할 함수.
		 * @param position
		 * @return 선택했을 경우 true, 아닐경우 false
		 */
		public boolean selectUser(int position);
	}
}

/*
 * Renders one Allocation as a read-only detail screen. onCreateView inflates the layout and calls
 * fillViews to copy the allocation's fields into its text views, but only when setOrder has
 * already supplied an allocation. setOrder must therefore run before the view is created; calling
 * it later does not refresh an inflated view. fillViews handles most fields the same way: it sets
 * the text, then hides that row's layout and divider when the text is empty or a placeholder such
 * as "-" or a zero amount. The fare section shows either a total with a breakdown or a single
 * amount, depending on the fare type code.
 */
package net.talrarel.expresso.ui.order;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.car.data.catalog.CarriageTypeCodes;
import app.car.data.catalog.LoadWayCodes;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.DateUtil;

public class AllocationGeneralFragment extends BaseFragment {
	/**
	 * Source of every value shown. It stays null until setOrder is called, and in that case
	 * onCreateView returns the inflated layout unfilled.
	 */
	private Allocation allocation;

	/**
	 * Assumes allocation is non-null and that convertView was inflated from
	 * allocation_look_up_general_fragment. Every findViewById result is used without a null check,
	 * so an id missing from the layout fails here.
	 */
	private void fillViews(View convertView) {
		TextView createDateText = (TextView) convertView.findViewById(R.id.order_look_up_create_time);
		TextView senderText = (TextView) convertView.findViewById(R.id.order_look_up_order_sender_id);
		TextView senderPhoneText = (TextView) convertView.findViewById(R.id.order_look_up_order_sender_phone);
		TextView receiverText = (TextView) convertView.findViewById(R.id.order_look_up_order_reciver_id_tv);
		LinearLayout senderReceiverLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_layout);
		
		// DateUtil renders the creation date with the pattern yyyy-MM-dd HH:mm, which gives minute
		// precision.
		createDateText.setText(DateUtil.changeDateFormatlongToString("yyyy-MM-dd HH:mm", allocation.getCreateDate()));
		senderText.setText((allocation.getOrderCompanyName() == null) ? ("") : (allocation.getOrderCompanyName())); 
		// A null or empty phone hides the phone view instead of showing empty parentheses;
		// otherwise the number appears wrapped in parentheses after the sender name.
		if( (allocation.getOrderCompanyPhoneNo() == null) || (allocation.getOrderCompanyPhoneNo().length() == 0) ){
			senderPhoneText.setVisibility(View.GONE);
		}else{
			senderPhoneText.setText("(" + allocation.getOrderCompanyPhoneNo() + ")");
		}
		receiverText.setText((allocation.getDriver() == null) ? ("") : (allocation.getDriver()));
		
		TextView generalStartPlaceText = (TextView) convertView.findViewById(R.id.order_look_up_general_start_place);
		View generalStartPlaceDevider = convertView.findViewById(R.id.order_look_up_general_start_place_view);
		LinearLayout generalStartPlaceLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_start_place_layout);
		generalStartPlaceText.setText(allocation.getGettingOnPlaceName());
		
		// Emptiness is tested on the TextView's text rather than on the source value. TextView
		// shows null as empty text, so a null place name hides the row just like an empty string.
		if(generalStartPlaceText.getText().toString().equals("")){
			generalStartPlaceLayout.setVisibility(View.GONE);
			generalStartPlaceDevider.setVisibility(View.GONE);
		}
		
		TextView generalStartAddrText = (TextView) convertView.findViewById(R.id.order_look_up_general_start_addr);
		generalStartAddrText.setText(allocation.getGettingOnAddress());
		
		TextView generalStartDateText = (TextView) convertView.findViewById(R.id.order_look_up_general_start_date);
		LinearLayout generalStartLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_start_date_layout);
		View generalStartDateDevider = convertView.findViewById(R.id.order_look_up_general_start_date_view);
		// DateUtil merges the arrival day and time into one display string; if the result is
		// empty, the date row and its divider are hidden.
		generalStartDateText.setText(DateUtil.stringToDateFormat(allocation.getGettingOnArrivalRequestDay(), allocation.getGettingOnArrivalRequestTime()));
		
		if(generalStartDateText.getText().toString().equals("")){
			generalStartLayout.setVisibility(View.GONE);
			generalStartDateDevider.setVisibility(View.GONE);
		}
		
		TextView generalStartNameText = (TextView) convertView.findViewById(R.id.order_look_up_general_start_incharge_name);
		LinearLayout generalStartNameLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_start_incharge_name_layout);
		generalStartNameText.setText(allocation.getGettingOnPerson());
		
		// Only the name layout is hidden here. The start phone below is handled on its own, and
		// its visibility does not affect this row.
		if(generalStartNameText.getText().toString().equals("")){
			generalStartNameLayout.setVisibility(View.GONE);
		}
		
		TextView generalStartPhoneText = (TextView) convertView.findViewById(R.id.order_look_up_general_start_incharge_phone);
		String startphone = allocation.getGettingOnPhoneNo();
		if(startphone == null || startphone.equals("")){
			generalStartPhoneText.setVisibility(View.GONE);
		}else{
			generalStartPhoneText.setText("(" + startphone + ")");
		}
		
		TextView generalStartLoadingText = (TextView) convertView.findViewById(R.id.order_look_up_loading_eqip);
		LinearLayout generalStartLoadingLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_loading_eqip_layout);
		// A null loading way shows a fixed placeholder word, and a non-null code is mapped through
		// LoadWayCodes. Only an empty mapped name hides the row, so a null code keeps the row
		// visible with the placeholder.
		generalStartLoadingText.setText(allocation.getGettingOnWay() == null? "모름" :(LoadWayCodes.getName(allocation.getGettingOnWay())) );
		
		if(generalStartLoadingText.getText().toString().equals("")){
			generalStartLoadingLayout.setVisibility(View.GONE);
		}
		
		TextView generalEndPlaceText = (TextView) convertView.findViewById(R.id.order_look_up_general_end_place);
		LinearLayout generalEndPlaceLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_end_place_layout);
		View generalEndPlaceDevider = convertView.findViewById(R.id.order_look_up_general_end_place_view);
		generalEndPlaceText.setText(allocation.getGettingOffPlaceName());
		
		if(generalEndPlaceText.getText().toString().equals("")){
			generalEndPlaceLayout.setVisibility(View.GONE);
			generalEndPlaceDevider.setVisibility(View.GONE);
		}
		
		TextView generalEndAddrText = (TextView) convertView.findViewById(R.id.order_look_up_general_end_addr);
		generalEndAddrText.setText(allocation.getGettingOffAddress());
		
		TextView generalEndDateText = (TextView) convertView.findViewById(R.id.order_look_up_general_end_date);
		LinearLayout generalEndDateLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_end_date_layout);
		View generalEndDateDevider = convertView.findViewById(R.id.order_look_up_general_end_date_view);
		generalEndDateText.setText(DateUtil.stringToDateFormat(allocation.getGettingOffArrivalRequestDay(), allocation.getGettingOffArrivalRequestTime()));
		
		if(generalEndDateText.getText().toString().equals("")){
			generalEndDateLayout.setVisibility(View.GONE);
			generalEndDateDevider.setVisibility(View.GONE);
		}
		
		TextView generalEndNameText = (TextView) convertView.findViewById(R.id.order_look_up_general_end_incharge_name);
		LinearLayout generalEndNameLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_end_incharge_name_layout);
		View generalEndNameDevider = convertView.findViewById(R.id.order_look_up_general_end_incharge_name_view);
		generalEndNameText.setText(allocation.getGettingOffPerson());
		
		TextView generalEndPhoneText = (TextView) convertView.findViewById(R.id.order_look_up_general_end_incharge_phone);
		String endphone = allocation.getGettingOffPhoneNo();
		if(endphone == null || endphone.equals("")){
			generalEndPhoneText.setVisibility(View.GONE);
			// Unlike the start side, the end contact row and divider are hidden only when both the
			// phone and the name are missing. A name without a phone, or a phone without a name,
			// keeps the row.
			if(generalEndNameText.getText().toString().equals("")){
				generalEndNameLayout.setVisibility(View.GONE);
				generalEndNameDevider.setVisibility(View.GONE);
				
			}
		}else{
			generalEndPhoneText.setText("(" + endphone + ")");
		}
		
		TextView generalEndLoadingText = (TextView) convertView.findViewById(R.id.order_look_up_unloading_eqip);
		LinearLayout generalEndLoadingLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_unloading_eqip_layout);
		// Uses the same mapping as the loading way: a null code shows the placeholder word,
		// otherwise LoadWayCodes supplies the name.
		generalEndLoadingText.setText((allocation.getGettingOffWay() == null? "모름" :(LoadWayCodes.getName(allocation.getGettingOffWay()))) );
		
		TextView generalFreightNameText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_name);
		LinearLayout generalFreightNameLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_freight_name_layout);
		View generalFreightNameDevider = convertView.findViewById(R.id.order_look_up_general_freight_name_view);
		generalFreightNameText.setText((allocation.getShipperName() == null) ? ("") : (allocation.getShipperName()));
		
		if(generalFreightNameText.getText().toString().equals("")){
			generalFreightNameLayout.setVisibility(View.GONE);
			generalFreightNameDevider.setVisibility(View.GONE);
		}
		
		TextView generalFreightTon= (TextView) convertView.findViewById(R.id.order_look_up_freight_car_ton);
		View generalFreightTonDevider = convertView.findViewById(R.id.order_look_up_freight_car_ton_view);
		LinearLayout generalFreightTonLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_freight_car_ton_layout);
		// The ton value is shown as received. Only the exact text "0.0" counts as no value besides
		// the empty string, so another spelling of zero such as "0" still shows the row.
		generalFreightTon.setText((allocation.getRequestFreightTons() == null) ? ("") : allocation.getRequestFreightTons());
		
		if(generalFreightTon.getText().toString().equals("0.0") || generalFreightTon.getText().toString().equals("")){
			generalFreightTonLayout.setVisibility(View.GONE);
			generalFreightTonDevider.setVisibility(View.GONE);
		}
		
		TextView generalFreightItemText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_item);
		LinearLayout generalFreightItemLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_freight_item_layout);
		
			// The item may contain HTML markup, so stripHtml reduces it to plain text. A null or
			// empty item leaves whatever text the layout already holds.
			if(allocation.getItem() != null && !allocation.getItem().equals("")) {
				generalFreightItemText.setText(stripHtml(allocation.getItem()));
			}
			
		TextView generalFreightWeightText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_weight);
		LinearLayout generalFreightWeightLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_freight_weight_layout);
		View generalFreightWeightDevider = convertView.findViewById(R.id.order_look_up_general_freight_weight_view);
		// A null weight becomes "-"; otherwise CommonUtils.addUnit appends " T". The row is then
		// hidden when the text is empty, "-", or exactly "0 T".
		generalFreightWeightText.setText((allocation.getFreightWeight() == null) ? ("-"):CommonUtils.addUnit(allocation.getFreightWeight(), " T"));
		
		if(generalFreightWeightText.getText().toString().equals("") || generalFreightWeightText.getText().toString().equals("0 T") || generalFreightWeightText.getText().toString().equals("-")   ){
			generalFreightWeightLayout.setVisibility(View.GONE);
			generalFreightWeightDevider.setVisibility(View.GONE);
		}

		TextView generalFreightLenghtText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_lenght);
		LinearLayout generalFreightLenghtLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_freight_lenght_layout);
		View generalFreightLenghtDevider = convertView.findViewById(R.id.order_look_up_general_freight_lenght_view);
		// Length follows the same rule as weight, using the unit " m" and the hide value "0 m".
		generalFreightLenghtText.setText((allocation.getFreightLength() == null) ? ("-"):CommonUtils.addUnit( allocation.getFreightLength(), " m"));
		
		if(generalFreightLenghtText.getText().toString().equals("") || generalFreightLenghtText.getText().toString().equals("0 m") || generalFreightLenghtText.getText().toString().equals("-") ){
			generalFreightLenghtLayout.setVisibility(View.GONE);
			generalFreightLenghtDevider.setVisibility(View.GONE);
		}
		
		TextView generalFreightCapaText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_capacity);
		LinearLayout generalFreightCapaLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_freight_capacity_layout);
		View generalFreightCapaDevider = convertView.findViewById(R.id.order_look_up_general_freight_capacity_view);
		// A null volume is passed as 0 so that addFormat_capacity always receives a number. The
		// row is hidden when the formatted text is empty, "-", or exactly "0 CBM".
		generalFreightCapaText.setText( CommonUtils.addFormat_capacity( (allocation.getVolume() == null) ? ( 0 ) : allocation.getVolume()) );
		
		if(generalFreightCapaText.getText().toString().equals("") || generalFreightCapaText.getText().toString().equals("0 CBM") || generalFreightCapaText.getText().toString().equals("-") ){
			generalFreightCapaLayout.setVisibility(View.GONE);
			generalFreightCapaDevider.setVisibility(View.GONE);
		}
		
		TextView generalFreightPriceText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_price);
		
		LinearLayout costDetailLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_freight_cost_detail_layout);
		TextView costDetailCommitionText = (TextView) convertView.findViewById(R.id.order_look_up_freight_cost_detail_commition);
		TextView costDetailsTransportText = (TextView) convertView.findViewById(R.id.order_look_up_freight_cost_detail_transport_cost);
		
		
		TextView generalFreightPayText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_payment);
		LinearLayout generalFreightPayLayout = (LinearLayout) convertView.findViewById(R.id.order_look_up_general_freight_payment_layout);
		View generalFreightPayDevider = convertView.findViewById(R.id.order_look_up_general_freight_payment_view);
		// A null fare type shows "-", which hides the payment row below; otherwise
		// CarriageTypeCodes turns the code into its display name.
		generalFreightPayText.setText(allocation.getTransportationFareType() == null? "-" :CarriageTypeCodes.getName(allocation.getTransportationFareType()));
		
		if(generalFreightPayText.getText().toString().equals("") || generalFreightPayText.getText().toString().equals("-")){
			generalFreightPayLayout.setVisibility(View.GONE);
			generalFreightPayDevider.setVisibility(View.GONE);
		}
			
		TextView generalFreightEtcText = (TextView) convertView.findViewById(R.id.order_look_up_general_freight_etc);
		//토탈페이 처리.
		
		if( allocation.getTransportationFareType() != null && 
				("TT102".equals(allocation.getTransportationFareType()) ||  "TT103".equals(allocation.getTransportationFareType()) ) ){
			
			// For fare types TT102 and TT103, the breakdown is shown and the headline price is
			// commission plus giving money, each null taken as 0. For example, commission 5000 and
			// giving 100000 show addFormat_won(105000), with 5000 and 100000 in the breakdown
			// rows.
			costDetailLayout.setVisibility(View.VISIBLE);
			int commition = allocation.getCommission() == null ? 0 :  allocation.getCommission();
			int giving = allocation.getGivingMoney() == null ? 0 : allocation.getGivingMoney();
			
			generalFreightPriceText.setText(CommonUtils.addFormat_won(giving + commition));
			
			// Breakdown values are plain integer strings, without the won formatting used for the
			// total.
			costDetailCommitionText.setText( allocation.getCommission() == null ? "0" : Integer.toString(allocation.getCommission())  );
			costDetailsTransportText.setText( allocation.getGivingMoney() == null ? "0" : Integer.toString(allocation.getGivingMoney()));
			
		}else{
			
			// Every other fare type, including null, hides the breakdown and shows only the giving
			// money, so any commission is left out of the price.
			costDetailLayout.setVisibility(View.GONE);
			
			generalFreightPriceText.setText( CommonUtils.addFormat_won( (allocation.getGivingMoney() == null) ? (0) : (allocation.getGivingMoney()) )  );
		}
		// A null remark shows "-", but unlike most fields this row is never hidden.
		generalFreightEtcText.setText(allocation.getEtc() == null? "-" : allocation.getEtc());	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.allocation_look_up_general_fragment,container, false);
		// This guard lets the fragment be shown without data; the layout is then returned with its
		// default contents.
		if (allocation != null) {
			fillViews(convertView);
		}
		return convertView;
	}
	
	/**
	 * Only stores the reference. It has to run before onCreateView for the values to appear.
	 */
	public void setOrder(Allocation allocation) {
		this.allocation = allocation;
	}
	
	/**
	 * Html.fromHtml parses tags and entities, and toString drops the styling, leaving only the
	 * visible text.
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}
}

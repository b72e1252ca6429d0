/*
 * Binds each Order to an allocation row showing vehicle number, creation time, addresses, pickup
 * and drop-off icons, a one-line summary, fare type and prices, a status label, and the registrant
 * and driver pictures. onBindViewHolder hands each order to setItemUi, which fills the views and
 * sets icon image levels through resolveDateIconLevel and resolveWayIconLevel. Those methods
 * dispatch on the view id, so one call returns different levels for different icons. Day
 * comparisons use truncateToDay and the device clock, so texts and icons depend on when a row is
 * bound.
 */
package net.talrarel.expresso.ui.order;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.car.data.catalog.AllocationStatusCodes;
import app.car.data.catalog.CarriageTypeCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;

public class OrderAllocationAdapter extends RecyclerView.Adapter<OrderAllocationAdapter.OrderAllocationViewHolder> {
	private Context 				context;
	private ArrayList<Order>		orders;

	public OrderAllocationAdapter(Context context) {
		this.context 		= context;
	}

	/**
	 * Returns a Calendar at midnight of the given date in the default time zone; AM_PM is forced
	 * to AM because HOUR is the 12-hour field, so 15:20 becomes 00:00 rather than 12:00.
	 */
	private Calendar truncateToDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Builds the summary from tonnage, pickup time, drop-off time and item. Example: tons "5T",
	 * pickup today at 0930, drop-off tomorrow at 1400 and item "box" give "5톤/오늘 오전9시 상/내일 오후2시
	 * 하/box". Minutes never appear in the hour shown.
	 */
	private String buildDetailText(Order order) {
		StringBuilder builder = new StringBuilder();

		builder.append((order.getRequestFreightTons() != null && order.getRequestFreightTons().equals("") == false ?
				order.getRequestFreightTons().replace("T", "톤")+"/" : ""));

		Calendar startCalendar 	= Calendar.getInstance();
		Calendar endCalendar	= Calendar.getInstance();
		Calendar today			= Calendar.getInstance();

		//오늘 날짜를 기준으로 (시, 분 초) 0 처리
		today.setTime(new Date(System.currentTimeMillis()));
		today = truncateToDay(today.getTime());
		Log.d("배차리스트", (new com.google.gson.Gson().toJson(builder)));

		// Pickup is shown only when the day is present and not the literal "null" and the time, when
		// not null, has exactly four characters (HHmm); otherwise "상 일시 무/ " is written.
		if(order.getGettingOnArrivalRequestDay() == null || order.getGettingOnArrivalRequestDay().length() == 0 || order.getGettingOnArrivalRequestDay().equals("null") ||
				(order.getGettingOnArrivalRequestTime() != null && order.getGettingOnArrivalRequestTime().length() != 4)) {
			builder.append("상 일시 무/ ");
		} else {
			// A time equal to the literal "null" passes the guard above because it has four
			// characters, and is replaced here by 0000, so the pickup counts as midnight.
			if(order.getGettingOnArrivalRequestTime() == null || order.getGettingOnArrivalRequestTime().length() == 0 || order.getGettingOnArrivalRequestTime().equals("null")) {
				startCalendar.setTime(
						DateUtil.StringToDate("yyyyMMdd HHmm", order.getGettingOnArrivalRequestDay() + " " + "0000"));
			} else {
				startCalendar.setTime(
						DateUtil.StringToDate("yyyyMMdd HHmm", order.getGettingOnArrivalRequestDay() + " " + order.getGettingOnArrivalRequestTime()));
			}

			//이전  -1 오늘 0 내일 1 1일 이상 2


			Long day = (truncateToDay(startCalendar.getTime()).getTime().getTime() - today.getTime().getTime()) / 86400000L;

			// day is the whole-day gap between the truncated pickup date and today: earlier dates
			// get the past label, dates more than one day ahead get the check label, and only
			// today (0) or tomorrow (1) show the day word plus the hour.
			if (day < 0) {
				builder.append("지난 상/ ");
			} else if (1 < day) {
				builder.append("확인/ ");
			} else {
				if (day == 0) {
					builder.append("오늘 ");
				} else if (day == 1) {
					builder.append("내일 ");
				} else {
					builder.append((startCalendar.get(Calendar.MONTH) + 1) + "월"
							+ startCalendar.get(Calendar.DATE) + "일 ");
				}

				// HOUR 0 means twelve o'clock, shown as midnight with AM and noon with PM; any
				// other hour is shown as the AM/PM word plus the hour, so 1430 gives 오후2시.
				if (startCalendar.get(Calendar.HOUR) == 0) {
					builder.append(startCalendar.get(Calendar.AM_PM) == Calendar.AM ? "자정 상/" : "정오 상/");
				} else {
					builder.append(startCalendar.get(Calendar.AM_PM) == Calendar.AM ? "오전" : "오후");
					builder.append(startCalendar.get(Calendar.HOUR) + "시 상/");
				}
			}

		}

		// Drop-off has no four-character time check: an empty or "null" time falls back to 0000,
		// and only a missing day gives the no-date text. Its labels mirror the pickup ones but
		// have no trailing slash.
		if(order.getGettingOffArrivalRequestDay() == null || order.getGettingOffArrivalRequestDay().length() == 0 || order.getGettingOffArrivalRequestDay().equals("null")) {
			builder.append("하 일시 무 ");
		} else {
			if(order.getGettingOffArrivalRequestTime() == null || order.getGettingOffArrivalRequestTime().length() == 0 || order.getGettingOffArrivalRequestTime().equals("null")) {
				endCalendar.setTime(
						DateUtil.StringToDate("yyyyMMdd HHmm", order.getGettingOffArrivalRequestDay() + " " + "0000"));
			} else {
				endCalendar.setTime(
						DateUtil.StringToDate("yyyyMMdd HHmm", order.getGettingOffArrivalRequestDay() + " " + order.getGettingOffArrivalRequestTime()));
			}

			Long day = (truncateToDay(endCalendar.getTime()).getTime().getTime() - today.getTime().getTime()) / 86400000L;

			if(day < 0) {
				builder.append("지난 하 ");
			} else if(1 < day) {
				builder.append("확인 ");
			} else {
				if(day == 0) {
					builder.append("오늘 ");
				} else if (day == 1) {
					builder.append("내일 ");
				} else {
					builder.append((endCalendar.get(Calendar.MONTH)+1) + "월" + endCalendar.get(Calendar.DATE) +"일 ");
				}

				if(endCalendar.get(Calendar.HOUR) == 0) {
					builder.append(endCalendar.get(Calendar.AM_PM) == Calendar.AM ? "자정 하" : "정오 하");
				} else {
					builder.append(endCalendar.get(Calendar.AM_PM) == Calendar.AM ? "오전" : "오후");
					builder.append(endCalendar.get(Calendar.HOUR) + "시 하");
				}
			}
		}

		// The item name is appended after a slash only when present.
		if(order.getItem() != null) {
			builder.append("/");
			builder.append(order.getItem());
		}

		return builder.toString();
	}


	// 운송료 종류
	private String getFareTypeName(String key) {
		// A null fare type is shown as the receipt label; any other key is turned into a name by
		// CarriageTypeCodes.
		if(key == null) return "인수증";
		return CarriageTypeCodes.getName(key);
	}

	//아이콘 처리 ..
	private int resolveWayIconLevel(View view, String content) {
		// Returns the image level for an icon, chosen by which view it is; an unmatched view id
		// gives 0.
		int resId = 0;

		switch (view.getId()) {
			// Pickup and drop-off method codes ET101 to ET105 map to levels 2 to 6. Null is
			// treated as ET106, and ET106 or any other code yields 1.
			case R.id.order_manage_allocation_getting_on_way :
			case R.id.order_manage_allocation_getting_off_way : resId = 1;
				if(content == null) content = "ET106";    // 기본으로 ET106 설정
				if(content.equals("ET101")) resId = 2;
				else if(content.equals("ET102")) resId = 3;
				else if(content.equals("ET103")) resId = 4;
				else if(content.equals("ET104")) resId = 5;
				else if(content.equals("ET105")) resId = 6;
				else resId = 1;
				break;
			// A Y or y flag gives level 2 and anything else 1; the flag is compared with no null
			// default, so a non-null value is expected here.
			case R.id.order_manage_allocation_load_type :
				if(!content.equals("Y") && !content.equals("y")) resId = 1;
				else resId = 2;
				break;
			// content is "yyyyMMdd HHmm", and the level comes from the day gap to today: past 1,
			// today 2, tomorrow 3, a Monday within seven days 4, otherwise 5. Example: on a
			// Wednesday, a drop-off next Monday is five days away and gets 4, and the Tuesday
			// after gets 5.
			case R.id.order_manage_allocation_getting_off_when : {
				resId = 2;

				// 오늘 날짜를 기준으로 (시, 분 초) 0 처리
				// 받아온 날짜를 기준으로 (시, 분 초) 0 처리

				Calendar startCalendar = truncateToDay(DateUtil.StringToDate("yyyyMMdd HHmm", content));
				Calendar today			= truncateToDay(new Date(System.currentTimeMillis()));

				Long day = (startCalendar.getTime().getTime()- today.getTime().getTime()) / 86400000L;

				if(day < 0) resId = 1;
				else if(day == 0) resId = 2;
				else if(day == 1) resId = 3;
				else if(day <= 7 && startCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) resId = 4;
				else resId = 5;

				break;
			}
			// Pickup checks minutes first: a past time gives 1 and anything within the next hour
			// gives 2. Beyond that the day gap decides: today 3, tomorrow 4, later 5. Example: at
			// 23:30, a pickup at 01:00 is 90 minutes away but falls on the next day, so it gets 4.
			case R.id.order_manage_allocation_getting_on_when : {
				resId = 2;
				Date startDate	= DateUtil.StringToDate("yyyyMMdd HHmm", content);
				Date nowDate	= new Date(System.currentTimeMillis());

				//m 단위
				Long  time = (startDate.getTime() - nowDate.getTime()) / 60000L;

				if(time < 0) resId = 1;

				else if(time < 60) resId = 2;
				else  {
					Date startDate2 = truncateToDay(startDate).getTime();    // 날짜는 시간을 0 처리
					Date now		= truncateToDay(nowDate).getTime();

 					Long datetime = (startDate2.getTime() - now.getTime()) / 86400000L ;

					if(datetime == 0) resId = 3;
					else if(datetime == 1) resId = 4;
					else if(1 < datetime) resId = 5;
					else resId = 0;
				}
			}
		}

		return resId;
	}

	/**
	 * Returns 0 unless both day and time are non-empty and not the literal "null"; otherwise joins
	 * them as "date time" and lets resolveWayIconLevel choose the level for this view's id.
	 */
	private int resolveDateIconLevel(View view, String date, String time) {
		String source = "";
		int resId = 0;    // 값이 없으면 0
		if(date != null && time != null && date.length() != 0 && time.length() != 0 && !date.equals("null") && !time.equals("null")) {
			source = date + " " + time;
		} else return resId;

		resId = resolveWayIconLevel(view, source);
		return resId;
	}

	//운송요금종류
	private int resolveFareTypeVisibility(String type) {
		// Null and TT101 hide the price breakdown with INVISIBLE, which keeps its space in the
		// layout; any other type shows it.
		if(type == null) return View.INVISIBLE;
		if(type.equals("TT101"))
			return View.INVISIBLE;
		else
			return View.VISIBLE;
	}

	//총거래 금액 계산
	private int calculateTotalMoney(String type, Integer commission, Integer price) {
		// Null and TT101 give the price alone; other types add the commission, so 10000 plus
		// 200000 gives 210000. The Integers are unboxed, so price must be non-null, and so must
		// commission for the other types.
		if(type == null) return price;
		if(type.equals("TT101")) {
			return price;
		} else {
			return commission+price;
		}
	}


	@Override
	public int getItemCount() {
		// orders stays null until setOrders is called, and that state counts as an empty list.
		return orders == null ? 0 : orders.size();
	}

	/**
	 * Clears the list held by reference, which also clears the list passed to setOrders; the
	 * RecyclerView is not notified here.
	 */
	public void removeDataList() {
		if(orders != null)
			orders.clear();
	}

	public class OrderAllocationViewHolder extends RecyclerView.ViewHolder {

		LinearLayout itemLayout;

		TextView carNoText;
		TextView createTimeText;
		TextView stateButton;

		ImageView registerUserProfile;
		TextView  registerUserName;

		ImageView getUserProfile;
		TextView  getUserName;

		TextView  gettingOnPlaceText;
		TextView  gettingOffPlaceText;

		ImageView gettingOnWhenIcon;
		ImageView gettingOnWayIcon;
		ImageView gettingOffWhenIcon;
		ImageView gettingOffWayIcon;

		TextView  detailText;
		ImageView loadTypeIcon;

		TextView fareTypeText;
		LinearLayout priceDetailLayout;
		TextView commissionMoneyText;
		TextView givingMoneyText;
		TextView totalMoneyText;

		public OrderAllocationViewHolder(View itemView) {
			super(itemView);

			itemLayout 			= itemView.findViewById(R.id.order_manage_allocation_item_layout);

			carNoText			= itemView.findViewById(R.id.order_manage_allocation_car);
			createTimeText		= itemView.findViewById(R.id.order_manage_allocation_createtime);
			stateButton			= itemView.findViewById(R.id.order_manage_allocation_state_btn);

			registerUserProfile	= itemView.findViewById(R.id.order_manage_register_user_profile);
			registerUserName	= itemView.findViewById(R.id.order_manage_register_user_name);

			getUserProfile		= itemView.findViewById(R.id.order_manage_get_user_profile);
			getUserName			= itemView.findViewById(R.id.order_manage_get_user_name);

			gettingOnPlaceText 	= itemView.findViewById(R.id.order_manage_allocation_getting_on_place);
			gettingOffPlaceText = itemView.findViewById(R.id.order_manage_allocation_getting_off_place);

			gettingOnWhenIcon	= itemView.findViewById(R.id.order_manage_allocation_getting_on_when);
			gettingOnWayIcon	= itemView.findViewById(R.id.order_manage_allocation_getting_on_way);

			gettingOffWhenIcon	= itemView.findViewById(R.id.order_manage_allocation_getting_off_when);
			gettingOffWayIcon	= itemView.findViewById(R.id.order_manage_allocation_getting_off_way);

			detailText			= itemView.findViewById(R.id.order_manage_allocation_detail_data);
			loadTypeIcon		= itemView.findViewById(R.id.order_manage_allocation_load_type);

			fareTypeText		= itemView.findViewById(R.id.order_manage_allocation_fare_type);
			priceDetailLayout	= itemView.findViewById(R.id.order_manage_allocation_price_detail);
			commissionMoneyText	= itemView.findViewById(R.id.order_manage_allocation_commition_money);
			givingMoneyText		= itemView.findViewById(R.id.order_manage_allocation_giving_money);
			totalMoneyText		= itemView.findViewById(R.id.order_manage_allocation_total_money);
		}
	}

	public void setItemUi(final OrderAllocationViewHolder holder, final Order order) {

		//주문 라인 이벤트
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			// The click casts context to OrderManageActivity, so the adapter must be built with
			// that activity, and it passes this row's order to the lookup screen.
			@Override
			public void onClick(View v) {
				((OrderManageActivity)context).startActivitySingleClear(context, OrderLookUpActivity.class, "ORDER_LOOK_UP", order);
			}
		});

		holder.carNoText.setText(order.getCarNo() == null ? "" : order.getCarNo());
		holder.createTimeText.setText(order.getCreateDate());
		holder.gettingOnPlaceText.setText(order.getGettingOnPlaceAddress());
		holder.gettingOffPlaceText.setText(order.getGettingOffPlaceAddress());

		holder.gettingOnWhenIcon.setImageLevel(resolveDateIconLevel(holder.gettingOnWhenIcon, order.getGettingOnArrivalRequestDay(), order.getGettingOnArrivalRequestTime()));
		holder.gettingOffWhenIcon.setImageLevel(resolveDateIconLevel(holder.gettingOffWhenIcon, order.getGettingOffArrivalRequestDay(), order.getGettingOffArrivalRequestTime()));

		holder.gettingOnWayIcon.setImageLevel(resolveWayIconLevel(holder.gettingOnWayIcon, order.getGettingOnWay()));
		holder.gettingOffWayIcon.setImageLevel(resolveWayIconLevel(holder.gettingOffWayIcon, order.getGettingOffWay()));

		holder.loadTypeIcon.setImageLevel(resolveWayIconLevel(holder.loadTypeIcon, order.getMixedLoadingYn()));
		holder.detailText.setText(buildDetailText(order));

		holder.fareTypeText.setText(getFareTypeName(order.getTransportationFareType()));
		holder.priceDetailLayout.setVisibility(resolveFareTypeVisibility(order.getTransportationFareType()));
		holder.commissionMoneyText.setText(CommonUtils.changepPriceFormat(1, order.getCommission()));
		holder.givingMoneyText.setText(CommonUtils.changepPriceFormat(1, order.getGivingMoney()));
		holder.totalMoneyText.setText(CommonUtils.changepPriceFormat(2, calculateTotalMoney(order.getTransportationFareType(),order.getCommission(), order.getGivingMoney())));

		// A null or empty status hides the label but keeps its space; any other code is shown by
		// name from AllocationStatusCodes.
		if(order.getAllocationStatusType() == null || order.getAllocationStatusType().equals("")) {
			holder.stateButton.setVisibility(View.INVISIBLE);
		} else {
			holder.stateButton.setVisibility(View.VISIBLE);
			holder.stateButton.setText(AllocationStatusCodes.getName(order.getAllocationStatusType()));
		}

		// 등록 회원 프로파일 처리
		String registerUserPath = ImageUtil.getProfilePath(order.getProfile());
		// Glide is bound to the application context, so this load does not follow the activity
		// lifecycle. DATA caching keeps the fetched source on disk, and a failed load shows the
		// default picture.
		Glide.with(context.getApplicationContext())
				.load(registerUserPath)
				.transition(DrawableTransitionOptions.withCrossFade())
				.apply(RequestOptions
						.centerCropTransform()
						.error(R.drawable.transport_profile_default)
						.diskCacheStrategy(DiskCacheStrategy.DATA)
						.circleCrop()
				).into(holder.registerUserProfile);

		// 등록 회원 이름 처리
		holder.registerUserName.setText(order.getAccId());

		String orderStateType = order.getAllocationStatusType();

		// The driver slot follows the allocation status: no status or an unlisted code hides the
		// picture and shows the order-registered text. AL101 and AL104 show an X mark, AL102 a
		// question mark, and the other listed codes load the driver's picture. Each of those cases
		// labels the slot with the driver's account id.
		if(orderStateType == null) {
			holder.getUserProfile.setVisibility(View.GONE);
			holder.getUserName.setText("주문등록상태");
		} else {
			holder.getUserProfile.setVisibility(View.VISIBLE);

			switch (orderStateType) {
				case "AL101" :
				case "AL104" : {

					holder.getUserProfile.setImageResource(R.drawable.transport_profile_x_mark);
					holder.getUserName.setText(order.getDriverAccId());
					break;
				}
				case "AL102" : {
					holder.getUserProfile.setImageResource(R.drawable.transport_profile_question_mark);
					holder.getUserName.setText(order.getDriverAccId());
					break;
				}

				case "AL103" :
				case "AL105" :
				case "AL106" :
				case "AL107" :
				case "AL108" :
				case "AL113" :
				case "AL114" :
				case "AL115" : {

					// 기사 프로파일 처리
					String driverPath = ImageUtil.getProfilePath(order.getDriverProfile());
					Glide.with(context.getApplicationContext())
							.load(driverPath)
							.transition(DrawableTransitionOptions.withCrossFade())
							.apply(RequestOptions
									.centerCropTransform()
									.error(R.drawable.transport_profile_default)
									.diskCacheStrategy(DiskCacheStrategy.DATA)
									.circleCrop()
							).into(holder.getUserProfile);

					// 기사 이름 처리
					holder.getUserName.setText(order.getDriverAccId());
					break;
				}
				default : {
					holder.getUserProfile.setVisibility(View.GONE);
					holder.getUserName.setText("주문등록상태");
					break;
				}
			}
		}
	}

	/**
	 * Stores the given list itself rather than a copy; the RecyclerView is not notified here.
	 */
	public void setOrders(ArrayList<Order> orders) {
		this.orders = orders;
	}

	@Override
	public void onBindViewHolder(OrderAllocationViewHolder holder, int position) {
		setItemUi(holder, orders.get(position));
	}

	@Override
	public OrderAllocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_manage_rv_alc_item, parent, false);
		return new OrderAllocationViewHolder(view);

	}
}

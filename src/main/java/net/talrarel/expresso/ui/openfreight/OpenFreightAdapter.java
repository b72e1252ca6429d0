/*
 * Displays open freight allocations in a RecyclerView, one row per Allocation in an internal list
 * that callers fill and clear. onCreateViewHolder inflates a row and its holder caches the child
 * views once. onBindViewHolder passes the row's Allocation to bindItem, which fills the texts,
 * picks drawable levels through getImageLevel, loads the shipper's profile picture with Glide and
 * wires the click handlers. Tapping a row opens the lookup activity through MainActivity, and the
 * status label forwards clicks to the AcceptDialogListener only for status AL101. Changing the
 * list does not notify the RecyclerView, so refreshing is left to the caller.
 */
package net.talrarel.expresso.ui.openfreight;

import android.content.Context;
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

import app.car.data.CarData;
import app.car.data.catalog.AllocationStatusCodes;
import app.car.data.catalog.CarriageTypeCodes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.DateUtil;

/**
 * Rows appear in the order they were added. The Context given to the constructor must be a
 * MainActivity, because row clicks cast it to one.
 */
public class OpenFreightAdapter extends RecyclerView.Adapter<OpenFreightAdapter.OpenFreightViewHolder> {

    /**
     * Receives accept requests from the status label of AL101 rows. While it is null, those clicks
     * do nothing.
     */
    private AcceptDialogListener itemClickListener;
    /**
     * Backs every adapter position: getItemCount, onBindViewHolder and getItem all read it
     * directly.
     */
    private ArrayList<Allocation> openFreightList;
    /**
     * Used both to start activities through the MainActivity cast and to obtain the application
     * context for Glide.
     */
    private Context context;

    public  OpenFreightAdapter(Context context){
        this.context  =context;
        openFreightList = new ArrayList<>();
    }

    /**
     * Inner (non-static) holder that keeps references to every view a row needs, so that binding
     * does no further view lookups.
     */
    public class OpenFreightViewHolder extends RecyclerView.ViewHolder{

        LinearLayout itemLayout;
        TextView carView;
        TextView createTimeView;
        TextView stateButton;
        ImageView giveUserProfile;
        TextView giveUserName;
        ImageView getUserProfile;
        TextView getUserName;
        TextView gettingOnPlace;
        TextView gettingOffPlace;
        ImageView gettingOnWhen;
        ImageView gettingOnWay;
        ImageView gettingOffWhen;
        ImageView gettingOffWay;
        TextView detailData;
        ImageView loadTypeIcon;
        TextView fareType;
        LinearLayout priceDetailLayout;
        TextView commissionText;
        TextView givingMoneyText;
        TextView totalMoneyText;


        /**
         * Each id must exist in the transport_manage_rv_alc_item layout. Otherwise the field stays
         * null and bindItem fails when it uses that field.
         */
        public OpenFreightViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.transport_manage_allocation_item_layout);
            carView = (TextView)itemView.findViewById(R.id.transport_manage_allocation_car);
            createTimeView = (TextView)itemView.findViewById(R.id.transport_manage_allocation_createtime);
            stateButton = (TextView)itemView.findViewById(R.id.transport_manage_allocation_state_btn);
            giveUserProfile = (ImageView)itemView.findViewById(R.id.transport_manage_allocation_give_user_profile);
            giveUserName = (TextView)itemView.findViewById(R.id.transport_manager_allocation_give_user_name);
            getUserProfile = (ImageView)itemView.findViewById(R.id.transport_manage_allocation_get_user_profile);
            getUserName = (TextView)itemView.findViewById(R.id.transport_manager_allocation_get_user_name);
            gettingOnPlace = (TextView)itemView.findViewById(R.id.transport_manage_allocation_getting_on_place);
            gettingOffPlace = (TextView)itemView.findViewById(R.id.transport_manage_allocation_getting_off_place);
            gettingOnWhen = (ImageView)itemView.findViewById(R.id.transport_manage_allocation_getting_on_when);
            gettingOnWay = (ImageView)itemView.findViewById(R.id.transport_manage_allocation_getting_on_way);
            gettingOffWhen = (ImageView)itemView.findViewById(R.id.transport_manage_allocation_getting_off_when);
            gettingOffWay = (ImageView)itemView.findViewById(R.id.transport_manage_allocation_getting_off_way);
            detailData = (TextView)itemView.findViewById(R.id.transport_manage_allocation_detail_data);
            loadTypeIcon = (ImageView)itemView.findViewById(R.id.transport_manage_allocation_load_type);
            fareType = (TextView)itemView.findViewById(R.id.transport_manage_allocation_fare_type);
            priceDetailLayout = (LinearLayout)itemView.findViewById(R.id.transport_manage_allocation_price_detail);
            commissionText = (TextView) itemView.findViewById(R.id.transport_manage_allocation_commition_money);
            givingMoneyText = (TextView) itemView.findViewById(R.id.transport_manage_allocation_giving_money);
            totalMoneyText = (TextView) itemView.findViewById(R.id.transport_manage_allocation_total_money);

        }

    }

    /**
     * Sets every view on each call, including click listeners. A recycled holder therefore carries
     * nothing over from the allocation it showed before.
     */
    private void bindItem(final OpenFreightViewHolder holder, final Allocation allocation){

        // The listener captures this row's allocation and passes its id to the lookup activity
        // under the "OPEN_FERIGHT_LOOK_UP" key.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //적재요청 상세조회 액티비티로 이동
                ((MainActivity)context).startActivitySingleClear(context, OpenFreightLookUpActivity.class, "OPEN_FERIGHT_LOOK_UP", allocation.getAllocationId());
            }
        });

        //차량종류 / 적재량 텍스트
        holder.carView.setText(formatCarText(allocation.getRequestCarType(), allocation.getRequestFreightTons()));

        //생성일시 텍스트
        holder.createTimeView.setText(DateUtil.changeDateFormatlongToString("yy/MM/dd HH:mm",allocation.getCreateDate()));

        //상차지 / 하차지 주소
        holder.gettingOnPlace.setText(allocation.getGettingOnAddress());
        holder.gettingOffPlace.setText(allocation.getGettingOffAddress());

        //시간 이미지
        holder.gettingOnWhen.setImageLevel(getArrivalImageLevel(holder.gettingOnWhen, allocation.getGettingOnArrivalRequestDay(), allocation.getGettingOnArrivalRequestTime()));
        holder.gettingOffWhen.setImageLevel(getArrivalImageLevel(holder.gettingOffWhen, allocation.getGettingOffArrivalRequestDay(), allocation.getGettingOffArrivalRequestTime()));

        //상차 하차 운송 수단 이미지
        holder.gettingOnWay.setImageLevel(getImageLevel(holder.gettingOnWay, allocation.getGettingOnWay()));
        holder.gettingOffWay.setImageLevel(getImageLevel(holder.gettingOffWay, allocation.getGettingOffWay()));

        //혼적 여부 아이콘
        holder.loadTypeIcon.setImageLevel(getImageLevel(holder.loadTypeIcon, allocation.getMixedLoadingYn()));

        //상차 하차 날짜 시간 설명
        holder.detailData.setText(buildDetailText(allocation));

        //운임 지불 유형
        holder.fareType.setText(getFareTypeName(allocation.getTransportationFareType()));

        //TT101 이거나 값이 없으면 안보임
        holder.priceDetailLayout.setVisibility(getFareVisibility(allocation.getTransportationFareType()));

        //수수료 / 지급금액 / 합계
        holder.commissionText.setText(CommonUtils.changepPriceFormat(1,allocation.getCommission().intValue()));
        holder.givingMoneyText.setText(CommonUtils.changepPriceFormat(1,allocation.getGivingMoney().intValue()));
        holder.totalMoneyText.setText(CommonUtils.changepPriceFormat(2,allocation.getCommission().intValue() + allocation.getGivingMoney().intValue()));

        ///스테이트 버튼
        holder.stateButton.setText(AllocationStatusCodes.getName(allocation.getAllocationStatusType()));
        // Both branches assign a listener. A holder reused from an AL101 row would otherwise keep
        // opening the accept dialog for a different status.
        switch (allocation.getAllocationStatusType()) {
            case "AL101":
                //AL101 상태에서만 수락 다이얼로그 표시
                holder.stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null){
                            itemClickListener.showDialogForAccept(allocation);
                        }
                    }
                });
                break;
            case "AL102":
            case "AL103":
            case "AL104":
            case "AL105":
            case "AL106":
            case "AL107":
            case "AL108":
            case "AL113":
            default:
                holder.stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //아무것도 안함.
                    }
                });
                break;
        }

        /**
         * 상차자 프로파일.
         * **/
        RequestOptions requestOptions = new RequestOptions()
                .centerCropTransform()
                .error(R.drawable.transport_profile_default)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .circleCrop();

        // The request is bound to the application context, not the activity. The URL is the server
        // upload path plus the profile value. A failed load shows transport_profile_default, and
        // disk caching stores the fetched source data.
        Glide.with(context.getApplicationContext())
                .load(net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/") +allocation.getOrderTableProfile())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(holder.giveUserProfile);

        holder.giveUserName.setText(allocation.getOrderTableName());

        /**
         *  배차자 프로파일.
         * **/
        switch (allocation.getAllocationStatusType()) {
            case "AL101":
                holder.getUserProfile.setImageResource(R.drawable.transport_profile_question_mark);
                holder.getUserName.setText("미지정");
                break;
            case "AL102":
            case "AL103":
            case "AL104":
            case "AL105":
            case "AL106":
            case "AL107":
            case "AL108":
            case "AL113":
            default:
                holder.getUserProfile.setImageResource(R.drawable.transport_profile_default);
                holder.getUserName.setText("미지정");
                break;
        }
    }
    /**
     * Builds a one-line summary from the requested tonnage and the pickup and drop-off request
     * days. Each day is compared with the start of today in whole days, and the hour is written in
     * 12-hour form with an AM/PM word.
     */
    private String buildDetailText(Allocation allocation){
        StringBuilder resultStr = new StringBuilder();

        // Tonnage is rewritten with the Korean unit, so "5T" becomes "5톤/". Null or empty tonnage
        // adds nothing.
        if(allocation.getRequestFreightTons() != null && !allocation.getRequestFreightTons().equals("")){
            resultStr.append(allocation.getRequestFreightTons().replace("T","톤")+"/");
        }

        Calendar gettingOnCal = Calendar.getInstance();
        Calendar gettingOffCal = Calendar.getInstance();

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date(System.currentTimeMillis()));
        // Truncating now to midnight makes the day difference below count calendar days rather
        // than 24-hour spans from the current time.
        Calendar calNow = toStartOfDay(nowCal.getTime());

        if(allocation.getGettingOnArrivalRequestDay() != null && !allocation.getGettingOnArrivalRequestDay().equals("") && !allocation.getGettingOnArrivalRequestDay().equals("null")
        ){
            if(allocation.getGettingOnArrivalRequestTime() == null || allocation.getGettingOnArrivalRequestTime().length() == 0 || allocation.getGettingOnArrivalRequestTime().equals("null")){
                // When the request time is missing, empty or the text "null", midnight is assumed.
                // Day "D" becomes "D 0000" for the yyyyMMdd HHmm pattern.
                gettingOnCal.setTime(DateUtil.StringToDate("yyyyMMdd HHmm",allocation.getGettingOnArrivalRequestDay()+ " 0000"));
            }else {
                gettingOnCal.setTime(DateUtil.StringToDate("yyyyMMdd HHmm",allocation.getGettingOnArrivalRequestDay()+ " " + allocation.getGettingOnArrivalRequestTime()));
            }

            Calendar arival = toStartOfDay(gettingOnCal.getTime());
            // Both sides are at midnight, so the millisecond gap divided by one day gives whole
            // days: 0 is today, 1 is tomorrow, 2 or more is later.
            Long diff = (arival.getTime().getTime()-calNow.getTime().getTime())/(1000 * 60 * 60 * 24);

            // Past days and days more than one ahead get a short label with no time. Only today
            // and tomorrow reach the hour formatting.
            if(diff < 0){
                resultStr.append("지난 상/ ");
            }else if(1 < diff){
                resultStr.append("확인/ ");
            }else {
                if (diff == 0) {
                    resultStr.append("오늘 ");
                }else if(diff == 1){
                    resultStr.append("내일 ");
                }else {
                    resultStr.append(gettingOnCal.get(Calendar.MONTH) + 1 + "월" + gettingOffCal.get(Calendar.DATE) + "일 ");
                }

                // Calendar.HOUR runs 0 to 11. Hour 0 is midnight in AM and noon in PM, so a time
                // of 1430 gives HOUR 2 in PM and appends "오후2시 상/".
                if (gettingOnCal.get(Calendar.HOUR) == 0) {
                    if (gettingOnCal.get(Calendar.AM_PM) == Calendar.AM) {
                        resultStr.append("자정 상/");
                    } else {
                        resultStr.append("정오 상/");
                    }
                } else {
                    if (gettingOnCal.get(Calendar.AM_PM) == Calendar.AM) {
                        resultStr.append("오전");
                    } else {
                        resultStr.append("오후");
                    }
                    resultStr.append(gettingOnCal.get(Calendar.HOUR)+"시 상/");
                }
            }
        }else{
            // A missing, empty or "null" pickup day produces the fixed no-date text, and the
            // drop-off part still follows.
            resultStr.append("상 일시 무/ ");
        }

        // Mirrors the pickup logic for the drop-off day, but its labels carry no trailing slash
        // because this part ends the string.
        if(allocation.getGettingOffArrivalRequestDay() != null && !allocation.getGettingOffArrivalRequestDay().equals("") && !allocation.getGettingOffArrivalRequestDay().equals("null")){

            if(allocation.getGettingOffArrivalRequestTime() == null || allocation.getGettingOffArrivalRequestTime().length() == 0 || allocation.getGettingOffArrivalRequestTime().equals("null")){
                gettingOffCal.setTime(DateUtil.StringToDate("yyyyMMdd HHmm",allocation.getGettingOffArrivalRequestDay()+ " 0000"));
            }else {
                gettingOffCal.setTime(DateUtil.StringToDate("yyyyMMdd HHmm",allocation.getGettingOffArrivalRequestDay()+ " " + allocation.getGettingOffArrivalRequestTime()));
            }
            Calendar giveing = toStartOfDay(gettingOffCal.getTime());
            Long diff = (giveing.getTime().getTime()-calNow.getTime().getTime())/(1000 * 60 * 60 * 24);

            if(diff < 0){
                resultStr.append("지난 하 ");
            }else if(1 < diff){
                resultStr.append("확인 ");
            }else {
                if (diff == 0) {
                    resultStr.append("오늘 ");
                }else if(diff == 1){
                    resultStr.append("내일 ");
                }else {
                    resultStr.append(gettingOffCal.get(Calendar.MONTH) + 1 + "월" + gettingOffCal.get(Calendar.DATE) + "일 ");
                }

                if (gettingOffCal.get(Calendar.HOUR) == 0) {
                    if (gettingOffCal.get(Calendar.AM_PM) == Calendar.AM) {
                        resultStr.append("자정 하");
                    } else {
                        resultStr.append("정오 하");
                    }
                } else {
                    if (gettingOffCal.get(Calendar.AM_PM) == Calendar.AM) {
                        resultStr.append("오전");
                    } else {
                        resultStr.append("오후");
                    }
                    resultStr.append(gettingOffCal.get(Calendar.HOUR)+"시 하");
                }
            }
        }else{
            resultStr.append("하 일시 무 ");
        }

        return resultStr.toString();
    }


    /**
     * Maps a code to a drawable level, choosing the mapping by which view is passed in. For the
     * two "when" views the code is a "yyyyMMdd HHmm" string, not a code value.
     */
    private int getImageLevel(View v,String code){
        switch(v.getId()) {
            //운송 수단 이미지.
            case R.id.transport_manage_allocation_getting_on_way:
            case R.id.transport_manage_allocation_getting_off_way:
                // A null transport code is treated as ET106, which gives level 1, the same as any
                // unknown code. ET101 to ET105 map to levels 2 to 6.
                if(code == null){
                    code = "ET106";
                }
                switch (code){
                    case "ET101":
                        return 2;
                    case "ET102" :
                        return 3;
                    case "ET103":
                        return 4;
                    case "ET104":
                        return 5;
                    case "ET105":
                        return 6;
                    case "ET106":
                    default:
                        return 1;
                }

            //상차 일시 이미지
            case R.id.transport_manage_allocation_getting_on_when:{
                // Compares the pickup request with now in minutes first: level 1 if it is past,
                // level 2 if it is less than 60 minutes away. Only after that does it compare
                // calendar days.
                Date setDate = DateUtil.StringToDate("yyyyMMdd HHmm", code);
                Date nowDate = new Date(System.currentTimeMillis());
                Long diffMin = (setDate.getTime() - nowDate.getTime()) / (1000 * 60);
                // The first if returns, so the next if behaves as an else-if even though it is
                // written without else.
                if(diffMin < 0){
                    //이미 해당 날짜가 지난 경우
                    return 1;
                }if(diffMin < 60){
                    //한시간 이내
                    return 2;
                }else{
                    //여기부터는 날짜를 비교
                    Date setTime = toStartOfDay(setDate).getTime();
                    Date now = toStartOfDay(nowDate).getTime();

                    // Reached only when the request is at least an hour ahead. Today gives 3,
                    // tomorrow 4 and later days 5.
                    Long diffDay = (setTime.getTime() - now.getTime()) / (1000 * 60 * 60 * 24);
                    if(diffDay == 0){
                        //오늘
                        return 3;
                    }else if(diffDay == 1){
                        //내일
                        return 4;
                    }else if(1 < diffDay){
                        //그 이상
                        return 5;
                    }
                }
                // Returned only if the day difference matches none of the branches above, for
                // example a negative value.
                return 0;
            }

            //하차 일시 이미지
            case R.id.transport_manage_allocation_getting_off_when:{
                // Drop-off levels use calendar days only, with no minute check: past gives 1,
                // today 2, tomorrow 3.
                Calendar calender = toStartOfDay(DateUtil.StringToDate("yyyyMMdd HHmm", code));
                Calendar today = toStartOfDay(new Date(System.currentTimeMillis()));

                Long diff = (calender.getTime().getTime() - today.getTime().getTime()) / (1000 * 60 * 60 * 24);

                if(diff < 0){
                    return 1;
                    //지난날
                }else if (diff == 0){
                    return 2;
                    //오늘
                }else if(diff == 1){
                    return 3;
                    //내일
                }else{
                    //이번주 월욜인지 계산
                    if(7 < diff || calender.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
                        //다음주  or 월욜 아닌 날.
                        return 5;
                    }else{
                        return 4;
                    }
                }

            }
            //혼적 여부
            case R.id.transport_manage_allocation_load_type:{
                // Only "Y" or "y" marks mixed loading, giving level 2. Any other non-null value
                // gives 1.
                if(code.equals("Y") || code.equals("y")){
                    return 2;
                }else{
                    return 1;
                }
            }
            // Views with other ids get level 0.
            default:
                return 0;
        }
    }

    /**
     * Returns level 0 when either part is null, empty or the text "null". Otherwise it joins day
     * and time with a space into the pattern that getImageLevel parses.
     */
    private int getArrivalImageLevel(View v,String day, String time){

        if(day == null || time == null || day.equals("") || time.equals("") || day.equals("null") || time.equals("null") )
            return 0;

        return getImageLevel(v,day +" "+time);
    }

    /**
     * Returns an empty string when the car type is absent, so the tonnage is ignored too.
     * Otherwise it gives the car name, a space, and the tonnage with T replaced by 톤. The space is
     * kept even without tonnage.
     */
    private String formatCarText(String type, String ton){
        String outPutStr = "";

        if(type == null || type.equals("")){
            return outPutStr;
        }else{
            StringBuilder  builder= new StringBuilder();
            builder.append(CarData.getName(type));
            builder.append(" ");
            if(ton != null && !ton.equals("")){
                builder.append(ton.replace("T","톤"));
                return builder.toString();
            }else{
                return  builder.toString();
            }
        }
    }

    /**
     * Returns a new Calendar at 00:00:00.000 of the given date in the default time zone. AM is set
     * before HOUR 0 so that an afternoon time does not become noon.
     */
    private Calendar toStartOfDay(Date now) {
       Calendar cal = Calendar.getInstance();
       cal.setTime(now);
       cal.set(Calendar.AM_PM,Calendar.AM);
       cal.set(Calendar.HOUR, 0);
       cal.set(Calendar.MINUTE, 0);
       cal.set(Calendar.SECOND, 0);
       cal.set(Calendar.MILLISECOND, 0);
       return cal;
    }

    /**
     * A null fare type falls back to the fixed "인수증" label. Any other value is resolved through
     * CarriageTypeCodes.
     */
    private String getFareTypeName(String type){

        if(type == null){
            return  "인수증";
        }else{
            return CarriageTypeCodes.getName(type);
        }
    }


    /**
     * Null or TT101 hides the price breakdown but uses INVISIBLE, so the row keeps its height.
     * Every other type shows it.
     */
    private int getFareVisibility(String type){
        if(type == null){
            return View.INVISIBLE;
        }else{
            if(type.equals("TT101")){
                return View.INVISIBLE;
            }else{
                return View.VISIBLE;
            }
        }
    }

    @Override
    public OpenFreightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_manage_rv_alc_item,parent,false);
        return new OpenFreightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpenFreightViewHolder holder, int position) {
        // Position must be within openFreightList, so the list and getItemCount must not change
        // between a notify call and binding.
        bindItem(holder, openFreightList.get(position));
    }

    @Override
    public int getItemCount() {
        return openFreightList.size();
    }

    /**
     * Appends in the given order, and duplicates are kept. No notify call is made, so the
     * RecyclerView shows the new rows only once the caller notifies it.
     */
    public void addOpenFreightList(ArrayList<Allocation> addList) {
        for (Allocation alocation : addList) {
            openFreightList.add(alocation);
        }
    }

    /**
     * Empties the list without notifying. A view already on screen keeps showing its old rows
     * until a notify call.
     */
    public void removeOpenFreightList(){
        openFreightList.clear();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public Allocation getItem(int position) {

        return openFreightList.get(position);
    }

    /**
     * Passing null turns the status-label clicks into no-ops. The new listener applies to clicks
     * on rows already bound, because each click reads the field when it happens.
     */
    public void setItemClickListner(AcceptDialogListener itemClickListner) {
        this.itemClickListener = itemClickListner;
    }

    public AcceptDialogListener getItemClickListner() {
        return itemClickListener;
    }

    /**
     * Called with the allocation of an AL101 row whose status label was tapped, so that the host
     * can ask to accept it.
     */
    public  interface AcceptDialogListener{
        public void showDialogForAccept(Allocation allocation);
    }

}

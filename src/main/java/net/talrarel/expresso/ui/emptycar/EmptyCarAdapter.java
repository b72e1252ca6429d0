/*
 * Turns a list of EmptyCar records into rows of the empty-car list. onCreateViewHolder inflates a
 * row, and the view holder looks up its eight views once. onBindViewHolder then fills those views
 * from the record at that position, building the date line through buildDurationText. The adapter
 * never notifies RecyclerView itself, so callers must call notifyDataSetChanged after changing the
 * list. A row's delete button reports the record's public car id to the DeleteCallback set by
 * setEmptyCarRvCallBack.
 */
package net.talrarel.expresso.ui.emptycar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.car.data.CarData;
import app.car.data.catalog.EmptyCarTypeCodes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.EmptyCar;
import net.talrarel.expresso.util.DateUtil;

public class EmptyCarAdapter extends RecyclerView.Adapter<EmptyCarAdapter.EmptyCarViewHolder> {

    /**
     * Receives delete clicks from every bound row. It must be set before any delete button is
     * pressed, because onBindViewHolder's listener calls it directly.
     */
    private DeleteCallback deleteCallback;
    /**
     * Backing list for every row count and bind. It starts empty and can be replaced whole by
     * setEmptyCarList or removeEmptyCarListAll.
     */
    protected ArrayList<EmptyCar> emptyCarList = new ArrayList<>();

    public EmptyCarAdapter(Context context) {
    }

    /**
     * Builds the start time in "M월 d일 HH:mm" form, then "부터", then the day, hour and minute parts
     * of the span up to end. Both strings are parsed with "yyyy-MM-dd HH:mm", and a null input
     * returns a fixed notice instead.
     */
    private String buildDurationText(String start, String end) {
        if(start==null || end==null){
            return "(공차 시작시간 또는 마감시간 없음)";
        }

        StringBuilder sb =  new StringBuilder();
        try {
            Date fStartDate = DateUtil.StringToDate("yyyy-MM-dd HH:mm",start);
            Date fEndDate = DateUtil.StringToDate("yyyy-MM-dd HH:mm",end);

            // The three getTimeDiff results are reduced so each part keeps only its remainder. For
            // example, results of 1, 26 and 1565 give dayDiff 1, hourDiff 26 - 24 = 2 and minDiff
            // 1565 - (1440 + 120) = 5.
            final Long dayDiff  = DateUtil.getTimeDiff(4,fStartDate, fEndDate);
            final Long hourDiff = DateUtil.getTimeDiff(3,fStartDate, fEndDate)-(dayDiff * 24);
            final Long minDiff = DateUtil.getTimeDiff(2,fStartDate, fEndDate)-((dayDiff * 24 * 60)+(hourDiff * 60 ));
            Calendar cal = Calendar.getInstance();
            cal.setTime(fStartDate);
            String fTime = DateUtil.changeDateFormat(fStartDate, "M월 d일 HH:mm");

            sb.append(fTime);
            sb.append("부터");

            // A day count of 0 is left out. A count of -1 is only logged, so neither value reaches
            // the text.
            if(dayDiff!=0 && dayDiff!=-1){
                sb.append(" ");
                sb.append(dayDiff);
                sb.append("일");
            }else if(dayDiff==-1){
                Log.e("BEAN","getDuToDate(getTimeDiff)  --> dayDiff -1 error : something null");
            }

            //시간차 표현시 -1일 경우 에러로 처리
            if(hourDiff!=-1){
                // Unlike days and minutes, an hour count of 0 is still printed. A span of 0 days,
                // 0 hours and 30 minutes therefore reads "... 0시간 30분".
                sb.append(" ");
                sb.append(hourDiff);
                sb.append("시간");
            }else{
                Log.e("BEAN","getDuToDate(getTimeDiff)  --> dayDiff -1 error : something null");
            }

            //분차
            if(minDiff!=0 && minDiff!=-1){
                sb.append(" ");
                sb.append(minDiff);
                sb.append("분");
            }else if(minDiff==-1){
                Log.e("BEAN","getDuToDate(getTimeDiff)  --> minDiff -1 error : something null");
            }

        }catch (Exception e){
            // If parsing or the calculation fails, the failure is logged and whatever was appended
            // before it is still returned, possibly nothing.
            e.printStackTrace();
            Log.e("BEAN","getDuToDate(getTimeDiff)  --> "+e.getMessage());
        }
        return sb.toString();

    }

    /**
     * Treats a null list as 0, as getItemCount does.
     */
    public int getEmptyCarListCount() {
        if(emptyCarList == null){
            return 0;
        }
        return emptyCarList.size();
    }

    @Override
    public int getItemCount() {
        return getEmptyCarListCount();
    }

    /**
     * Removes by index only. It does not notify RecyclerView, and an index out of range throws
     * from ArrayList.
     */
    public void removeEmptyCar(int idx){
        emptyCarList.remove(idx);
    }


    /**
     * Replaces the list with a new empty one rather than clearing it, so a list passed in earlier
     * through setEmptyCarList is left untouched.
     */
    public void removeEmptyCarListAll(){
        emptyCarList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself. Later changes the caller makes to that list show up
     * in the rows once RecyclerView is notified.
     */
    public void setEmptyCarList(ArrayList<EmptyCar> emptyCarList) {
        this.emptyCarList = emptyCarList;
    }

    public void setEmptyCarRvCallBack(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void onBindViewHolder(EmptyCarViewHolder holder, int position) {

        // The record is captured final for the click listener. Each bind installs a new listener,
        // so a rebound holder deletes its newly bound record.
        final EmptyCar e = emptyCarList.get(position);
        // The type code and car-type code are turned into display names through the
        // EmptyCarTypeCodes and CarData lookups. The other fields are set as the record returns
        // them.
        holder.registerTypeText.setText(EmptyCarTypeCodes.getName(e.getPublicType()));
        holder.loadingAddrText.setText(e.getReqGettingOnAddress());
        holder.unloadingAddrText.setText(e.getReqGettingOffAddress());
        holder.mixedLoadTypeText.setText(e.getTransportCodeName());
        holder.dateText.setText(buildDurationText(e.getRequestStartDate(),e.getRequestEndDate()));
        holder.typeText.setText(CarData.getName(e.getCarTypCode()));
        holder.tonText.setText(e.getCarTnng());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCallback.deletePublicCar(e.getPublicCarId());
            }
        });
    }

    @Override
    public EmptyCarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches row views itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_car_list_rv_item, parent, false);
        return new EmptyCarViewHolder(root);
    }

    /**
     * Holds one row's views, looked up once per inflated row so binding does no view searches.
     */
    protected class EmptyCarViewHolder extends RecyclerView.ViewHolder {
        TextView registerTypeText;
        Button deleteButton;
        TextView loadingAddrText;
        TextView unloadingAddrText;
        TextView mixedLoadTypeText;
        TextView dateText;
        TextView typeText;
        TextView tonText;

        public EmptyCarViewHolder(View itemView) {
            super(itemView);

            registerTypeText = (TextView) itemView.findViewById(R.id.tv_empty_car_register_type);
            deleteButton =  (Button) itemView.findViewById(R.id.btn_empty_car_delete);
            loadingAddrText = (TextView) itemView.findViewById(R.id.tv_empty_car_loading_addr);
            unloadingAddrText = (TextView) itemView.findViewById(R.id.tv_empty_car_unloading_addr);
            mixedLoadTypeText = (TextView) itemView.findViewById(R.id.tv_empty_car_mixed_load_type);
            dateText = (TextView) itemView.findViewById(R.id.tv_empty_car_date);
            typeText = (TextView) itemView.findViewById(R.id.tv_empty_car_type);
            tonText = (TextView) itemView.findViewById(R.id.tv_empty_car_ton);
        }
    }
    /**
     * Implemented by the screen that owns the list. It receives the public car id of the row whose
     * delete button was pressed.
     */
    public interface DeleteCallback {
        void deletePublicCar(long publicCarId);
    }
}

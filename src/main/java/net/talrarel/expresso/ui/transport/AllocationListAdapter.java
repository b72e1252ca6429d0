/*
 * Supplies a RecyclerView with two fixed header rows followed by one row per transport allocation.
 * Rows come from an internal list that addAllocationList fills, removeAllocationList empties and
 * update edits, and every list index is shifted by two to leave room for the headers. Binding a
 * row turns the allocation's raw strings into display text and drawable levels. Request day and
 * time strings become relative-day labels and icon levels, fare codes decide which amounts are
 * shown and summed, and status codes pick both the status button's action and the driver image.
 * Header taps and row taps open other screens through the hosting MainActivity, while
 * status-button taps go to an optional AllocationActionListener.
 */
package net.talrarel.expresso.ui.transport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.car.data.catalog.AllocationStatusCodes;
import app.car.data.catalog.CarriageTypeCodes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.ui.emptycar.EmptyCarListActivity;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.order.OrderManageActivity;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;

public class AllocationListAdapter extends RecyclerView.Adapter<AllocationListAdapter.BaseViewHolder> {
    /**
     * Adapter positions 0 and 1 are reserved for the two header rows, so the allocation at list
     * index i is shown at adapter position i + 2. getItem, getItemCount, isHeader and
     * onBindViewHolder all depend on this fixed offset of 2.
     */
    public static final int HEADER_ORDER_ADD_POSITION = 0;
    public static final int HEADER_CAR_ADD_POSITION = 1;
    /**
     * Used for drawables, strings and Glide, and also cast to MainActivity to launch screens, so
     * the adapter must be built with a MainActivity as its context.
     */
    private Context context;
    /**
     * Holds only the allocation rows, never header entries, in the order they were appended.
     */
    private ArrayList<Allocation> allocations;
    /**
     * May stay null; every status-button click checks it first, so with no listener set those
     * buttons do nothing.
     */
    private AllocationActionListener statusListener;
    private OnOrderLongClickListener longClickListener;

    public AllocationListAdapter(Context ctx) {
        this.context = ctx;
        allocations = new ArrayList<>();
    }

    /**
     * Keeps the date fields but resets the clock to 00:00:00.000 in the default time zone.
     * Clearing AM_PM and the 12-hour HOUR together gives hour of day 0, so two results differ by a
     * whole number of days, which callers divide by 86,400,000 ms.
     */
    private Calendar truncateToDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.AM_PM, 0);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Builds one summary line: optional tonnage, then a label for the getting-on request and one
     * for the getting-off request. Each day and time pair is parsed as "yyyyMMdd HHmm", with a
     * missing time read as 0000. The whole-day difference from today then picks a past label, a
     * fixed far-off label, or "오늘"/"내일" followed by an hour phrase.
     */
    private String buildDetailText(Allocation allocation) {
        StringBuilder text = new StringBuilder();
        // Null or empty tonnage adds nothing; otherwise every "T" becomes "톤" and a slash follows,
        // so "5T" gives "5톤/".
        if (allocation.getRequestFreightTons() != null && !allocation.getRequestFreightTons().equals("")) {
            text.append(allocation.getRequestFreightTons().replace("T", "톤") + "/");
        }
        Calendar getOnGettingOnArrivalRequestDay = Calendar.getInstance();
        Calendar getOnGettingOnArrivalRequestTime = Calendar.getInstance();
        Calendar getOffGettingOffArrivalRequestDay = Calendar.getInstance();

        // Local midnight of the current day is computed once, so both segments are measured
        // against the same reference.
        Date now = new Date(System.currentTimeMillis());
        getOnGettingOnArrivalRequestDay.setTime(now);
        Calendar today = truncateToDay(getOnGettingOnArrivalRequestDay.getTime());

        // The literal text "null" counts as missing, just like null or an empty string.
        if(allocation.getGettingOnArrivalRequestDay() != null && allocation.getGettingOnArrivalRequestDay().length()!=0 && !allocation.getGettingOnArrivalRequestDay().equals("null")) {
            if(allocation.getGettingOnArrivalRequestTime() != null && allocation.getGettingOnArrivalRequestTime().length()!=0 && !allocation.getGettingOnArrivalRequestTime().equals("null")) {
                getOnGettingOnArrivalRequestTime.setTime(DateUtil.StringToDate("yyyyMMdd HHmm", allocation.getGettingOnArrivalRequestDay()+" "+allocation.getGettingOnArrivalRequestTime()));
            } else {
                getOnGettingOnArrivalRequestTime.setTime(DateUtil.StringToDate("yyyyMMdd HHmm", allocation.getGettingOnArrivalRequestDay()+" 0000"));
            }
            // Both sides are truncated to midnight before subtracting, so diff counts calendar
            // days rather than 24-hour spans. A request at 0100 tomorrow gives 1 even when it is
            // only a few hours away.
            Long diff = truncateToDay(getOnGettingOnArrivalRequestTime.getTime()).getTime().getTime() - today.getTime().getTime();
            diff = diff / (24*60*60*1000);

            // A negative diff means the day has passed, and more than one day ahead gets a fixed
            // label with no hour. Today and tomorrow fall into the else branch, which also appends
            // the hour.
            if(diff < 0) {
                text.append("지난 상/ ");
            } else if(1 < diff) {
                text.append("확인/ ");
            } else {
                if(diff == 0) {
                    text.append("오늘 ");
                } else if(diff == 1) {
                    text.append("내일 ");
                } else {
                    text.append(getOnGettingOnArrivalRequestTime.get(Calendar.MONTH) + 1 + "월"+ getOnGettingOnArrivalRequestTime.get(Calendar.DAY_OF_MONTH)+"일 ");
                }
                // HOUR is the 12-hour field, so 0 stands for 00 or 12 o'clock, and AM_PM then
                // chooses the midnight ("자정") or noon ("정오") label. Other hours get "오전" or "오후"
                // plus the hour, with minutes dropped: 1300 gives HOUR 1 and AM_PM 1, so "오후1시
                // 상/", and 0930 gives "오전9시 상/".
                if(getOnGettingOnArrivalRequestTime.get(Calendar.HOUR) == 0) {
                    if(getOnGettingOnArrivalRequestTime.get(Calendar.AM_PM) == 0) {
                        text.append("자정 상/");
                    } else {
                        text.append("정오 상/");
                    }
                } else {
                    if(getOnGettingOnArrivalRequestTime.get(Calendar.AM_PM) == 0) {
                        text.append("오전");
                    } else {
                        text.append("오후");
                    }
                    text.append(getOnGettingOnArrivalRequestTime.get(Calendar.HOUR) + "시 상/");
                }
            }
        } else {
            // With no getting-on request day at all, a fixed label is written in place of any date
            // or hour.
            text.append("상 일시 무/ ");
        }

        // Repeats the getting-on steps for the getting-off day and time, parsed into its own
        // Calendar but compared with the same today value.
        if(allocation.getGettingOffArrivalRequestDay() != null && allocation.getGettingOffArrivalRequestDay().length()!=0 && !allocation.getGettingOffArrivalRequestDay().equals("null")) {
            if(allocation.getGettingOffArrivalRequestTime() != null && allocation.getGettingOffArrivalRequestTime().length()!=0 && !allocation.getGettingOffArrivalRequestTime().equals("null")) {
                getOffGettingOffArrivalRequestDay.setTime(DateUtil.StringToDate("yyyyMMdd HHmm", allocation.getGettingOffArrivalRequestDay()+" "+allocation.getGettingOffArrivalRequestTime()));
            } else {
                getOffGettingOffArrivalRequestDay.setTime(DateUtil.StringToDate("yyyyMMdd HHmm", allocation.getGettingOffArrivalRequestDay()+" 0000"));
            }
            Long diff = (truncateToDay(getOffGettingOffArrivalRequestDay.getTime()).getTime().getTime() - today.getTime().getTime());
            diff = diff / (24*60*60*1000);

            if(diff < 0) {
                text.append("지난 하 ");
            } else if(1 < diff) {
                text.append("확인 ");
            } else {
                if(diff == 0) {
                    text.append("오늘 ");
                } else if(diff == 1) {
                    text.append("내일 ");
                } else {
                    text.append(getOffGettingOffArrivalRequestDay.get(Calendar.MONTH) + 1 + "월"+ getOffGettingOffArrivalRequestDay.get(Calendar.DAY_OF_MONTH)+"일 ");
                }
                if(getOffGettingOffArrivalRequestDay.get(Calendar.HOUR) == 0) {
                    if(getOffGettingOffArrivalRequestDay.get(Calendar.AM_PM) == 0) {
                        text.append("자정 하");
                    } else {
                        text.append("정오 하");
                    }
                } else {
                    if(getOffGettingOffArrivalRequestDay.get(Calendar.AM_PM) == 0) {
                        text.append("오전");
                    } else {
                        text.append("오후");
                    }
                    text.append(getOffGettingOffArrivalRequestDay.get(Calendar.HOUR) + "시 하");
                }
            }
        } else {
            text.append("하 일시 무 ");
        }

        return text.toString();
    }

    /**
     * Parses end_date as "yyyy-MM-dd HH:mm", adds seven days, and subtracts the current time to
     * get the span still remaining. That span is formatted as space-prefixed day, hour and minute
     * parts, so 1 day, 3 hours and 20.5 minutes left gives " 1일 3시간 20분". Returns null when the
     * seven-day point is not in the future, or when parsing fails.
     */
    public static String dateDifference(String end_date) {
        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREAN);
        try {
            Calendar calendar = Calendar.getInstance();

            Date d1 = sdformat.parse(end_date);
            calendar.setTime(d1);
            calendar.add(Calendar.DAY_OF_YEAR, 7);

            Date d2 = new Date(calendar.getTimeInMillis());

            Calendar cal2 = Calendar.getInstance();
            // Only seconds are cleared on the current time, so its milliseconds still count in the
            // subtraction below.
            cal2.set(Calendar.SECOND,0);
            Date todayDate = new Date(cal2.getTimeInMillis());

            long diffdays = d2.getTime() - todayDate.getTime();
            if(diffdays<=0) {
                return null;
            }

            // Each part is floored after removing the larger units: 93,720,000 ms is 1 day
            // (86,400,000) with 7,320,000 left, which is 2 hours with 120,000 left, which is 2
            // minutes.
            long diffDays = diffdays / (24 * 60 * 60 * 1000);
            long diffHours = diffdays % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            long diffMins = diffdays % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000);
            long diffSecs = diffdays % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000;
            // Parts equal to zero are left out, so less than one minute remaining returns an empty
            // string rather than null.
            if (diffDays > 0) {
                stringBuilder.append(" ");
                stringBuilder.append(String.valueOf(diffDays));
                stringBuilder.append("일");
            }

            if (diffHours > 0) {
                stringBuilder.append(" ");
                stringBuilder.append(String.valueOf(diffHours));
                stringBuilder.append("시간");
            }

            if (diffMins > 0) {
                stringBuilder.append(" ");
                stringBuilder.append(String.valueOf(diffMins));
                stringBuilder.append("분");
            }
            return stringBuilder.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null fare type gets the fixed label "인수증"; any other code is looked up through
     * CarriageTypeCodes.getName.
     */
    private String getFareTypeName(String fareTypeCode) {
        if(fareTypeCode == null) {
            return "인수증";
        } else {
            return CarriageTypeCodes.getName(fareTypeCode);
        }
    }

    /**
     * Picks a drawable level according to which view it is for, so one parameter carries different
     * data. The two when views get a "yyyyMMdd HHmm" string, the way views get a way code, and the
     * load-type icon gets a Y/N flag. A view id not listed here gives level 0.
     */
    private int resolveWayImageLevel(View view, String wayTypeCode) {
        Log.d("시간형식000", wayTypeCode+"");
        switch (view.getId()) {
            case R.id.transport_manage_allocation_getting_on_when:
                Date d1 = DateUtil.StringToDate("yyyyMMdd HHmm", wayTypeCode);
                Date now = new Date(System.currentTimeMillis());

                // Integer division truncates toward zero, so a time 30 seconds ago gives 0 minutes
                // and level 2, not 1. In the past gives 1, under 60 minutes ahead gives 2, and
                // beyond that the calendar-day difference gives 3 for today, 4 for tomorrow and 5
                // for later. For example, 30 minutes ahead gives 2, and 3 hours ahead but still
                // today gives 3.
                Long diff = ((d1.getTime() - now.getTime())/ 60000L);

                if(diff < 0) {
                    return 1;
                } else if(60 <= diff) {
                    Date d1i = truncateToDay(d1).getTime();
                    Date nowi = truncateToDay(now).getTime();

                    Long diffi = ((d1i.getTime() - nowi.getTime())/ (1440L*60000L));
                    if(diffi == 0) {
                        return 3;
                    } else if(diffi == 1) {
                        return 4;
                    } else if(1 < diffi) {
                        return 5;
                    }
                    return 0;
                } else {
                    return 2;
                }
            case R.id.transport_manage_allocation_getting_off_when:
                // For the getting-off time only calendar days count: past 1, today 2, tomorrow 3,
                // within seven days and landing on a Monday 4, anything else 5. A Monday five days
                // out gives 4, while a Wednesday five days out gives 5.
                Calendar d2i = truncateToDay(DateUtil.StringToDate("yyyyMMdd HHmm", wayTypeCode));
                Calendar nowi = truncateToDay(new Date(System.currentTimeMillis()));
                Log.d("시간형식1", d2i+"");
                Log.d("시간형식2", nowi+"");
                Long diffi = ((d2i.getTime().getTime() - nowi.getTime().getTime())/ (1440L*60000L));
                if(diffi < 0L) {
                    return 1;
                } else if(diffi == 0L) {
                    return 2;
                } else if(diffi == 1L) {
                    return 3;
                } else if(diffi <= 7L && (d2i.get(Calendar.DAY_OF_WEEK)) == Calendar.MONDAY) {
                    return 4;
                } else {
                    return 5;
                }
            case R.id.transport_manage_allocation_getting_on_way:
            case R.id.transport_manage_allocation_getting_off_way:
                // A null way code is treated as ET106, which, like any other unlisted code, ends
                // at level 1; ET101 to ET105 map to levels 2 to 6 in order.
                String wayChk = wayTypeCode == null ? "ET106" : wayTypeCode;
                if(wayChk.equals("ET101")) {
                    return 2;
                } else if(wayChk.equals("ET102")) {
                    return 3;
                } else if(wayChk.equals("ET103")) {
                    return 4;
                } else if(wayChk.equals("ET104")) {
                    return 5;
                } else if(wayChk.equals("ET105")) {
                    return 6;
                } else {
                    return 1;
                }
            case R.id.transport_manage_allocation_load_type:
                // Accepts "Y" or "y" as level 2 and anything else as level 1. wayTypeCode must be
                // non-null here, because equals is called on it.
                if(wayTypeCode.equals("Y") || wayTypeCode.equals("y")) {
                    return 2;
                } else {
                    return 1;
                }
        }
        return 0;
    }

    /**
     * Guards the two when icons: a null, empty or "null" day or time gives level 0 before any
     * parsing. Otherwise the day and time are joined with a space into the "yyyyMMdd HHmm" string
     * that the when branches parse.
     */
    private int resolveDateImageLevel(View view, String date, String time) {
        if(date == null || time == null || date.length()==0 || time.length()==0 || date.equals("null") || time.equals("null")) {
            return 0;
        }
        return resolveWayImageLevel(view, date+" "+time);
    }

    /**
     * With no fare type, or TT101, only the giving amount counts; any other type adds the
     * commission, so co 5000 and gi 100000 give 105000, or 100000 for TT101. Each Integer used is
     * unboxed, so it must be non-null.
     */
    private int sumFare(String priceType, Integer co, Integer gi) {
        if(priceType == null || priceType.equals("TT101")) {
            return gi;
        } else {
            return co+gi;
        }
    }

    /**
     * Follows the same fare-type rule as sumFare, hiding the breakdown when only the giving amount
     * counts. INVISIBLE rather than GONE keeps the space, so row height does not change between
     * fare types.
     */
    private int getFareDetailVisibility(String fareDetailVisibility) {
        if(fareDetailVisibility == null) {
            return View.INVISIBLE;
        } else if(fareDetailVisibility.equals("TT101")) {
            return View.INVISIBLE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * Appends in order and keeps duplicates, but does not notify the RecyclerView, so the caller
     * must call a notify method for the rows to redraw.
     */
    public void addAllocationList(ArrayList<Allocation> allocations) {
        for (Allocation allocation : allocations) {
            this.allocations.add(allocation);
        }
    }

    /**
     * Number of allocation rows, without the two headers.
     */
    public int getContentsCount() {
        return allocations.size();
    }

    /**
     * Takes an adapter position, not a list index; positions 0 and 1 are headers and would give a
     * negative index.
     */
    public Allocation getItem(int position) {
        return allocations.get(position-2);
    }

    @Override
    public int getItemCount() {
        // The two header rows are always counted, so an empty list still reports 2 items.
        return allocations.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header and type 1 is an allocation row; onCreateViewHolder inflates layouts
        // by these same numbers.
        if(isHeader(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Empties the list without notifying, like addAllocationList.
     */
    public void removeAllocationList() {
        allocations.clear();
    }

    public void setAlcStatusUpdate(AllocationActionListener cus) {
        this.statusListener = cus;
    }

    /**
     * Fills every view of one row from one allocation. Holders are recycled, so each optional
     * part, such as the note, background, button action and driver image, is set or reset on every
     * bind, and values from an earlier row cannot remain.
     */
    @SuppressLint("SetTextI18n")
    public void setAllocationUi(AllocationViewHolder holder, Allocation allocation) {
        // Returning false leaves the long press unconsumed, so a long press on the row triggers no
        // action here.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        // A tap opens the lookup screen for this allocation through MainActivity.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).startActivitySingleClear(context, TransportLookUpActivity.class, "ORDER_LOOK_UP", allocation);
            }
        });

        holder.carView.setText(allocation.getCarNo());

        holder.createTimeView.setText(DateUtil.changeDateFormatlongToString("yy/MM/dd HH:mm", allocation.getCreateDate()));
        holder.gettingOnPlace.setText(allocation.getGettingOnAddress());
        holder.gettingOffPlace.setText(allocation.getGettingOffAddress());
        // The when icons get levels from day plus time, while the way and load-type icons below
        // pass their raw codes straight to resolveWayImageLevel.
        holder.gettingOnWhen.setImageLevel(resolveDateImageLevel(holder.gettingOnWhen, allocation.getGettingOnArrivalRequestDay(), allocation.getGettingOnArrivalRequestTime()));
        holder.gettingOffWhen.setImageLevel(resolveDateImageLevel(holder.gettingOffWhen, allocation.getGettingOffArrivalRequestDay(), allocation.getGettingOffArrivalRequestTime()));
        holder.gettingOnWay.setImageLevel(resolveWayImageLevel(holder.gettingOnWay, allocation.getGettingOnWay()));
        holder.gettingOffWay.setImageLevel(resolveWayImageLevel(holder.gettingOffWay, allocation.getGettingOffWay()));
        holder.loadTypeIcon.setImageLevel(resolveWayImageLevel(holder.loadTypeIcon, allocation.getMixedLoadingYn()));

        holder.detailData.setText(buildDetailText(allocation));

        holder.fareTypeText.setText(getFareTypeName(allocation.getTransportationFareType()));
        holder.priceDetailLayout.setVisibility(getFareDetailVisibility(allocation.getTransportationFareType()));
        holder.commissionMoney.setText(CommonUtils.changepPriceFormat(1, allocation.getCommission()));
        holder.givingMoney.setText(CommonUtils.changepPriceFormat(1, allocation.getGivingMoney()));
        // The total uses format mode 2 and the two parts use mode 1; the sum follows the fare-type
        // rule in sumFare.
        holder.totalMoney.setText(CommonUtils.changepPriceFormat(2, sumFare(allocation.getTransportationFareType(), allocation.getCommission(), allocation.getGivingMoney())));

        // The note shows only when both the name and the update flag are present. Each known flag
        // letter picks its own phrase and any other letter uses a generic one; otherwise the view
        // is set to GONE, so a recycled row does not keep the previous note.
        if(allocation.getDlivAccNm() != null && allocation.getDlivUpdtAt() != null) {
            switch (allocation.getDlivUpdtAt()) {
                case "N":
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+"에 의해 전달된 배차");
                    break;
                case "Y":
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+"에 의해 수정된 배차");
                    break;
                case "S":
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+"에 의해 출발지 정보가 수정된 배차");
                    break;
                case "E":
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+"에 의해 도착지 정보가 수정된 배차");
                    break;
                case "P":
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+"에 의해 출발/도착지 정보가 수정된 배차");
                    break;
                case "V":
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+"에 의해 운송비 정보가 수정된 배차");
                    break;
                case "T":
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+"에 의해 기타(참조) 정보가 수정된 배차");
                    break;
                default:
                    holder.dlivAccName.setVisibility(View.VISIBLE);
                    holder.dlivAccName.setText(allocation.getDlivAccNm()+" 수정된 배차");
                    break;
            }
        } else {
            holder.dlivAccName.setVisibility(View.GONE);
        }

        // The constraint flag must be non-null; "Y" sets the highlighted rounded-border drawable,
        // and anything else clears the background, which also resets a recycled row.
        if(allocation.getConstraintObserveYn().equals("Y")) {
            holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.important_round_edge));
        } else {
            holder.itemLayout.setBackground(null);
        }

        // A switch on a null String throws NullPointerException, so the status code must be
        // present. AL102 opens the accept/reject dialog, AL103 and AL105 to AL108 open
        // complete/cancel, and AL113 to AL115 open the invoice dialog. Every other code gets an
        // empty listener, which replaces the action left from a previous bind.
        holder.stateButton.setText(AllocationStatusCodes.getName(allocation.getAllocationStatusType()));
        View.OnClickListener s1Click;
        switch (allocation.getAllocationStatusType()) {
        case "AL102":
            s1Click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(statusListener != null) {
                        statusListener.showDialogForAcceptOrReject(allocation);
                    }
                }
            };
            break;
        case "AL103":
        case "AL105":
        case "AL106":
        case "AL107":
        case "AL108":
            s1Click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(statusListener != null) {
                        statusListener.showDialogForCompleteOrCancle(allocation);
                    }
                }
            };
            break;
        case "AL113":
        case "AL114":
        case "AL115":
            s1Click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(statusListener != null) {
                        statusListener.showDialofForInvoice(allocation);
                    }
                }
            };
            break;
        default:
            s1Click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            };
            break;
        }
        holder.stateButton.setOnClickListener(s1Click);

        // The order-table profile image is loaded with the application context so the request is
        // not tied to this screen. It is cropped to a circle, falls back to the default profile
        // drawable on error, and caches the fetched source data on disk.
        RequestOptions options = new RequestOptions()
                .centerCropTransform()
                .error(R.drawable.transport_profile_default)
                .circleCrop();
        Glide
                .with(context.getApplicationContext())
                .load(ImageUtil.getProfilePath(allocation.getOrderTableProfile()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options.diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(holder.giveUserProfile);
        holder.giveUserName.setText(allocation.getOrderTableName());

        // Cancels any Glide load still pending on this view from a previous bind, so it cannot
        // overwrite the fixed drawables set in the cases below.
        Glide.with(context.getApplicationContext()).clear(holder.getUserProfile);
        // Uses the same status groups as the button: AL102 shows a question mark and AL104 an x
        // mark, while the listed AL103 to AL115 codes load the driver's photo. All three show the
        // driver id, and any other status shows the default image with "미지정".
        switch (allocation.getAllocationStatusType()) {
            case "AL102":
                holder.getUserProfile.setImageResource(R.drawable.transport_profile_question_mark);
                holder.getUserName.setText(allocation.getDriverId());
                break;
            case "AL103":
            case "AL105":
            case "AL106":
            case "AL107":
            case "AL108":
            case "AL113":
            case "AL114":
            case "AL115":
                RequestOptions options2 = new RequestOptions()
                        .centerCropTransform()
                        .error(R.drawable.transport_profile_default)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .circleCrop();
                Glide
                        .with(context.getApplicationContext())
                        .load(ImageUtil.getProfilePath(allocation.getDriverProfile()))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options2)
                        .into(holder.getUserProfile);
                holder.getUserName.setText(allocation.getDriverId());
                break;
            case "AL104":
                holder.getUserProfile.setImageResource(R.drawable.transport_profile_x_mark);
                holder.getUserName.setText(allocation.getDriverId());
                break;
            default:
                holder.getUserProfile.setImageResource(R.drawable.transport_profile_default);
                holder.getUserName.setText("미지정");
                break;
        }

    }

    public void setAllocationUis(AllocationViewHolder holder, Allocation allocation) {
    }

    /**
     * Stores the long-click callback in its field.
     */
    public void setOrderLongClickCallBack(OnOrderLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Finds the first allocation whose id equals the given one by Integer.equals and sets its
     * status code in place. It then redraws every row with notifyDataSetChanged, even when no id
     * matched and nothing changed.
     */
    public void update(Allocation allocation, String statusCode) {
        Integer id = allocation.getAllocationId();
        for (Allocation data:allocations) {
            if(data.getAllocationId().equals(id)) {
                ((Allocation)data).setAllocationStatusType(statusCode);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AllocationListAdapter.BaseViewHolder holder, int position) {
        // Headers are bound by position; any other position maps to list index position - 2, so
        // position 2 shows the first allocation.
        if(isHeader(position)) {
            bindHeader(holder, position);
        } else {
            Allocation lData = allocations.get(position-2);
            AllocationViewHolder vh = (AllocationViewHolder)holder;
            setAllocationUi(vh, lData);
        }
    }

    @NonNull
    @Override
    public AllocationListAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Follows getItemViewType: type 0 inflates the header layout and any other type the
        // allocation layout. attachToRoot is false because RecyclerView attaches each row itself.
        BaseViewHolder viewHolder = null;

        if(viewType == 0) {
            View headerLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_manage_rv_header, parent, false);
            viewHolder = new HeaderViewHolder(headerLayout);
        } else {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_manage_rv_alc_item, parent, false);
            viewHolder = new AllocationViewHolder(itemLayout);
        }

        return viewHolder;
    }

    /**
     * Only positions 0 and 1 are headers.
     */
    public boolean isHeader(int position)
    {
        return position == HEADER_ORDER_ADD_POSITION || position == HEADER_CAR_ADD_POSITION;
    }

    /**
     * A shared base type lets the adapter hold both holder kinds; onBindViewHolder casts to the
     * right subclass by position.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every row view once when the item is inflated, so each later bind reuses the
     * references instead of searching the view tree again.
     */
    private class AllocationViewHolder extends BaseViewHolder {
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
        TextView detailData;
        ImageView gettingOnWhen;
        ImageView gettingOnWay;
        ImageView gettingOffWhen;
        ImageView gettingOffWay;
        ImageView loadTypeIcon;
        TextView fareTypeText;
        LinearLayout priceDetailLayout;
        TextView commissionMoney;
        TextView givingMoney;
        TextView totalMoney;
        TextView dlivAccName;

        public AllocationViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.transport_manage_allocation_item_layout);
            carView = itemView.findViewById(R.id.transport_manage_allocation_car);
            createTimeView = itemView.findViewById(R.id.transport_manage_allocation_createtime);
            stateButton = itemView.findViewById(R.id.transport_manage_allocation_state_btn);
            giveUserProfile = itemView.findViewById(R.id.transport_manage_allocation_give_user_profile);
            giveUserName = itemView.findViewById(R.id.transport_manager_allocation_give_user_name);
            getUserProfile = itemView.findViewById(R.id.transport_manage_allocation_get_user_profile);
            getUserName = itemView.findViewById(R.id.transport_manager_allocation_get_user_name);
            gettingOnPlace = itemView.findViewById(R.id.transport_manage_allocation_getting_on_place);
            gettingOffPlace = itemView.findViewById(R.id.transport_manage_allocation_getting_off_place);
            gettingOnWhen = itemView.findViewById(R.id.transport_manage_allocation_getting_on_when);
            gettingOnWay = itemView.findViewById(R.id.transport_manage_allocation_getting_on_way);
            gettingOffWhen = itemView.findViewById(R.id.transport_manage_allocation_getting_off_when);
            gettingOffWay = itemView.findViewById(R.id.transport_manage_allocation_getting_off_way);
            detailData = itemView.findViewById(R.id.transport_manage_allocation_detail_data);
            loadTypeIcon = itemView.findViewById(R.id.transport_manage_allocation_load_type);
            fareTypeText = itemView.findViewById(R.id.transport_manage_allocation_fare_type);
            priceDetailLayout = itemView.findViewById(R.id.transport_manage_allocation_price_detail);
            commissionMoney = itemView.findViewById(R.id.transport_manage_allocation_commition_money);
            givingMoney = itemView.findViewById(R.id.transport_manage_allocation_giving_money);
            totalMoney = itemView.findViewById(R.id.transport_manage_allocation_total_money);
            dlivAccName = itemView.findViewById(R.id.transport_manage_allocation_dlivAccNm);
        }
    }

    /**
     * Holds the clickable area and the label of one header row.
     */
    private class HeaderViewHolder extends BaseViewHolder {
        LinearLayout headerLayout;
        TextView headerText;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            headerLayout = itemView.findViewById(R.id.transport_manage_header_layout);
            headerText = itemView.findViewById(R.id.transport_manage_header_text);

        }
    }

    /**
     * Position 0 opens order management and position 1 opens the empty-car list, both through
     * MainActivity. The label text for each comes from string resources.
     */
    private void bindHeader(BaseViewHolder holder, Integer position) {
        HeaderViewHolder vh = (HeaderViewHolder) holder;

        if(position == 0) {
            vh.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)context).startActivitySingleClear(context, OrderManageActivity.class);
                }
            });
            vh.headerText.setText(context.getString(R.string.transport_order_registration));
        } else if(position == 1) {
            vh.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)context).startActivitySingleClear(context, EmptyCarListActivity.class);
                }
            });
            vh.headerText.setText(context.getString(R.string.transport_car_registration));
        }
    }

    /**
     * Callbacks for the status button, chosen by status code in setAllocationUi; each receives the
     * allocation that was tapped.
     */
    public interface AllocationActionListener {
        void showDialogForAcceptOrReject(Allocation allocation);
        void showDialogForCompleteOrCancle(Allocation allocation);
        void showDialofForInvoice(Allocation allocation);
    }

    public interface OnOrderLongClickListener {
        void longClick(Allocation position);
    }
}

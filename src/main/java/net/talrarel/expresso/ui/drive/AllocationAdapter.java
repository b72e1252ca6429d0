/*
 * Supplies a RecyclerView with one card per Allocation, kept in an internal list that callers
 * fill, clear and patch through the adapter's own methods. Every row is inflated from one layout
 * into an AllocationHolder, and setAllocationUi fills it on each bind. The allocation status
 * string chooses the badge colour, what a tap on the badge opens through the registered
 * AllocationClickListener, whether the invoice prompt shows, and whether the driver and price side
 * of the card appear. Tapping the card body casts the context to DriveMainActivity, so the adapter
 * must be built with that activity.
 */
package net.talrarel.expresso.ui.drive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.car.data.CarData;
import app.car.data.catalog.AllocationStatusCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.ui.transport.TransportLookUpActivity;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.ImageUtil;

public class AllocationAdapter extends RecyclerView.Adapter<AllocationAdapter.BaseAllocationHolder> {
    /**
     * Used for drawables, strings, Glide and the card tap; that tap casts it to DriveMainActivity,
     * so any other Context throws ClassCastException on click.
     */
    private Context context;
    private ArrayList<Allocation> allocations;
    private AllocationClickListener clickListener;

    public class BaseAllocationHolder extends RecyclerView.ViewHolder {
        public BaseAllocationHolder(View itemView) {
            super(itemView);
        }
    }

    public AllocationAdapter(Context context) {
        this.context = context;
        allocations = new ArrayList<>();
    }

    /**
     * Appends every element in order and keeps duplicates, but sends no change notification, so
     * the caller must refresh the RecyclerView afterwards; a null list throws
     * NullPointerException.
     */
    public void addArrayList(ArrayList<Allocation> arr) {
        for (Allocation allocation: arr) {
            allocations.add(allocation);
        }
    }

    public int getContentsCount() {
        return allocations.size();
    }

    /**
     * Takes a position in the adapter list, not an allocation id, and throws
     * IndexOutOfBoundsException outside 0 to size minus one.
     */
    public Allocation getItem(int id) {
        return allocations.get(id);
    }

    @Override
    public int getItemCount() {
        return allocations.size();
    }

    /**
     * Clears the list without notifying the RecyclerView, so the caller is expected to refresh it.
     */
    public void removeArrayList() {
        allocations.clear();
    }

    public void setAllocationItemClickListner(AllocationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each callback receives the allocation bound to the row whose status badge was tapped; which
     * callback fires depends on that row's status at bind time.
     */
    public interface AllocationClickListener {
        void showDialogForAcceptOrReject(Allocation allocation);
        void showDialogForCompleteOrCancle(Allocation allocation);
        void showDialofForInvoice(Allocation allocation);
    }

    /**
     * Runs on every bind, and holders are recycled, so every branch sets or resets each view it
     * touches; otherwise a row would keep the colours, visibility or images of the allocation it
     * showed before.
     */
    @SuppressLint("SetTextI18n")
    public void setAllocationUi(AllocationHolder allocationHolder, final Allocation allocation) {
        // Only the exact string "Y" highlights the row; a null flag throws NullPointerException.
        if (allocation.getConstraintObserveYn().equals("Y")) {
            allocationHolder.highlightLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.important_round_edge));
        } else {
            allocationHolder.highlightLayout.setBackground(null);
        }

        // Assigned in every branch of the switch below, so it is always set before it is attached
        // to the badge.
        View.OnClickListener responseDialog;

        // 클릭시 수배예약조회 페이지로 이동
        allocationHolder.contentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DriveMainActivity)context).startActivitySingleClear(context, TransportLookUpActivity.class, "ORDER_LOOK_UP", allocation);
            }
        });

        allocationHolder.titleName.setText(allocation.getCarNo() + "(" + CarData.getName(allocation.getCarType()) + ")");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm", Locale.KOREAN);
        // SimpleDateFormat.format treats a Number as epoch milliseconds, so the creation time is
        // read as milliseconds; if getCreateDate returns a non-numeric string, Long.valueOf throws
        // NumberFormatException.
        allocationHolder.titleDate.setText(simpleDateFormat.format(Long.valueOf(allocation.getCreateDate())));

        allocationHolder.startDate.setText(CommonUtils.changeFormat_date(allocation.getGettingOnArrivalRequestDay(), allocation.getGettingOnArrivalRequestTime()));
        allocationHolder.startPlace.setText(allocation.getGettingOnPlaceName());
        allocationHolder.endDate.setText(CommonUtils.changeFormat_date(allocation.getGettingOffArrivalRequestDay(), allocation.getGettingOffArrivalRequestTime()));
        allocationHolder.endPlace.setText(allocation.getGettingOffPlaceName());
        allocationHolder.resultStatus.setText(AllocationStatusCodes.getName(allocation.getAllocationStatusType()));

        // Matches exact status strings; a null status throws NullPointerException here, and any
        // code not listed falls to the default branch.
        switch (allocation.getAllocationStatusType()) {
            case "AL102":
                responseDialog = new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener is read when the badge is tapped, not when the row is
                        // bound, so a listener set after binding still receives the tap.
                        if (clickListener != null) {
                            clickListener.showDialogForAcceptOrReject(allocation);
                        }
                    }
                };

                allocationHolder.resultStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.background_sub1_solid_corners_red));
                allocationHolder.requestInvoice.setVisibility(View.GONE);
                break;
            case "AL103":
            case "AL105":
            case "AL106":
            case "AL107":
            case "AL108":
                responseDialog = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.showDialogForCompleteOrCancle(allocation);
                        }
                    }
                };

                allocationHolder.resultStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.background_sub1_solid_corners_blue));
                allocationHolder.requestInvoice.setVisibility(View.GONE);
                break;

            case "AL113":
            case "AL114":
            case "AL115":
                responseDialog = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.showDialofForInvoice(allocation);
                        }
                    }
                };

                allocationHolder.resultStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.background_sub1_solid_corners));

                // The upload prompt shows only while the allocation has no file path; each other
                // status branch hides it explicitly because of recycling.
                if (allocation.getFilePath() == null) {
                    String str_text = context.getResources().getString(R.string.transport_upload_invoice);
                    allocationHolder.requestInvoice.setText("" + str_text);
                    allocationHolder.requestInvoice.setVisibility(View.VISIBLE);
                } else {
                    allocationHolder.requestInvoice.setVisibility(View.GONE);
                }
                break;

            // An empty listener replaces the one a recycled holder may still carry from an earlier
            // status, so tapping the badge does nothing here.
            default:
                responseDialog = new View.OnClickListener() {
                    public void onClick(View v) {}
                };

                allocationHolder.resultStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.background_sub1_solid_corners));
                allocationHolder.requestInvoice.setVisibility(View.GONE);

                break;
        }

        allocationHolder.resultStatus.setOnClickListener(responseDialog);

        // Glide is given the application context, so the load is not tied to the activity's
        // lifecycle; DiskCacheStrategy.DATA caches the downloaded source data, and a failed load
        // shows the default profile drawable.
        Glide.with(context.getApplicationContext()).load(ImageUtil.getProfilePath(allocation.getOrderTableProfile())).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.DATA).circleCrop()
                        .error(R.drawable.transport_profile_default))
                .into(allocationHolder.giveUserProfile);
        allocationHolder.giveUserName.setText(allocation.getReceiveTableName());

        // Covers exactly the statuses listed in the second and third branches of the first switch.
        // For example, "AL105" shows the driver picture, name and price with the arrow, while
        // "AL102" falls to default and shows only the giving side.
        switch (allocation.getAllocationStatusType()){
            case "AL103":
            case "AL105":
            case "AL106":
            case "AL107":
            case "AL108":
            case "AL113":
            case "AL114":
            case "AL115":
                Glide.with(context.getApplicationContext()).load(ImageUtil.getProfilePath(allocation.getDriverProfile())).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.DATA).circleCrop()
                                .error(R.drawable.transport_profile_default))
                        .into(allocationHolder.getUserProfile);
                allocationHolder.giveUserProfile.setVisibility(View.VISIBLE);
                allocationHolder.giveUserName.setVisibility(View.VISIBLE);
                allocationHolder.getUserProfile.setVisibility(View.VISIBLE);
                allocationHolder.getUserName.setVisibility(View.VISIBLE);
                allocationHolder.getUserName.setText(allocation.getDriverName());
                allocationHolder.givePrice.setVisibility(View.INVISIBLE);
                allocationHolder.getPrice.setVisibility(View.VISIBLE);
                allocationHolder.arrow.setVisibility(View.VISIBLE);
                // The giving money appears on the driver side here and in givePrice in the default
                // branch, so only one of the two price fields is visible at a time.
                allocationHolder.getPrice.setText(CommonUtils.addFormat_won(allocation.getGivingMoney()));
                break;

            default:
                // Resetting the image stops a recycled holder from keeping another row's driver
                // picture, even though the view is made invisible below.
                allocationHolder.getUserProfile.setImageResource(R.drawable.transport_profile_default);
                allocationHolder.giveUserProfile.setVisibility(View.VISIBLE);
                allocationHolder.giveUserName.setVisibility(View.VISIBLE);
                allocationHolder.getUserProfile.setVisibility(View.INVISIBLE);
                allocationHolder.getUserName.setVisibility(View.INVISIBLE);
                allocationHolder.givePrice.setVisibility(View.VISIBLE);
                allocationHolder.getPrice.setVisibility(View.INVISIBLE);
                allocationHolder.arrow.setVisibility(View.INVISIBLE);
                allocationHolder.givePrice.setText(CommonUtils.addFormat_won(allocation.getGivingMoney()));
                break;
        }
    }

    /**
     * Finds the first element whose allocation id equals the item's id, changes only its status,
     * then redraws every row; if none matches, nothing changes but the refresh still runs.
     */
    public void update(Allocation item, String status) {

        Integer order = item.getAllocationId();

        for (Allocation allocation: allocations) {
            // Integer.equals compares values, so ids match even when they are different Integer
            // objects; a null id on a list element throws NullPointerException.
            if (allocation.getAllocationId().equals(order)) {
                allocation.setAllocationStatusType(status);
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseAllocationHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AllocationHolder instances.
        setAllocationUi((AllocationHolder)viewHolder, allocations.get(position));
    }

    @Override
    public BaseAllocationHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drive_main_rv_contents, viewGroup, false);
        return new AllocationAdapter.AllocationHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant view type means every position uses the same holder and layout.
        return 1;
    }
    /**
     * True only for position 0; the value depends on the position alone, not on the list's
     * contents.
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * Looks each child view up once per inflation, so binding does not search the view tree again.
     */
    private class AllocationHolder extends BaseAllocationHolder {
        LinearLayout contentsLayout;
        LinearLayout highlightLayout;
        TextView titleName;
        TextView titleDate;
        ImageView giveUserProfile;
        TextView giveUserName;
        TextView givePrice;
        ImageView arrow;
        ImageView getUserProfile;
        TextView getUserName;
        TextView getPrice;
        TextView resultStatus;
        TextView requestInvoice;
        TextView startDate;
        TextView startPlace;
        TextView endDate;
        TextView endPlace;

        public AllocationHolder(View view) {
            super(view);
            contentsLayout = view.findViewById(R.id.drive_main_contents_layout);
            highlightLayout = view.findViewById(R.id.drive_main_linear);
            titleName = view.findViewById(R.id.drive_main_title_name);
            titleDate = view.findViewById(R.id.drive_main_title_date);
            giveUserProfile = view.findViewById(R.id.drive_main_give_user_profile);
            giveUserName = view.findViewById(R.id.drive_main_give_user_name);
            givePrice = view.findViewById(R.id.drive_main_give_price);
            arrow = view.findViewById(R.id.drive_main_arrow);
            getUserProfile = view.findViewById(R.id.drive_main_get_user_profile);
            getUserName = view.findViewById(R.id.drive_main_get_user_name);
            getPrice = view.findViewById(R.id.drive_main_get_price);
            resultStatus = view.findViewById(R.id.drive_main_result);
            requestInvoice = view.findViewById(R.id.drive_main_request_invoice);
            startDate = view.findViewById(R.id.drive_main_start_date);
            startPlace = view.findViewById(R.id.drive_main_start_place);
            endDate = view.findViewById(R.id.drive_main_end_date);
            endPlace = view.findViewById(R.id.drive_main_end_place);

        }
    }
}

/*
 * Binds a list of allocations to checkable rows in a RecyclerView and reports every checkbox
 * change to an AllocationCallback, which owns the set of selected allocation ids. onBindViewHolder
 * reads that set through haveIdInSet to restore each row's check state. A row's click listener
 * sends the change back through checkboxCallback, then recomputes allChecked from SizeOfSet.
 * AllCheck flips allChecked, applies it to every checkbox bound so far and reports every
 * allocation to the callback. setCallback must be called before the first bind or AllCheck, since
 * both call the callback directly, and a row's content click casts the context to
 * TransportArrivalConfrimActivity to open TransportLookUpActivity.
 */
package net.talrarel.expresso.ui.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.util.DateUtil;

public class TransportArrivalConfirmAdapter extends RecyclerView.Adapter<TransportArrivalConfirmAdapter.ViewHolder> {

    /**
     * Implemented by the host that keeps the selection: checkboxCallback receives the allocation
     * id, its status type and the new checked state, haveIdInSet tells whether an id is selected,
     * and SizeOfSet gives how many are selected.
     */
    public interface AllocationCallback {
        public void checkboxCallback(int allocationId, String allocationStatusType, boolean mIsChecked);
        public boolean haveIdInSet(int allocationId);
        public int SizeOfSet();
        public void viewRefresh(int position);
    }

    private Context context;
    private ArrayList<Allocation> allocations;
    /**
     * Every distinct CheckBox that has been bound, so AllCheck can update rows already on screen;
     * holders are recycled, so this grows with the number of holders created, not with the number
     * of allocations.
     */
    private ArrayList<CheckBox> checkBoxes;
    private AllocationCallback callback;
    /**
     * True when the last bulk toggle or single click left every allocation selected; AllCheck
     * inverts it, so after a click that selects the last item, the next AllCheck clears all.
     */
    private boolean allChecked = false;

    public TransportArrivalConfirmAdapter(Context context) {
        this.context = context;
        this.allocations = new ArrayList<>();
        this.checkBoxes = new ArrayList<>();
    }

    public void setCallback(AllocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Appends to the current list rather than replacing it and sends no change notification, so
     * the caller must notify the RecyclerView.
     */
    public void addArrayList(ArrayList<Allocation> allocations) {
        for(Allocation allocation : allocations)
            this.allocations.add(allocation);
    }

    /**
     * setChecked does not fire the checkboxes' OnClickListener, so the callback is driven only by
     * the loop below. Example: with 3 allocations and allChecked false, one call sets allChecked
     * true and sends 3 checkboxCallback calls with true.
     */
    public void AllCheck() {
        allChecked = !allChecked;
        for(CheckBox chk: checkBoxes) {
            chk.setChecked(allChecked);
        }
        for(Allocation allocation : allocations)
            callback.checkboxCallback(allocation.getAllocationId(), allocation.getAllocationStatusType(), allChecked);
    }

    /**
     * Replaces the list by reference, so the adapter then reads the caller's list; like
     * addArrayList it sends no change notification.
     */
    public void setArrayList(ArrayList<Allocation> allocations) {
        this.allocations = allocations;
    }

    /**
     * Uses the int overload of remove, so later items shift down one index; an index outside the
     * list throws IndexOutOfBoundsException.
     */
    public void removeIdAtList(int idx){
        allocations.remove(idx);
    }

    public Allocation getItem(int position) {
                return allocations.get(position);
        }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    // 아이템들을 보여줄 ViewHolder
    private class ContentViewHolder extends ViewHolder {
        LinearLayout contentLayout;
        ImageView profileImageView;
        TextView companyName;
        TextView dateText;
        TextView stateText;
        CheckBox checkBox;
        TextView startPlaceName;
        TextView startAddress;
        TextView weightText;
        TextView itemName;
        TextView itemCountText;


        public ContentViewHolder(View itemView) {
            super(itemView);

            contentLayout = (LinearLayout)itemView.findViewById(R.id.transport_arrival_confrim_content_layout);
            profileImageView = (ImageView) itemView.findViewById(R.id.transport_arrival_confirm_table_profile);
            companyName = (TextView) itemView.findViewById(R.id.transport_arrival_confirm_table_name);
            stateText = (TextView) itemView.findViewById(R.id.transport_arrival_confirm_allocation_state);
            dateText = (TextView) itemView.findViewById(R.id.transport_arrival_confirm_allocation_date);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
            startPlaceName = (TextView)itemView.findViewById(R.id.transport_arrival_confirm_start_place);
            startAddress = (TextView)itemView.findViewById(R.id.transport_arrival_confirm_start_address);
            itemName = (TextView)itemView.findViewById(R.id.transport_arrival_confirm_item);
            weightText = (TextView)itemView.findViewById(R.id.transport_arrival_confirm_weight);
            itemCountText = (TextView)itemView.findViewById(R.id.transport_arrival_confirm_item_count);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A holder may already have shown another allocation, so every field and listener it shows
        // is set again below.
        final Allocation allocation = allocations.get(position);

        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;

        // View does not override equals, so contains compares by identity and each holder's
        // checkbox is recorded once.
        if (!checkBoxes.contains(contentViewHolder.checkBox)) {
            checkBoxes.add(contentViewHolder.checkBox);
        }

        // The check state comes from the callback's set, not from the view, so a recycled checkbox
        // shows its new allocation's selection.
        contentViewHolder.checkBox.setChecked(callback.haveIdInSet(allocation.getAllocationId()));


        contentViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox mCheckBox = (CheckBox) v;
                boolean mIsChecked = mCheckBox.isChecked();
                // Looks the allocation up again by the position captured when this row was bound.
                Allocation allocation = allocations.get(position);
                callback.checkboxCallback(allocation.getAllocationId(), allocation.getAllocationStatusType(), mIsChecked);
                // True only when the selected count equals the list size, e.g. 4 selected of 4;
                // the next AllCheck then clears every row.
                allChecked = callback.SizeOfSet() == allocations.size();
            }
        });

            // The switch on a String throws NullPointerException when the status is null. AL105
            // fills the getting-on fields and AL107 the getting-off fields; any other status sets
            // the company name and the completed label and clears the other fields. Writing default
            // first does not change which case matches.
            switch (allocation.getAllocationStatusType()) {
                default : // 그 외 상태는 완료로 표시
                    contentViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TransportArrivalConfrimActivity) context).startActivitySingleClear(context, TransportLookUpActivity.class, "ORDER_LOOK_UP", allocation);
                        }
                    });
                    contentViewHolder.companyName.setText(allocation.getTransportCompanyName());
                    contentViewHolder.stateText.setText(R.string.transport_confirm_already_clear);
                    // A recycled holder may still show an AL105 or AL107 row's fields.
                    contentViewHolder.dateText.setText("");
                    contentViewHolder.startPlaceName.setText("");
                    contentViewHolder.startAddress.setText("");
                    contentViewHolder.itemName.setText("");
                    contentViewHolder.itemCountText.setText("");
                    contentViewHolder.weightText.setText("");
                    break;
                case "AL105" :
                    contentViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TransportArrivalConfrimActivity) context).startActivitySingleClear(context, TransportLookUpActivity.class, "ORDER_LOOK_UP", allocation);
                        }
                    });
                    // Clears any long-click listener a recycled holder may still carry.
                    contentViewHolder.contentLayout.setOnLongClickListener(null);
                    contentViewHolder.companyName.setText(allocation.getTransportCompanyName());
                    contentViewHolder.stateText.setText(R.string.transport_confirm_getting_on_place);
                    contentViewHolder.dateText.setText(DateUtil.stringToDateFormat(allocation.getGettingOnArrivalRequestDay(), allocation.getGettingOnArrivalRequestTime()));
                    contentViewHolder.startPlaceName.setText(allocation.getGettingOnPlaceName());
                    contentViewHolder.startAddress.setText(allocation.getGettingOnAddress());
                    // setSelected(true) lets a marquee-ellipsized TextView scroll its text.
                    contentViewHolder.companyName.setSelected(true);
                    contentViewHolder.startPlaceName.setSelected(true);
                    contentViewHolder.itemName.setText(allocation.getItem() != null ? allocation.getItem() : "");
                    // Volume and weight fall back to "0" when null; concatenating an empty string
                    // gives setText a String whatever type the getter returns.
                    contentViewHolder.itemCountText.setText((allocation.getVolume() != null ? allocation.getVolume() : "0") + "");
                    contentViewHolder.weightText.setText((allocation.getWeight() != null ? allocation.getWeight() : "0") + "");
                    break;
                case "AL107" :
                    contentViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TransportArrivalConfrimActivity) context).startActivitySingleClear(context, TransportLookUpActivity.class, "ORDER_LOOK_UP", allocation);
                        }
                    });
                    contentViewHolder.contentLayout.setOnLongClickListener(null);
                    contentViewHolder.companyName.setText(allocation.getTransportCompanyName());
                    contentViewHolder.stateText.setText(R.string.transport_confirm_getting_off_place);
                    // Same fields as AL105 but filled from the getting-off values, so the start
                    // place views show the getting-off place here.
                    contentViewHolder.dateText.setText(DateUtil.stringToDateFormat(allocation.getGettingOffArrivalRequestDay(), allocation.getGettingOffArrivalRequestTime()));
                    contentViewHolder.startPlaceName.setText(allocation.getGettingOffPlaceName());
                    contentViewHolder.startAddress.setText(allocation.getGettingOffAddress());
                    contentViewHolder.companyName.setSelected(true);
                    contentViewHolder.startPlaceName.setSelected(true);
                    contentViewHolder.itemName.setText(allocation.getItem() != null ? allocation.getItem() : "");
                    contentViewHolder.itemCountText.setText((allocation.getVolume() != null ? allocation.getVolume() : "0") + "");
                    contentViewHolder.weightText.setText((allocation.getWeight() != null ? allocation.getWeight() : "0") + "");
                    break;
            }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false because RecyclerView attaches the row itself; every row uses this
        // layout and a ContentViewHolder, which the cast in onBindViewHolder relies on.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_arrival_confirm_rv_contents2, parent, false);
        return new ContentViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return allocations.size();
    }
}

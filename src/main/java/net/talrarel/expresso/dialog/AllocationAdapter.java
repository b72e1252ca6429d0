/*
 * Binds a list of Allocation rows to a RecyclerView, showing each row's limit date, company, item
 * and place with a selection checkbox. The adapter does not own the selection: the callback
 * answers whether an id is selected, receives each checkbox change, and is told whether all rows
 * are selected. That flag comes from comparing the callback's set size with the list size.
 * setCallback must run before any row binds, because binding and clicks call the callback without
 * a null check. toggleAllSelect updates every checkbox bound so far and pushes the new state for
 * every allocation.
 */
package net.talrarel.expresso.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.util.DateUtil;

public class AllocationAdapter  extends RecyclerView.Adapter<AllocationAdapter.AllocationViewHolder> {

    private AllocationCallback callback;
    private boolean allSelected = false;
    private ArrayList<Allocation> allocations = new ArrayList<>();
    /**
     * Holds each distinct CheckBox seen while binding, so toggleAllSelect can update rows already
     * on screen; setData starts a new list.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    public AllocationAdapter(Context context) {

    }

    public void setCallback(AllocationCallback callback) {
        this.callback = callback;
    }

    public interface AllocationCallback {
        void checkboxCallback(Allocation allocation, boolean isSelected);

        void setSelectedAll(boolean isChange);

        boolean haveIdInSet(int id);

        int SizeOfSet();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and does not notify the RecyclerView, so
     * the caller must do that.
     */
    public void setData(ArrayList<Allocation> allocations) {
        this.allocations = allocations;
        checkBoxes = new ArrayList<>();
    }


    @Override
    public AllocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.send_invoice_rv_contents, viewGroup, false);
        // Always creates an ItemViewHolder, which is what makes the cast in onBindViewHolder hold.
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AllocationViewHolder holder, final int position) {

        Allocation item = allocations.get(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        String limitDate = DateUtil.stringToDateFormat(item.getGettingOffArrivalRequestDay(), item.getGettingOffArrivalRequestTime());

        viewHolder.limitDateView.setText(limitDate);
        viewHolder.companyView.setText(item.getTransportCompanyName());
        viewHolder.itemsView.setText(item.getItem());
        viewHolder.placeView.setText(item.getGettingOffPlaceName());



        // Recycled holders reuse their CheckBox, so the contains check keeps each instance in the
        // list once.
        if (!checkBoxes.contains(viewHolder.checkBox))
            checkBoxes.add(viewHolder.checkBox);
        // Checked state is read from the callback's set on every bind, so a recycled row shows its
        // new item's state, not the previous one's.
        viewHolder.checkBox.setChecked(callback.haveIdInSet(item.getAllocationId()));
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // Looks the allocation up by the position captured when this row was bound.
                Allocation allocation = allocations.get(position);
                callback.checkboxCallback(allocation, checkBox.isChecked());
                // With 3 allocations and a set size of 3 after this click, the flag becomes true;
                // unchecking one leaves 2, so it becomes false.
                allSelected = callback.SizeOfSet() == allocations.size();
                callback.setSelectedAll(allSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return allocations.size();
    }

    public class AllocationViewHolder extends RecyclerView.ViewHolder {

        public AllocationViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ItemViewHolder extends AllocationViewHolder {

        TextView limitDateView;
        TextView companyView;
        TextView placeView;
        TextView itemsView;
        CheckBox checkBox;


        public ItemViewHolder(View itemView) {
            super(itemView);
            limitDateView = (TextView) itemView.findViewById(R.id.send_invoice_rv_contents_limit_date);
            companyView = (TextView) itemView.findViewById(R.id.send_invoice_rv_contents_company);
            placeView = (TextView) itemView.findViewById(R.id.send_invoice_rv_contents_place);
            itemsView = (TextView) itemView.findViewById(R.id.send_invoice_rv_contents_items);
            checkBox = (CheckBox) itemView.findViewById(R.id.send_invoice_rv_contents_checkbox);
        }
    }


    /**
     * Only shrinks the list; the caller must notify the RecyclerView of the removal.
     */
    public void removeIdAtList(int position){
        allocations.remove(position);
    }



    public void toggleAllSelect(boolean isChecked) {
        allSelected = isChecked;
        // The checkboxes cover only rows bound so far, while the allocation loop below also
        // reports rows that are off screen.
        for (CheckBox checkBox : checkBoxes)
            checkBox.setChecked(isChecked);
        for (Allocation alloc : allocations)
            callback.checkboxCallback(alloc, isChecked);
    }


}

/*
 * Shows each car of a list as a toggle button and keeps the set of chosen car numbers in step with
 * what the user taps. Binding reads the string array saved under ORDER_TITLE_CAR to paint each
 * button. A tap flips the button and writes the change both to the shared static list
 * TransportManageFragment.allcarstrings and back to that saved array, so the two must describe the
 * same set. The selected flag is inverted relative to membership: a selected button means the car
 * is not chosen, and its next tap adds it.
 */
package net.talrarel.expresso.dialog.Manage_filer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.ui.transport.TransportManageFragment;
import net.talrarel.expresso.util.PreferenceStore;

public class CarFilterAdapter extends RecyclerView.Adapter<CarFilterAdapter.CarViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; rows read it by position, so changes made to it elsewhere
     * show only after the adapter is notified.
     */
    private ArrayList<Bm_tbm_car_bsc_inf> cars ;
    /**
     * Only checked for null in each holder, and when it is null taps do nothing; it is never
     * invoked itself.
     */
    private View.OnClickListener clickListener;

    public CarFilterAdapter(Context context, ArrayList<Bm_tbm_car_bsc_inf> cars, View.OnClickListener clickListener) {
        this.context = context;
        this.cars = cars;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    @Override
    public void onBindViewHolder(CarViewHolder holder, int position) {
        Bm_tbm_car_bsc_inf car = cars.get(position);
        holder.button.setText(car.getCarNo());
        // The saved array is read again for every bound row. Example: if it holds 12A3456 and this
        // car's number is 12A3456, the button gets the on background and stays unselected, so its
        // next tap removes the car.
        if(PreferenceStore.readFromStringArrayPref(context,PreferenceStore.ORDER_TITLE_CAR).contains(car.getCarNo())){
            holder.button.setBackground(androidx.core.content.ContextCompat.getDrawable(context,R.drawable.round_btm_allocation_state_on));
            holder.button.setSelected(false);

        }
        else {
            holder.button.setBackground(androidx.core.content.ContextCompat.getDrawable(context,R.drawable.round_btm_allocation_state_off));
            holder.button.setSelected(true);
        }
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.manage_filter_item, parent, false);
        return new CarViewHolder(view,clickListener);
    }

    public class CarViewHolder extends RecyclerView.ViewHolder {

        public Button button;
        public CarViewHolder(View itemView, final View.OnClickListener clickListener) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.filter_btn);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The button's selected flag picks the branch and is flipped afterwards, so
                        // repeated clicks alternate between adding and removing the car.
                        if(button.isSelected()) {
                            button.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.round_btm_allocation_state_on));
                            button.setSelected(!button.isSelected());
                            // Also stores the car number under a key equal to itself; the removal
                            // branch clears that key by writing null.
                            PreferenceStore.saveToPreferences(context,button.getText().toString(),button.getText().toString());
                            // The contains check keeps duplicates out of the list when the button
                            // state and the list disagree.
                            if(!TransportManageFragment.allcarstrings.contains(button.getText().toString())){
                                TransportManageFragment.allcarstrings.add(button.getText().toString());
                                PreferenceStore.saveToStringArrayPref(context,PreferenceStore.ORDER_TITLE_CAR,TransportManageFragment.allcarstrings);
                            }

                        }
                        else {
                            button.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.round_btm_allocation_state_off));
                            button.setSelected(!button.isSelected());
                            PreferenceStore.saveToPreferences(context,button.getText().toString(),null);
                            TransportManageFragment.allcarstrings.remove(button.getText().toString());
                            PreferenceStore.saveToStringArrayPref(context,PreferenceStore.ORDER_TITLE_CAR,TransportManageFragment.allcarstrings);
                        }

                    }
                }
            });
        }
    }
}

/*
 * Lets the user pick exactly one vehicle type from a grid of buttons during signup. The adapter
 * builds one button per name in the car name catalog and tracks the chosen button in
 * carTypeButton, which drives both the highlighted look and the value getCarTypeCode returns.
 * checkToGoNextStep blocks the step while nothing is chosen, so getCarTypeCode belongs after a
 * passing check. The adapter is kept when the view is rebuilt, and the grid is expanded so every
 * row shows.
 */
package net.talrarel.expresso.views.signupview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;

import app.car.data.CarData;
import app.car.data.catalog.CarTypeCodes;

import net.talrarel.expresso.R;

public class AddCarTypeFragment extends SignupStepFragment {

    /**
     * The button currently selected, or null before the first tap. Its text is the chosen car
     * name.
     */
    Button carTypeButton = null;
    CarTypeAdapter adapter = null;

    public static AddCarTypeFragment newInstance(int step) {
        AddCarTypeFragment fragment = new AddCarTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("step_on_sighup", step);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_car_type, container, false);

        ExpandableHeightGridView cartypeGrid = (ExpandableHeightGridView)view.findViewById(R.id.new_signup_select_cartype_grid);
        // Reusing the existing adapter when the view is rebuilt keeps its name list, and the
        // selection survives in carTypeButton.
        if (adapter == null) {
            adapter = new CarTypeAdapter(getContext());
        }
        cartypeGrid.setExpanded(true);
        cartypeGrid.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean checkToGoNextStep() {
        if (carTypeButton == null) {
            listener.showDialogAtActivity("알림", "차량을 선택하지 않으셨습니다. 다시 선택해 주세요");
            return false;
        }
        return  true;
    }

    /**
     * Maps the chosen display name back to its code through CarData.getItem. A selection must
     * exist, because carTypeButton is dereferenced.
     */
    public String getCarTypeCode() {
        String carName = carTypeButton.getText().toString();
        return CarData.getItem(carName);
    }

    private class CarTypeAdapter extends BaseAdapter {

        private ArrayList<String> carNames = null;
        private Context context;


        CarTypeAdapter(Context context) {
            super();
            this.context = context;
            // Copies the catalog into the adapter's own list.
            carNames  = new ArrayList<>(CarTypeCodes.car_name_list);
        }

        @Override
        public int getCount() {
            return carNames.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads carNames by position directly, so this method and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Button button;
            if (v == null) {
                // A recycled view is reused as it is. A new one is a button whose onDraw reapplies
                // the selected state whenever it is the chosen button, so a redraw keeps it
                // highlighted.
                button = new AppCompatButton(this.context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        Button button = carTypeButton;
                        if (button != null) {
                            if (button.equals(this)) {
                                setSelected(true);
                            }
                        }
                        super.onDraw(canvas);
                    }
                };
            } else {
                button = (Button) v;
            }


            button.setText(carNames.get(position));
            button.setBackgroundResource(R.drawable.selected_button_color_selector);
            // The two-argument getColorStateList exists from API 23 onward; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setTextColor(getResources().getColorStateList(R.color.selected_button_text_color_selector, null));
            }else {
                button.setTextColor(getResources().getColorStateList(R.color.selected_button_text_color_selector));
            }

            // A tap clears the previous button's selected state before marking the tapped one, so
            // at most one button is highlighted.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button button = carTypeButton;
                    if (button != null) {
                        button.setSelected(false);
                    }
                    carTypeButton = (Button) view;
                    carTypeButton.setSelected(true);
                }
            });

            // When a view is bound to the chosen name, carTypeButton moves to that view. The
            // selection then follows the name, not a particular button object, as the grid
            // rebuilds its views.
            if (carTypeButton != null && carTypeButton.getText().toString().equals(carNames.get(position))) {
                carTypeButton = button;
            }

            return button;
        }
    }
}

/*
 * Lets the user choose one load capacity during signup from a grid of buttons built from
 * CarData.getTonnage. The chosen button is held in tonnageButton, which sets the highlight and
 * supplies the text getCarTnng returns. checkToGoNextStep shows a warning and blocks the step
 * until a choice exists, so getCarTnng should follow a passing check. The adapter is kept across
 * view rebuilds, and the grid measures to its full height.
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

import net.talrarel.expresso.R;

public class AddCarWeightFragment extends SignupStepFragment {

    /**
     * Currently selected tonnage button, or null until the user taps one.
     */
    Button tonnageButton = null;
    TonnageAdapter adapter = null;

    public static AddCarWeightFragment newInstance(int step) {
        AddCarWeightFragment fragment = new AddCarWeightFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("step_on_sighup", step);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_car_weight, container, false);

        ExpandableHeightGridView tonnageGridView = (ExpandableHeightGridView)view.findViewById(R.id.new_signup_select_carweight_grid);
        // The adapter is created only once, so a rebuilt view reuses it along with the current
        // selection.
        if (adapter == null) {
            adapter = new TonnageAdapter(getContext());
        }
        tonnageGridView.setExpanded(true);
        tonnageGridView.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean checkToGoNextStep() {
        if (tonnageButton == null) {
            listener.showDialogAtActivity("경고", "적재량을 선택하지 않으셨습니다. 다시 선택해 주세요");
            return false;
        }
        return true;
    }

    public String getCarTnng() {
        // Returns the button's label as shown, not a code. Calling it with no selection
        // dereferences null.
        return tonnageButton.getText().toString();
    }

    private class TonnageAdapter extends BaseAdapter {

        private ArrayList<String> tonnages = null;
        private Context context;


        TonnageAdapter(Context context) {
            super();
            this.context = context;
            tonnages = CarData.getTonnage();
        }

        @Override
        public int getCount() {
            return tonnages.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are read from tonnages by position inside getView, so this method and
            // getItemId return fixed placeholders.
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
                // New buttons redraw themselves as selected while they are the chosen one;
                // recycled views are only relabelled below.
                button = new AppCompatButton(this.context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        Button button = tonnageButton;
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


            button.setText(tonnages.get(position));
            button.setBackgroundResource(R.drawable.selected_button_color_selector);
            // The Theme-taking overload needs API 23 or later, so older devices fall back to the
            // single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setTextColor(getResources().getColorStateList(R.color.selected_button_text_color_selector, null));
            }else {
                button.setTextColor(getResources().getColorStateList(R.color.selected_button_text_color_selector));
            }

            // Clicking deselects whichever button was chosen before and selects the clicked one,
            // keeping a single highlight.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button button = tonnageButton;
                    if (button != null) {
                        button.setSelected(false);
                    }
                    tonnageButton = (Button) view;
                    tonnageButton.setSelected(true);
                }
            });

            // Re-points tonnageButton at whichever view now shows the chosen tonnage, so the
            // choice stays tied to its label across view reuse.
            if (tonnageButton != null && tonnageButton.getText().toString().equals(tonnages.get(position))) {
                tonnageButton = button;
            }

            return button;
        }
    }
}

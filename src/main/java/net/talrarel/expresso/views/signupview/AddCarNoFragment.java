/*
 * Shows the car number, car type and owner for the signup step that registers a vehicle. The host
 * calls setCarNo and setCar_type before the view is created so that onCreateView can prefill them;
 * the type view and its label are hidden when no type is set. checkToGoNextStep returns false in
 * every case and asks the host, through listener, to show either a warning or a confirmation
 * dialog. The getters read straight from the views, so they need the view to exist.
 */
package net.talrarel.expresso.views.signupview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.car.data.CarData;

import net.talrarel.expresso.R;

public class AddCarNoFragment extends SignupStepFragment {

    TextView carNoView;
    TextView carTypeView;
    TextView carTypeTextView;
    TextView ownerView;
    String carNo;
    String carType;



    public static AddCarNoFragment newInstance(int step) {
        AddCarNoFragment fragment = new AddCarNoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("step_on_sighup", step);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_car_no, container, false);
        carNoView = (TextView) view.findViewById(R.id.new_signup_car_no);
        ownerView = (TextView)view.findViewById(R.id.new_signup_car_owner);
        carTypeView = (TextView) view.findViewById(R.id.new_signup_car_type);
        carTypeTextView = (TextView) view.findViewById(R.id.new_signup_car_type_tv);
        // Only a non-empty number replaces the text the layout provides.
        if(carNo != null && !carNo.equals("")) {
            carNoView.setText(carNo);
        }
        if(carType == null || carType.equals("")) {
            carTypeView.setVisibility(View.INVISIBLE);
            carTypeTextView.setVisibility(View.INVISIBLE);
        }else {
            // The stored value is a code that CarData.getName turns into the displayed name, so
            // getCar_type_set returns that name, not the code.
            carTypeView.setText(CarData.getName(carType));
        }

        return view;
    }

    @Override
    public boolean checkToGoNextStep() {

        // Spaces are removed before the empty test, so a number made only of spaces counts as
        // missing.
        if (carNoView.getText().toString().replace(" ", "").equals("")) {

            listener.showDialogAtActivity(getString(R.string.warning),
                    getString(R.string.signup_dialog_need_add_car_no));
        }else if (ownerView.getText().toString().replace(" ", "").equals("")) {
            // A whitespace-only owner is cleared to empty, and then the same confirmation dialog
            // as in the final branch is shown.
            ownerView.setText("");
            listener.showTwoButtonDialogAtActivity(getString(R.string.warning),
                    getString(R.string.signup_dialog_set_default_car));
        }else {

            listener.showTwoButtonDialogAtActivity(getString(R.string.warning),
                    getString(R.string.signup_dialog_set_default_car));
        }

        // Returned on every branch, so this method by itself never lets the step advance.
        return false;
    }

    public void setCarNo(String carNo){
        this.carNo = carNo;
    }
    public void setCar_type(String carType) {
        this.carType = carType;
    }

    public void setCarOwner(String carOwner) {

    }
    public String getCarNo() {
        return carNoView.getText().toString();
    }

    public String getCar_type_set() {
        return carTypeView.getText().toString();
    }

    public String getOwnerNm() {

        return ownerView.getText().toString();
    }
}

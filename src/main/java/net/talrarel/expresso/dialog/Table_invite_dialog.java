/*
 * Collects a car number and a car type for an invite. The spinner lists the shared
 * CarTypeCodes.car_name_list. Each selection passes the car number typed so far and the chosen
 * type to the InviteListener, then stores the type in preferences under INVITE_CAR_TYPE. Because
 * this happens on selection, not on OK, text typed after the last selection is not reported.
 * setInviteDialogListener must be called before the dialog is shown, since the selection handler
 * calls the listener unconditionally.
 */
package net.talrarel.expresso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.car.data.catalog.CarTypeCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.util.PreferenceStore;

public class Table_invite_dialog extends Dialog{
    private EditText  carNoInput;
    private Context context;
    private Spinner carTypeSpinner;
    private Button okButton;
    private Button cancelButton;
    private ArrayAdapter<String> carTypeAdapter;

    private InviteListener listener;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    /**
     * Receives the car number text and the car type name each time the spinner selection changes.
     */
    public interface InviteListener{
        void onPositiveClicked(String carno, String caritem);
    }


    public Table_invite_dialog(Context context, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context);
        this.context = context;
        this.okListener =okListener;
        this.cancelListener = cancelListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_invite_dialog);

        carNoInput = findViewById(R.id.carno);
        carTypeSpinner = findViewById(R.id.car_all_tupe_Spinner);
        okButton = findViewById(R.id.okButton);
        cancelButton = findViewById(R.id.cancelButton);

        // If the shared list is null, the spinner gets no adapter and the InviteListener is never
        // called.
        if(CarTypeCodes.car_name_list!=null){
            carTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
                    CarTypeCodes.car_name_list);
            carTypeSpinner.setAdapter(carTypeAdapter);
            carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    // The listener is told first, then the same type name is written to
                    // preferences.
                    listener.onPositiveClicked(carNoInput.getText().toString(),CarTypeCodes.car_name_list.get(i));
                    PreferenceStore.saveToPreferences(context, PreferenceStore.INVITE_CAR_TYPE, CarTypeCodes.car_name_list.get(i));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // When nothing is selected, a fixed default type string is reported and no
                    // preference is written.
                    listener.onPositiveClicked(carNoInput.getText().toString(),"카고");
                }
            });
        }
        if(okListener!=null){
            okButton.setOnClickListener(okListener);
        }
        if(okListener!=null){
            okButton.setOnClickListener(okListener);
        }
        if(cancelListener!=null){
            cancelButton.setOnClickListener(cancelListener);
        }

    }
    /**
     * Must be called before the dialog is shown, because the spinner handlers use the listener
     * without a null check.
     */
    public void setInviteDialogListener(InviteListener inviteListener) {
this.listener= inviteListener;
    }
}

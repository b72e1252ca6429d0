package net.talrarel.expresso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.util.PreferenceStore;

/**
 * Lets the user pick a target table from a spinner. Each selection stores that table's number in
 * preferences under MASTER_TABLE_NUM, where other code can read it. tableNames supplies the
 * spinner labels and tables supplies the numbers at the same positions. The OK and cancel actions
 * belong to the caller's listeners, and the dialog does not close itself.
 */
public class OpenFreight_CustomDialog extends Dialog {

    public Context mContext;
    private ArrayList<String> tableNames;
    private ArrayList<Tablesv2> tables;
    private Spinner tableSpinner;
    private Button okButton, cancelButton;
    private TextView titleView;
    private View.OnClickListener okListener, cancelListener;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * The lists are raw types. tables must hold Tablesv2 items in the same order as tableNames,
     * because a spinner position indexes both.
     */
    public OpenFreight_CustomDialog(Context context, String title, ArrayList tables, ArrayList tableNames, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context);
        mContext = context;
        this.tables = tables;
        this.tableNames = tableNames;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_freight__custom_dialog);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        okButton = (Button)findViewById(R.id.open_okButton);
        cancelButton = (Button)findViewById(R.id.open_cancelButton);
        titleView = (TextView)findViewById(R.id.open_table_list_title);
        tableSpinner = (Spinner)findViewById(R.id.open_table_list_Spinner);

        titleView.setText("수락 받을 테이블을 지정해야 합니다.");
        // With a null name list the spinner gets no adapter, and nothing is ever saved.
        if (tableNames != null) {
            spinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, tableNames);
            tableSpinner.setAdapter(spinnerAdapter);
            tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Overwrites the stored number on every selection, so the last item picked
                    // wins. getTableno() must be non-null, because intValue() is called on it.
                    PreferenceStore.saveToPreferences(mContext, PreferenceStore.MASTER_TABLE_NUM, tables.get(position).getTableno().intValue());
                    // Reads the value back with a default of 0 to log what was actually stored.
                    Log.d("목록", "저장된번호"+PreferenceStore.readFromPreferences(mContext, PreferenceStore.MASTER_TABLE_NUM, 0));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // A null listener leaves its button with no handler, so tapping it does nothing.
        if(okListener!=null)okButton.setOnClickListener(okListener);
        if(cancelListener!=null)cancelButton.setOnClickListener(cancelListener);
    }
}

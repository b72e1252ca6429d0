/*
 * Lets the user pick a table from a spinner and saves it to preferences. tables and tableNames are
 * parallel lists: the spinner shows the names, and the selected position indexes tables. Both
 * lists must therefore match in order and length. The table number is written under
 * MASTER_TABLE_NUM on each selection, not when OK is pressed. The OK and cancel buttons only get
 * the caller's listeners.
 */
package net.talrarel.expresso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.rest.dtobeans.Table_master_selectDTO;
import net.talrarel.expresso.util.PreferenceStore;

public class TableSelectDialog extends Dialog {


    private ArrayList<Tablesv2> tables;
    private ArrayList<String> tableNames;



    private Spinner tableSpinner;
    private ArrayAdapter<String> adapter;
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;

    Context context;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;




    /**
     * The raw ArrayList parameters go into typed fields unchecked, so tables must hold Tablesv2
     * and tableNames must hold String.
     */
    public TableSelectDialog(Context context, String title, ArrayList tables, ArrayList tableNames, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        super(context);
        this.context = context;
        this.tables = tables;
        this.tableNames = tableNames;
        okListener = okClick;
        cancelListener = cancelClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialog_table_select);

        okButton = findViewById(R.id.okButton);
        cancelButton = findViewById(R.id.cancelButton);
        titleView = findViewById(R.id.table_list_title);
        tableSpinner = findViewById(R.id.table_list_Spinner);
        titleView.setText("주문등록이 가능한 테이블을 \n"+" 지정해야 합니다.");

        // With null names no adapter is set, so the spinner stays empty and no table number is
        // saved.
        if(tableNames!=null)
        {
            adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,tableNames);
            tableSpinner.setAdapter(adapter);
            tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Table_master_selectDTO table_master_selectDTO = new Table_master_selectDTO();
                    table_master_selectDTO.setTable_master_Name(tables.get(position).getTablename());
                    table_master_selectDTO.setTable_master_No(tables.get(position).getTableno());
                    // Spinner also reports its initial selection after layout, so position 0 is
                    // usually saved without any user tap.
                    PreferenceStore.saveToPreferences(context,PreferenceStore.MASTER_TABLE_NUM, tables.get(position).getTableno().intValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // A null listener leaves that button without a click handler.
        if(okListener!=null){
            okButton.setOnClickListener(okListener);
        }
        if(cancelListener!=null){
            cancelButton.setOnClickListener(cancelListener);
        }

    }
}

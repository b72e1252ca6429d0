/*
 * Builds a full-screen, dimmed dialog where a user sets freight search filters: a minimum cost, up
 * to three loading and three unloading places, tonnage, mixed-or-dedicated loading, loading and
 * unloading date types, and car type. Each place is a chain of three spinners (sido, sigungu,
 * dong) filled level by level from the address API. Selecting an entry in one level requests the
 * next level through the shared item-selected listener. If setOptionData ran before the dialog was
 * created, initSpinners restores that data into the form. Confirm hands a freshly built
 * SearchOptionData to the callback, and dismiss cancels every address request still tracked in
 * pendingCalls.
 */
package net.talrarel.expresso.ui.openfreight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.car.data.CarData;
import app.car.data.ResultCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.SearchOptionData;
import net.talrarel.expresso.rest.dtobeans.AddressListDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.util.DateUtil;

/**
 * Dialog whose state is the bound views, the optional saved options and the list of in-flight
 * address calls; it must be shown (so onCreate runs) before any view field is non-null.
 */
public class OpenFreightSearchDialog extends Dialog {
    /**
     * Receives the cancel and confirm button events; the dialog itself never closes on either
     * button, so closing is left to this receiver.
     */
    private OpenFreightSearchCallback callback;
    /**
     * Kept separately from the Dialog's own context and used for adapters, toasts and string
     * lookups, including inside network callbacks.
     */
    private Context context;

    // UI
    private EditText minCostEdit;
    private CheckBox loadingCheck1;
    private CheckBox loadingCheck2;
    private CheckBox loadingCheck3;
    private CheckBox unloadingCheck1;
    private CheckBox unloadingCheck2;
    private CheckBox unloadingCheck3;
    private Spinner loadingSido1;
    private Spinner loadingSido2;
    private Spinner loadingSido3;
    private Spinner loadingSigungu1;
    private Spinner loadingSigungu2;
    private Spinner loadingSigungu3;
    private Spinner loadingDong1;
    private Spinner loadingDong2;
    private Spinner loadingDong3;
    private Spinner unloadingSido1;
    private Spinner unloadingSido2;
    private Spinner unloadingSido3;
    private Spinner unloadingSigungu1;
    private Spinner unloadingSigungu2;
    private Spinner unloadingSigungu3;
    private Spinner unloadingDong1;
    private Spinner unloadingDong2;
    private Spinner unloadingDong3;
    private Spinner carTonSpinner;
    private Spinner mixedLoadingSpinner;
    private Spinner loadingDateSpinner;
    private Spinner unloadingDateSpinner;
    private Spinner carTypeSpinner;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Options to restore into the form; null means a fresh form. A non-null value also turns on
     * auto-selection for every address level load, in initSpinners and in the item-selected
     * listener alike.
     */
    private SearchOptionData searchOptionData;

    // api call reference
    ArrayList<Call> pendingCalls = new ArrayList<>();

    /**
     * These labels are both the spinner entries the user sees and the values collectOptionData
     * compares against, and saved display strings are matched back to them with indexOf, so
     * changing a label's text stops older saved options from being re-selected.
     */
    private static String ANY_LABEL = "전체";
    private static String MIXED_LOADING_LABEL = "혼적";
    private static String DEDICATED_LOADING_LABEL = "독차";
    private static String LOADING_DATE_SAME_DAY_LABEL = "지상";
    private static String LOADING_DATE_AM_LABEL = "당상";
    private static String LOADING_DATE_NEXT_DAY_LABEL = "내상";
    private static String UNLOADING_DATE_SAME_DAY_LABEL = "당착";
    private static String UNLOADING_DATE_NEXT_DAY_LABEL = "내착";
    private static String UNLOADING_DATE_WEEK_LABEL = "월착";



    /**
     * The translucent, title-less theme lets the window attributes set in onCreate (dim and size)
     * decide how the dialog looks over the screen behind it.
     */
    public OpenFreightSearchDialog(Context context, OpenFreightSearchCallback callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Must run after bindViews, because every step writes to the bound views. It fills the cost
     * field, wires the place checkboxes and address spinners, fills the fixed-choice spinners and
     * restores any saved options into them. Finally it attaches the two button handlers.
     */
    private void initSpinners(){
        // load search options data
        if (searchOptionData != null)
            minCostEdit.setText(Integer.toString(searchOptionData.getMinTransportCost()));
        else
            minCostEdit.setText("0");

        // load addres list and configure checkboxes
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // One listener serves all six place checkboxes; the view id picks the slot, and the
            // slot's three spinners are enabled or disabled together to match the box's new state.
            @Override
            public void onClick(View v) {
                boolean ischecked = ((CheckBox)v).isChecked();

                switch (v.getId()) {
                    case R.id.checkbox_openfreight_search_loading_1: {
                        // The sido list is fetched lazily, only the first time a slot's checkbox
                        // is clicked while its sido spinner has no adapter; later clicks, checking
                        // or unchecking, reuse the loaded list. autoSelect is false here because
                        // the user is picking a new place.
                        if (loadingSido1.getAdapter() == null)
                            loadAddressList(null, null, loadingSido1, false);

                        loadingSido1.setEnabled(ischecked);
                        loadingSigungu1.setEnabled(ischecked);
                        loadingDong1.setEnabled(ischecked);
                        break;
                    }
                    case R.id.checkbox_openfreight_search_loading_2: {
                        if (loadingSido2.getAdapter() == null)
                            loadAddressList(null, null, loadingSido2, false);

                        loadingSido2.setEnabled(ischecked);
                        loadingSigungu2.setEnabled(ischecked);
                        loadingDong2.setEnabled(ischecked);
                        break;
                    }
                    case R.id.checkbox_openfreight_search_loading_3: {
                        if (loadingSido3.getAdapter() == null)
                            loadAddressList(null, null, loadingSido3, false);

                        loadingSido3.setEnabled(ischecked);
                        loadingSigungu3.setEnabled(ischecked);
                        loadingDong3.setEnabled(ischecked);
                        break;
                    }
                    case R.id.checkbox_openfreight_search_unloading_1: {
                        if (unloadingSido1.getAdapter() == null)
                            loadAddressList(null, null, unloadingSido1, false);

                        unloadingSido1.setEnabled(ischecked);
                        unloadingSigungu1.setEnabled(ischecked);
                        unloadingDong1.setEnabled(ischecked);
                        break;
                    }
                    case R.id.checkbox_openfreight_search_unloading_2: {
                        if (unloadingSido2.getAdapter() == null)
                            loadAddressList(null, null, unloadingSido2, false);

                        unloadingSido2.setEnabled(ischecked);
                        unloadingSigungu2.setEnabled(ischecked);
                        unloadingDong2.setEnabled(ischecked);
                        break;
                    }
                    case R.id.checkbox_openfreight_search_unloading_3: {
                        if (unloadingSido3.getAdapter() == null)
                            loadAddressList(null, null, unloadingSido3, false);

                        unloadingSido3.setEnabled(ischecked);
                        unloadingSigungu3.setEnabled(ischecked);
                        unloadingDong3.setEnabled(ischecked);
                        break;
                    }
                }
            }
        };
        loadingCheck1.setOnClickListener(onClickListener);
        loadingCheck2.setOnClickListener(onClickListener);
        loadingCheck3.setOnClickListener(onClickListener);
        unloadingCheck1.setOnClickListener(onClickListener);
        unloadingCheck2.setOnClickListener(onClickListener);
        unloadingCheck3.setOnClickListener(onClickListener);

        // Without saved options the form starts fresh: the spinners of the listed slots are
        // disabled, and no address list is fetched until a checkbox is clicked.
        if (searchOptionData == null) {
            loadingCheck1.setChecked(false);
            loadingSido2.setEnabled(false);
            loadingSigungu2.setEnabled(false);
            loadingDong2.setEnabled(false);
            loadingSido3.setEnabled(false);
            loadingSigungu3.setEnabled(false);
            loadingDong3.setEnabled(false);
            unloadingSido1.setEnabled(false);
            unloadingSigungu1.setEnabled(false);
            unloadingDong1.setEnabled(false);
            unloadingSido2.setEnabled(false);
            unloadingSigungu2.setEnabled(false);
            unloadingDong2.setEnabled(false);
            unloadingSido3.setEnabled(false);
            unloadingSigungu3.setEnabled(false);
            unloadingDong3.setEnabled(false);
        }
        else {
            // With saved options, a slot whose saved place list is non-null starts checked;
            // otherwise its spinners are disabled. setChecked does not fire the OnClickListener,
            // so no sido list is fetched here; the loads follow further down.
            if (searchOptionData.getLoadingPlace1() != null)
                loadingCheck1.setChecked(true);
            else {
                loadingSido1.setEnabled(false);
                loadingSigungu1.setEnabled(false);
                loadingDong1.setEnabled(false);
            }
            if (searchOptionData.getLoadingPlace2() != null)
                loadingCheck2.setChecked(true);
            else {
                loadingSido2.setEnabled(false);
                loadingSigungu2.setEnabled(false);
                loadingDong2.setEnabled(false);
            }
            if (searchOptionData.getLoadingPlace3() != null)
                loadingCheck3.setChecked(true);
            else {
                loadingSido3.setEnabled(false);
                loadingSigungu3.setEnabled(false);
                loadingDong3.setEnabled(false);
            }
            if (searchOptionData.getUnloadingPlace1() != null)
                unloadingCheck1.setChecked(true);
            else {
                unloadingSido1.setEnabled(false);
                unloadingSigungu1.setEnabled(false);
                unloadingDong1.setEnabled(false);
            }
            if (searchOptionData.getUnloadingPlace2() != null)
                unloadingCheck2.setChecked(true);
            else {
                unloadingSido2.setEnabled(false);
                unloadingSigungu2.setEnabled(false);
                unloadingDong2.setEnabled(false);
            }
            if (searchOptionData.getUnloadingPlace3() != null)
                unloadingCheck3.setChecked(true);
            else {
                unloadingSido3.setEnabled(false);
                unloadingSigungu3.setEnabled(false);
                unloadingDong3.setEnabled(false);
            }
        }

        // The listener is attached before any address adapter exists, so the selection event that
        // follows each adapter being set is caught and the next level can load.
        loadingSido1.setOnItemSelectedListener(itemSelectedListener);
        loadingSido2.setOnItemSelectedListener(itemSelectedListener);
        loadingSido3.setOnItemSelectedListener(itemSelectedListener);
        loadingSigungu1.setOnItemSelectedListener(itemSelectedListener);
        loadingSigungu2.setOnItemSelectedListener(itemSelectedListener);
        loadingSigungu3.setOnItemSelectedListener(itemSelectedListener);
        loadingDong1.setOnItemSelectedListener(itemSelectedListener);
        loadingDong2.setOnItemSelectedListener(itemSelectedListener);
        loadingDong3.setOnItemSelectedListener(itemSelectedListener);
        unloadingSido1.setOnItemSelectedListener(itemSelectedListener);
        unloadingSido2.setOnItemSelectedListener(itemSelectedListener);
        unloadingSido3.setOnItemSelectedListener(itemSelectedListener);
        unloadingSigungu1.setOnItemSelectedListener(itemSelectedListener);
        unloadingSigungu2.setOnItemSelectedListener(itemSelectedListener);
        unloadingSigungu3.setOnItemSelectedListener(itemSelectedListener);
        unloadingDong1.setOnItemSelectedListener(itemSelectedListener);
        unloadingDong2.setOnItemSelectedListener(itemSelectedListener);
        unloadingDong3.setOnItemSelectedListener(itemSelectedListener);

        // load sido from server
        if (searchOptionData != null) {
            // Each saved slot gets its sido list with autoSelect on. The response selects the
            // saved sido, that selection loads the sigungu list, and so on down to dong,
            // rebuilding the whole chain from the saved names.
            if (searchOptionData.getLoadingPlace1() != null)
                loadAddressList(null, null, loadingSido1, true);
            if (searchOptionData.getLoadingPlace2() != null)
                loadAddressList(null, null, loadingSido2, true);
            if (searchOptionData.getLoadingPlace3() != null)
                loadAddressList(null, null, loadingSido3, true);
            if (searchOptionData.getUnloadingPlace1() != null)
                loadAddressList(null, null, unloadingSido1, true);
            if (searchOptionData.getUnloadingPlace2() != null)
                loadAddressList(null, null, unloadingSido2, true);
            if (searchOptionData.getUnloadingPlace3() != null)
                loadAddressList(null, null, unloadingSido3, true);
        }

        // set cartonspinner and car type spinner
        ArrayList<String> carTonList = new ArrayList<>();
        // The tonnage list is copied into a new ArrayList, so removing an entry below changes only
        // this dialog's list and not the catalog's.
        ArrayList<String> tonageList = new ArrayList<>(CarData.getTonnage());
        // The catalog's placeholder entry is dropped from this copy, and ANY_LABEL takes the first
        // slot instead.
        tonageList.remove(CarData.TON_DEFAULT);
        carTonList.add(ANY_LABEL);
        carTonList.addAll(tonageList);
        // Every fixed-choice spinner uses the same item and drop-down layouts as the address
        // spinners.
        ArrayAdapter<String> carTonAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, carTonList);
        carTonAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        carTonSpinner.setAdapter(carTonAdapter);
        if (searchOptionData != null)
            carTypeSpinner.setSelection(carTonList.indexOf(searchOptionData.getCarTons()));

        // configure mixed loading spinner
        ArrayList<String> mixedLoadingList = new ArrayList<>();
        mixedLoadingList.add(ANY_LABEL);
        mixedLoadingList.add(MIXED_LOADING_LABEL);
        mixedLoadingList.add(DEDICATED_LOADING_LABEL);
        ArrayAdapter<String> mixedLoadingAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, mixedLoadingList);
        mixedLoadingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        mixedLoadingSpinner.setAdapter(mixedLoadingAdapter);
        // With no saved options, index 0 (ANY_LABEL) is chosen. Otherwise the saved display string
        // is looked up in the same label list, so the saved text must equal one of these labels.
        if (searchOptionData == null)
            mixedLoadingSpinner.setSelection(0);
        else
            mixedLoadingSpinner.setSelection(mixedLoadingList.indexOf(searchOptionData.getMixedLoadingString()));

        // configure date spinners
        ArrayList<String> loadingDateList = new ArrayList<>();
        loadingDateList.add(ANY_LABEL);
        loadingDateList.add(LOADING_DATE_SAME_DAY_LABEL);
        loadingDateList.add(LOADING_DATE_AM_LABEL);
        loadingDateList.add(LOADING_DATE_NEXT_DAY_LABEL);
        ArrayAdapter<String> loadingDateAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, loadingDateList);
        loadingDateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        loadingDateSpinner.setAdapter(loadingDateAdapter);
        // A fresh form defaults the loading date to index 2, which is LOADING_DATE_AM_LABEL in the
        // list built just above.
        if (searchOptionData == null)
            loadingDateSpinner.setSelection(2);
        else
            loadingDateSpinner.setSelection(loadingDateList.indexOf(searchOptionData.getLoadingDateType()));

        ArrayList<String> unloadingDateList = new ArrayList<>();
        unloadingDateList.add(ANY_LABEL);
        unloadingDateList.add(UNLOADING_DATE_SAME_DAY_LABEL);
        unloadingDateList.add(UNLOADING_DATE_NEXT_DAY_LABEL);
        unloadingDateList.add(UNLOADING_DATE_WEEK_LABEL);
        ArrayAdapter<String> unloadingDateAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, unloadingDateList);
        unloadingDateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        unloadingDateSpinner.setAdapter(unloadingDateAdapter);
        // No default is set for a fresh form, so the spinner keeps the selection it gets from its
        // new adapter, the first entry, ANY_LABEL.
        if (searchOptionData != null)
            unloadingDateSpinner.setSelection(unloadingDateList.indexOf(searchOptionData.getUnloadingDateType()));

        // configure car type spinner
        ArrayList<String> carTypeList = new ArrayList<>();
        // ANY_LABEL is prepended to the catalog's car types. collectOptionData maps it to an empty
        // car type, so the ANY choice sends no car type filter.
        carTypeList.add(ANY_LABEL);
        carTypeList.addAll(CarData.getCarType());
        ArrayAdapter<String> carTypeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, carTypeList);
        carTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        carTypeSpinner.setAdapter(carTypeAdapter);
        if (searchOptionData != null)
            carTypeSpinner.setSelection(carTypeList.indexOf(searchOptionData.getCarTypeString()));

        // Tonnage is restored by looking up the saved tons text in carTonList, the same list the
        // spinner was just given.
        if (searchOptionData != null)
            carTonSpinner.setSelection(carTonList.indexOf(searchOptionData.getCarTons()));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies the callback; the name clickCancle is the interface method's own
                // spelling.
                callback.clickCancle();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm path gathers the current form state at click time, so values still
                // loading from the server are taken as they stand when the button is pressed.
                callback.clickConfirm(collectOptionData());
            }
        });
    }

    /**
     * Drives the address cascade. A sido selection loads the sigungu list under it into the same
     * slot's sigungu spinner, and a sigungu selection loads the dong list using that slot's
     * currently selected sido. Dong spinners and other spinners match no case and do nothing. For
     * example, picking the second entry of loadingSido2 calls loadAddressList with that entry's
     * text and fills loadingSigungu2. That fill then selects a sigungu, which in turn loads
     * loadingDong2.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int i, long l) {
            // Reads the label from the selected row view itself, which assumes the row view of
            // spinner_item_layout passed in is a TextView.
            String selectedItem = (String) ((TextView)view).getText();

            switch (spinner.getId()) {
                case R.id.spinner_openfreight_search_loading_sido_1: {
                    // autoSelect follows whether saved options exist, so while they do, every
                    // reload of a lower level tries to jump to the saved entry again, even after a
                    // user change higher up.
                    loadAddressList(selectedItem, null, loadingSigungu1, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_loading_sido_2: {
                    loadAddressList(selectedItem, null, loadingSigungu2, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_loading_sido_3: {
                    loadAddressList(selectedItem, null, loadingSigungu3, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_loading_sigungu_1: {
                    // The sido comes from the sibling spinner's current selection rather than from
                    // this event, pairing the chosen sigungu with its parent for the dong request.
                    loadAddressList((String)loadingSido1.getSelectedItem(), selectedItem, loadingDong1, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_loading_sigungu_2: {
                    loadAddressList((String)loadingSido2.getSelectedItem(), selectedItem, loadingDong2, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_loading_sigungu_3: {
                    loadAddressList((String)loadingSido3.getSelectedItem(), selectedItem, loadingDong3, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_unloading_sido_1: {
                    loadAddressList(selectedItem, null, unloadingSigungu1, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_unloading_sido_2: {
                    loadAddressList(selectedItem, null, unloadingSigungu2, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_unloading_sido_3: {
                    loadAddressList(selectedItem, null, unloadingSigungu3, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_unloading_sigungu_1: {
                    loadAddressList((String)unloadingSido1.getSelectedItem(), selectedItem, unloadingDong1, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_unloading_sigungu_2: {
                    loadAddressList((String)unloadingSido2.getSelectedItem(), selectedItem, unloadingDong2, searchOptionData != null ? true : false);
                    break;
                }
                case R.id.spinner_openfreight_search_unloading_sigungu_3: {
                    loadAddressList((String)unloadingSido3.getSelectedItem(), selectedItem, unloadingDong3, searchOptionData != null ? true : false);
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    /**
     * Must run after setContentView; before that, findViewById finds no views and every field
     * would be null.
     */
    private void bindViews(){
        minCostEdit = ((EditText) findViewById(R.id.edittext_openfreight_search_min_cost));

        loadingCheck1 = (CheckBox) findViewById(R.id.checkbox_openfreight_search_loading_1);
        loadingCheck2 = (CheckBox) findViewById(R.id.checkbox_openfreight_search_loading_2);
        loadingCheck3 = (CheckBox) findViewById(R.id.checkbox_openfreight_search_loading_3);
        unloadingCheck1 = (CheckBox) findViewById(R.id.checkbox_openfreight_search_unloading_1);
        unloadingCheck2 = (CheckBox) findViewById(R.id.checkbox_openfreight_search_unloading_2);
        unloadingCheck3 = (CheckBox) findViewById(R.id.checkbox_openfreight_search_unloading_3);

        loadingSido1 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_sido_1);
        loadingSido2 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_sido_2);
        loadingSido3 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_sido_3);
        loadingSigungu1 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_sigungu_1);
        loadingSigungu2 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_sigungu_2);
        loadingSigungu3 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_sigungu_3);
        loadingDong1 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_eupmyeondong_1);
        loadingDong2 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_eupmyeondong_2);
        loadingDong3 = (Spinner) findViewById(R.id.spinner_openfreight_search_loading_eupmyeondong_3);

        unloadingSido1 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_sido_1);
        unloadingSido2 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_sido_2);
        unloadingSido3 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_sido_3);
        unloadingSigungu1 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_sigungu_1);
        unloadingSigungu2 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_sigungu_2);
        unloadingSigungu3 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_sigungu_3);
        unloadingDong1 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_eupmyeondong_1);
        unloadingDong2 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_eupmyeondong_2);
        unloadingDong3 = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_eupmyeondong_3);
        carTonSpinner = (Spinner) findViewById(R.id.spinner_openfreight_search_car_ton);
        mixedLoadingSpinner = (Spinner) findViewById(R.id.spinner_openfreight_search_mixed_loading);
        loadingDateSpinner = (Spinner) findViewById(R.id.spinner_openfreight_search_lading_date);
        unloadingDateSpinner = (Spinner) findViewById(R.id.spinner_openfreight_search_unloading_date);
        carTypeSpinner = (Spinner) findViewById(R.id.spinner_openfreight_search_car_type);

        cancelButton = (Button) findViewById(R.id.btn_openfreight_search_cancle);
        confirmButton = (Button) findViewById(R.id.btn_openfreight_search_ok);
    }

    /**
     * Fetches one level of the address hierarchy and fills targetSpinner with it. Which parents
     * are null picks the level: both null asks for the sido list, only sido asks for the
     * sigungu list under that sido, and both set asks for the dong list under that sido and
     * sigungu. With autoSelect, the spinner is then moved to the matching entry of the saved
     * search options. The call is tracked in pendingCalls until it completes.
     */
    private void loadAddressList(final String sido, final String sigungu, final Spinner targetSpinner, final boolean autoSelect) {
        Call<AddressListDTO> call = null;
        if(sido == null)
            call = ApiUtils.getAPIService().getAddrCodeList();
        else {
            if(sigungu == null)
                call = ApiUtils.getAPIService().getAddrCodeList(sido);
            else
                call = ApiUtils.getAPIService().getAddrCodeList(sido, sigungu);
        }

        // The call is tracked before it is enqueued, so a dismiss that comes before the response
        // can still cancel it.
        pendingCalls.add(call);
        call.enqueue(new Callback<AddressListDTO>() {
            @Override
            public void onResponse(Call<AddressListDTO> call, Response<AddressListDTO> response) {
                // A failed HTTP status or an empty body is dropped without a message, and the
                // target spinner keeps whatever adapter it had, possibly none.
                if(!response.isSuccessful() || response.body() == null) {
                    pendingCalls.remove(call);
                    return;
                }

                AddressListDTO response_body = response.body();
                // Only a body whose code equals ResultCodes.CODE_OK fills the spinner; any other
                // code shows the server's message instead.
                if(response_body.getCode().equals(ResultCodes.CODE_OK)) {
                    ArrayAdapter<String> adapter;
                    // The list taken from the body matches the request level chosen above: sido
                    // list for no parents, sigungu list for a sido, dong list for a sido and
                    // sigungu.
                    if(sido == null)
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, response_body.getSidoStringList());
                    else if(sigungu == null)
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, response_body.getSigunguStringList());
                    else
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, response_body.getDongStringList());
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
                    // Setting a new adapter resets the spinner to its first entry, and the
                    // resulting selection event makes itemSelectedListener load the next level for
                    // that entry. This is how the cascade advances even without autoSelect.
                    targetSpinner.setAdapter(adapter);

                    // set selection based on search options selected
                    if (autoSelect) {
                        // A saved place list holds the names in order sido, sigungu, dong (the
                        // order collectOptionData writes), so get(0), get(1) and get(2) match the
                        // sido, sigungu and dong spinners.
                        int index = 0;
                        try {
                            // The target spinner's id picks which saved slot and level to match.
                            // Ids for the same slot and level map to the same saved entry however
                            // the load was triggered.
                            switch (targetSpinner.getId()) {
                                case R.id.spinner_openfreight_search_loading_sido_1:
                                    index = response_body.getSidoStringList().indexOf(searchOptionData.getLoadingPlace1().get(0));
                                    break;
                                case R.id.spinner_openfreight_search_loading_sigungu_1:
                                    index = response_body.getSigunguStringList().indexOf(searchOptionData.getLoadingPlace1().get(1));
                                    break;
                                case R.id.spinner_openfreight_search_loading_eupmyeondong_1:
                                    index = response_body.getDongStringList().indexOf(searchOptionData.getLoadingPlace1().get(2));
                                    break;
                                case R.id.spinner_openfreight_search_loading_sido_2:
                                    index = response_body.getSidoStringList().indexOf(searchOptionData.getLoadingPlace2().get(0));
                                    break;
                                case R.id.spinner_openfreight_search_loading_sigungu_2:
                                    index = response_body.getSigunguStringList().indexOf(searchOptionData.getLoadingPlace2().get(1));
                                    break;
                                case R.id.spinner_openfreight_search_loading_eupmyeondong_2:
                                    index = response_body.getDongStringList().indexOf(searchOptionData.getLoadingPlace2().get(2));
                                    break;
                                case R.id.spinner_openfreight_search_loading_sido_3:
                                    index = response_body.getSidoStringList().indexOf(searchOptionData.getLoadingPlace3().get(0));
                                    break;
                                case R.id.spinner_openfreight_search_loading_sigungu_3:
                                    index = response_body.getSigunguStringList().indexOf(searchOptionData.getLoadingPlace3().get(1));
                                    break;
                                case R.id.spinner_openfreight_search_loading_eupmyeondong_3:
                                    index = response_body.getDongStringList().indexOf(searchOptionData.getLoadingPlace3().get(2));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_sido_1:
                                    index = response_body.getSidoStringList().indexOf(searchOptionData.getUnloadingPlace1().get(0));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_sigungu_1:
                                    index = response_body.getSigunguStringList().indexOf(searchOptionData.getUnloadingPlace1().get(1));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_eupmyeondong_1:
                                    index = response_body.getDongStringList().indexOf(searchOptionData.getUnloadingPlace1().get(2));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_sido_2:
                                    index = response_body.getSidoStringList().indexOf(searchOptionData.getUnloadingPlace2().get(0));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_sigungu_2:
                                    index = response_body.getSigunguStringList().indexOf(searchOptionData.getUnloadingPlace2().get(1));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_eupmyeondong_2:
                                    index = response_body.getDongStringList().indexOf(searchOptionData.getUnloadingPlace2().get(2));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_sido_3:
                                    index = response_body.getSidoStringList().indexOf(searchOptionData.getUnloadingPlace3().get(0));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_sigungu_3:
                                    index = response_body.getSigunguStringList().indexOf(searchOptionData.getUnloadingPlace3().get(1));
                                    break;
                                case R.id.spinner_openfreight_search_unloading_eupmyeondong_3:
                                    index = response_body.getDongStringList().indexOf(searchOptionData.getUnloadingPlace3().get(2));
                                    break;
                            }
                        }
                        catch (Exception e) {}

                        // indexOf gives -1 when the saved name is not in the fresh list; then the
                        // selection is left where the new adapter put it, on the first entry.
                        if (index != -1)
                            targetSpinner.setSelection(index);
                    }
                }
                else {
                    // The server's message is shown as a long toast; the call is still removed
                    // from pendingCalls just below.
                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
                }

                // Removal happens on every completed path, so pendingCalls holds only calls that
                // have not yet reported back.
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<AddressListDTO> call, Throwable t) {
                // Calls cancelled by dismiss also arrive here; isCanceled separates them, so
                // closing the dialog shows no network error toast.
                if (!call.isCanceled())
                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();

                pendingCalls.remove(call);
            }
        });
    }

    /**
     * Builds a new SearchOptionData from the current widget state on every call. Most filters are
     * stored twice: once as a request value and once as the displayed label, which initSpinners
     * matches on restore.
     */
    private SearchOptionData collectOptionData() {
        SearchOptionData collectedData = new SearchOptionData();
        // parseInt throws NumberFormatException for empty text, non-digits or a value outside int
        // range. Such text is taken as 0, the value the form starts with.
        int minCost = 0;
        try {
            minCost = Integer.parseInt(minCostEdit.getText().toString());
        } catch (NumberFormatException e) {}
        collectedData.setMinTransportCost(minCost);

        // Only checked slots are written; an unchecked slot's place stays unset. Each written list
        // holds three entries in sido, sigungu, dong order. A level whose list has not loaded yet
        // has no selected item, so its entry is null.
        if (loadingCheck1.isChecked()) {
            ArrayList<String> sigunguList = new ArrayList<>();
            sigunguList.add((String) loadingSido1.getSelectedItem());
            sigunguList.add((String) loadingSigungu1.getSelectedItem());
            sigunguList.add((String) loadingDong1.getSelectedItem());
            collectedData.setLoadingPlace1(sigunguList);
        }

        if (loadingCheck2.isChecked()) {
            ArrayList<String> sigunguList = new ArrayList<>();
            sigunguList.add((String) loadingSido2.getSelectedItem());
            sigunguList.add((String) loadingSigungu2.getSelectedItem());
            sigunguList.add((String) loadingDong2.getSelectedItem());
            collectedData.setLoadingPlace2(sigunguList);
        }

        if (loadingCheck3.isChecked()) {
            ArrayList<String> sigunguList = new ArrayList<>();
            sigunguList.add((String) loadingSido3.getSelectedItem());
            sigunguList.add((String) loadingSigungu3.getSelectedItem());
            sigunguList.add((String) loadingDong3.getSelectedItem());
            collectedData.setLoadingPlace3(sigunguList);
        }

        if (unloadingCheck1.isChecked()) {
            ArrayList<String> sigunguList = new ArrayList<>();
            sigunguList.add((String) unloadingSido1.getSelectedItem());
            sigunguList.add((String) unloadingSigungu1.getSelectedItem());
            sigunguList.add((String) unloadingDong1.getSelectedItem());
            collectedData.setUnloadingPlace1(sigunguList);
        }

        if (unloadingCheck2.isChecked()) {
            ArrayList<String> sigunguList = new ArrayList<>();
            sigunguList.add((String) unloadingSido2.getSelectedItem());
            sigunguList.add((String) unloadingSigungu2.getSelectedItem());
            sigunguList.add((String) unloadingDong2.getSelectedItem());
            collectedData.setUnloadingPlace2(sigunguList);
        }

        if (unloadingCheck3.isChecked()) {
            ArrayList<String> sigunguList = new ArrayList<>();
            sigunguList.add((String) unloadingSido3.getSelectedItem());
            sigunguList.add((String) unloadingSigungu3.getSelectedItem());
            sigunguList.add((String) unloadingDong3.getSelectedItem());
            collectedData.setUnloadingPlace3(sigunguList);
        }

        // set car ton
        String selected = (String) carTonSpinner.getSelectedItem();
        // ANY_LABEL is stored as an empty string, so choosing ANY sends no tonnage filter; any
        // other choice is sent as its label text.
        collectedData.setCarTons(selected.equals(ANY_LABEL) ? "" : selected);

        // The displayed label is kept so initSpinners can find it again by indexOf when these
        // options come back through setOptionData.
        collectedData.setMixedLoadingString(mixedLoadingSpinner.getSelectedItem().toString());

        // set mixed loading
        if (mixedLoadingSpinner.getSelectedItem().equals(MIXED_LOADING_LABEL))
            collectedData.setMixedLoading("Y");
        else if (mixedLoadingSpinner.getSelectedItem().equals(DEDICATED_LOADING_LABEL))
            collectedData.setMixedLoading("N");
        else
            collectedData.setMixedLoading("");

        // Both calendars start at the current moment in the default time zone and are shifted only
        // by the branch that needs it.
        Calendar loadingDatePlus2Cal = Calendar.getInstance();
        Calendar unloadingDatePlus1Cal = Calendar.getInstance();

        // The date type labels are saved as shown, so a later restore can re-select them.
        collectedData.setLoadingDateType(loadingDateSpinner.getSelectedItem().toString());
        collectedData.setUnloadingDateType(unloadingDateSpinner.getSelectedItem().toString());

        // set loading date
        if (loadingDateSpinner.getSelectedItem().equals(LOADING_DATE_SAME_DAY_LABEL)) {
            // set the load date of search options
            collectedData.setLoadingDate(DateUtil.changeDateFormatlongToString("yyyyMMdd", loadingDatePlus2Cal.getTimeInMillis()));

            // set the load time of search options
            collectedData.setLoadingTime(DateUtil.changeDateFormatlongToString("HHmm", loadingDatePlus2Cal.getTimeInMillis()));
        }
        else if (loadingDateSpinner.getSelectedItem().equals(LOADING_DATE_AM_LABEL)) {
            // This choice sends today's date with no time, so it covers the day rather than a
            // clock time.
            collectedData.setLoadingDate(DateUtil.changeDateFormatlongToString("yyyyMMdd", loadingDatePlus2Cal.getTimeInMillis()));
            collectedData.setLoadingTime("");
        }
        else if (loadingDateSpinner.getSelectedItem().equals(LOADING_DATE_NEXT_DAY_LABEL)) {
            // Adding one day lets Calendar roll the month and year as needed, so the last day of a
            // month becomes the first of the next.
            loadingDatePlus2Cal.add(Calendar.DAY_OF_MONTH, 1);
            collectedData.setLoadingDate(DateUtil.changeDateFormatlongToString("yyyyMMdd", loadingDatePlus2Cal.getTimeInMillis()));
            collectedData.setLoadingTime("");
        }
        else {
            // ANY_LABEL sends an empty date and an empty time, meaning no loading date filter.
            collectedData.setLoadingDate("");
            collectedData.setLoadingTime("");
        }

        // set unloading date
        if (unloadingDateSpinner.getSelectedItem().equals(UNLOADING_DATE_SAME_DAY_LABEL)) {
            // Unloading choices never send a time; only the date varies by label.
            collectedData.setUnloadingDate(DateUtil.changeDateFormatlongToString("yyyyMMdd", unloadingDatePlus1Cal.getTimeInMillis()));
            collectedData.setUnloadingTime("");
        }
        else if (unloadingDateSpinner.getSelectedItem().equals(UNLOADING_DATE_NEXT_DAY_LABEL)) {
            unloadingDatePlus1Cal.add(Calendar.DAY_OF_MONTH, 1);
            collectedData.setUnloadingDate(DateUtil.changeDateFormatlongToString("yyyyMMdd", unloadingDatePlus1Cal.getTimeInMillis()));
            collectedData.setUnloadingTime("");
        }
        else if (unloadingDateSpinner.getSelectedItem().equals(UNLOADING_DATE_WEEK_LABEL)) {
            // Setting DAY_OF_WEEK moves to the Monday of the calendar's current week, and adding
            // seven days gives the next week's Monday. With a Monday-first week, a Wednesday lands
            // five days ahead. Which week counts as current depends on the default locale's first
            // day of the week.
            unloadingDatePlus1Cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            unloadingDatePlus1Cal.add(Calendar.DAY_OF_MONTH, 7);
            collectedData.setUnloadingDate(DateUtil.changeDateFormatlongToString("yyyyMMdd", unloadingDatePlus1Cal.getTimeInMillis()));
            collectedData.setUnloadingTime("");
        }
        else {
            // ANY_LABEL clears both unloading fields, meaning no unloading date filter.
            collectedData.setUnloadingDate("");
            collectedData.setUnloadingTime("");
        }

        // set car type
        selected = (String)carTypeSpinner.getSelectedItem();
        // As with tonnage, ANY_LABEL becomes an empty car type and any other choice is sent as its
        // label text.
        collectedData.setCarType(selected.equals(ANY_LABEL) ? "" : selected);
        Log.e("setCarType", "" + (selected.equals(ANY_LABEL) ? "" : selected));

        // The car type label is stored as shown, for re-selection on a later restore.
        collectedData.setCarTypeString(carTypeSpinner.getSelectedItem().toString());

        return collectedData;
    }

    /**
     * Cancels every tracked address request before closing. The cancelled calls then report
     * through onFailure, where isCanceled suppresses the error toast and each call removes itself
     * from the list.
     */
    @Override
    public void dismiss() {
        // cancel pending api call from the dialog
        for (Call call : pendingCalls)
            call.cancel();

        super.dismiss();
    }

    /**
     * Order matters: window attributes and content first, then bindViews so the fields are set,
     * then initSpinners, which reads those fields and the saved options.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replacing the window attributes with a fresh LayoutParams sets FLAG_DIM_BEHIND, with 0.8
        // dimming the screen behind the dialog strongly.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_open_freight_search_options);

        // The width is 95% of the display width and the height is the full display height; a
        // 1080-pixel-wide display gives (int)(1080 * 0.95f) = 1026 pixels.
        Display display =getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        getWindow().setLayout((int) (size.x * 0.95f), size.y);

        bindViews();

        initSpinners();
    }

    /**
     * Takes effect in the form only when it runs before onCreate, since initSpinners reads the
     * options only there. Any later call still changes whether address loads auto-select.
     */
    public void setOptionData(SearchOptionData data) {
        this.searchOptionData = data;
    }

    /**
     * Implemented by whoever shows the dialog; clickConfirm receives the SearchOptionData built by
     * collectOptionData at the moment the button is pressed.
     */
    public interface OpenFreightSearchCallback {
        void clickCancle();
        void clickConfirm(SearchOptionData data);
    }
}

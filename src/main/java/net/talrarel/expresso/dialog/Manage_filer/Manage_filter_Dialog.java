/*
 * Shows a filter dialog where the user picks a date range, a set of AL order-title codes, a
 * complete flag and, unless hidden, cars. Each choice is written to PreferenceStore as soon as it
 * is made, so the stored preferences hold the filter's real state, not the boolean fields.
 * onCreate clears the complete flag, initViews finds the views and sets their click handlers, and
 * restoreFilterState then paints the buttons from the stored values; restoreFilterState must run
 * after initViews because it uses the buttons initViews finds. Send notifies the listener, closes
 * the dialog and calls sendFilterRequest, which reads the stored choices back and posts an
 * allocationV3List call whose outcome is shown only as a toast.
 */
package net.talrarel.expresso.dialog.Manage_filer;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import app.car.data.SessionState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.PreferenceStore;

/**
 * The constructor only stores its arguments; no view exists until onCreate sets the layout, so any
 * findViewById-based field is null before the dialog is shown.
 */
public class Manage_filter_Dialog extends Dialog {
    static final String TAG = Manage_filter_Dialog.class.getSimpleName();

    /**
     * Callback to whoever opened the dialog; the dialog calls clickBtn only once per send, always
     * with "y", just before it closes.
     */
    public interface FilterSendListener {
        void clickBtn(String btnTxt);
    }



    /**
     * Compared with "Y" in initViews: "Y" hides the car list and any other value shows it; a null
     * value would throw at that equals call.
     */
    String hideFilter;
    private FilterSendListener listener;


    private RecyclerView filterRecyclerView;
    private CarFilterAdapter carAdapter;

    /**
     * Codes sent as allocation types; collectSelectedTitles appends to this list each time a
     * request is built, reading the stored per-code flags.
     */
    private ArrayList<String> orderTitles = new ArrayList<>();

    // 날자 선언
    private String startDate;
    /**
     * Hold the last date picked as yyyy-MM-dd; the request and restoreFilterState read the dates
     * from preferences, not from these fields.
     */
    private String endDate;

    /**
     * Today's date, set once in initViews and used as the starting date of both pickers, so each
     * picker opens on today rather than on the stored date; month is zero-based as Calendar gives
     * it, which is the form DatePickerDialog takes.
     */
    private int year;
    private int month;
    private int day;

    private Button startDateButton;
    private Button endDateButton;

    /**
     * Shows the picked start date on its button and saves it under START_DATE, where
     * sendFilterRequest and restoreFilterState read it.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            startDate = DateUtil.dateToString(year, month, dayOfMonth, "yyyy-MM-dd");
            startDateButton.setText(startDate);

            PreferenceStore.saveToPreferences(getContext(), PreferenceStore.START_DATE, startDate);
        }
    };
    /**
     * Same as the start listener but for END_DATE; note initViews overwrites END_DATE with today
     * each time the dialog is created.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            endDate = DateUtil.dateToString(year, month, dayOfMonth, "yyyy-MM-dd");
            endDateButton.setText(endDate);

            PreferenceStore.saveToPreferences(getContext(), PreferenceStore.END_DATE, endDate);
        }
    };

    // 전체 선언
    private Button allButton;
    /**
     * Decides which branch the all button takes; starts true and reset sets it back to true, so
     * the first tap after opening or reset selects every code.
     */
    private boolean allSelected = true;

    // al10 선언
    private Button al102Button;
    private Button al103Button;
    private Button al104Button;
    private Button al105Button;
    private Button al106Button;
    private Button al107Button;
    private Button al108Button;
    private Button al113Button;
    private Button completeButton;
    private Button resetButton;
    private Button sendButton;

    /**
     * Each flag is set just before it is saved; later taps and the request read the stored
     * preference, not these fields.
     */
    private boolean al102Selected;
    private boolean al103Selected;
    private boolean al104Selected;
    private boolean al105Selected;
    private boolean al106Selected;
    private boolean al107Selected;
    private boolean al108Selected;
    private boolean selectedAL113;
    private boolean completeSelected;

    /**
     * Given to CarFilterAdapter for the car items: an unselected view gets the on drawable and
     * becomes selected, a selected one gets the off drawable and is cleared. The selection lives
     * only on the view; the request takes cars from the ORDER_TITLE_CAR string array preference,
     * which this listener does not write.
     */
    private View.OnClickListener carClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_btm_allocation_state_on));
                v.setSelected(!v.isSelected());
            } else {
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_btm_allocation_state_off));
                v.setSelected(!v.isSelected());
            }
        }
    };

    public Manage_filter_Dialog(Context context, String hideFilter, FilterSendListener listener) {
        super(context);
        this.hideFilter = hideFilter;
        this.listener = listener;
    }


    /**
     * Each read defaults to true, so a code never saved counts as chosen. The AL113 flag adds
     * three codes at once; for example, with only AL102 and AL113 stored true the list becomes
     * [AL102, AL113, AL114, AL115].
     */
    private void collectSelectedTitles() {
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, true)) {
            orderTitles.add("AL102");
        }
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, true)) {
            orderTitles.add("AL103");
        }
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, true)) {
            orderTitles.add("AL104");
        }
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, true)) {
            orderTitles.add("AL105");
        }
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, true)) {
            orderTitles.add("AL106");
        }
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, true)) {
            orderTitles.add("AL107");
        }
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, true)) {
            orderTitles.add("AL108");
        }
        if (PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, true)) {
            orderTitles.add("AL113");
            orderTitles.add("AL114");
            orderTitles.add("AL115");
        }
    }

    /**
     * Saves the same value under ALL and every code key, then repaints the code buttons from what
     * was just saved, so true paints them on with white text and false paints them off with black
     * text.
     */
    private void setAllOrderTitles(boolean value) {
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_ALL, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, value);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, value);

        setButtonToggleState(al102Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_ALL, value));
        setButtonToggleState(al102Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, value));
        setButtonToggleState(al103Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, value));
        setButtonToggleState(al104Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, value));
        setButtonToggleState(al105Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, value));
        setButtonToggleState(al106Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, value));
        setButtonToggleState(al107Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, value));
        setButtonToggleState(al108Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, value));
        setButtonToggleState(al113Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, value));
    }

    /**
     * Paints one button on with white text, and also resets both dates to today and every stored
     * flag to its default: all codes true, complete false. Reset calls it once per code button, so
     * these writes repeat with the same values.
     */
    private void resetButtonState(Button itemButton) {
        itemButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_btm_allocation_state_on));
        itemButton.setTextColor(Color.WHITE);
        startDateButton.setText(getToday());

        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.START_DATE, getToday());
        endDateButton.setText(getToday());
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.END_DATE, getToday());

        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_ALL, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, true);
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, false);
    }

    /**
     * Paints the state a tap moves to: value is the stored state before the tap, so true gives the
     * off drawable with black text and false gives the on drawable with white text.
     */
    private void setButtonSelectedState(Button itemButton, boolean value) {
        if (value) {
            itemButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_btm_allocation_state_off));
            itemButton.setTextColor(Color.BLACK);

        } else {
            itemButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_btm_allocation_state_on));
            itemButton.setTextColor(Color.WHITE);

        }
    }
    /**
     * Paints the given state directly, the opposite mapping of setButtonSelectedState: true is on
     * with white text, false is off with black text; used when repainting from stored values.
     */
    private void setButtonToggleState(Button itemButton, boolean value) {
        if (!value) {
            itemButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_btm_allocation_state_off));
            itemButton.setTextColor(Color.BLACK);

        } else {
            itemButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_btm_allocation_state_on));
            itemButton.setTextColor(Color.WHITE);

        }
    }

    private void sendFilterRequest() {
        // The access id read here is passed to the API as the token; it defaults to null when none
        // is stored.
        String token = PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null);
        collectSelectedTitles();
        // An empty selection is sent as the single code "EMPTY" rather than an empty list; for
        // example, with every code stored false the request carries ["EMPTY"].
        if (orderTitles.isEmpty()) orderTitles.add("EMPTY");
        Log.d(TAG, "allocationtype : " + new Gson().toJson(orderTitles) + "값");
        // Arguments in order: token, cars from ORDER_TITLE_CAR, the title codes, the session
        // user's account id, sort field and direction, the complete flag as "Y" or "N", start and
        // end dates defaulting to today, and an empty final string. enqueue returns at once; the
        // callback runs after the send handler has already dismissed the dialog.
        ApiUtils.getAPIService().allocationV3List(token, PreferenceStore.readFromStringArrayPref(getContext(), PreferenceStore.ORDER_TITLE_CAR), orderTitles,
                        SessionState.getUser().getAccId(),
                        "createDate", "DESC",
                        PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, false) ? "Y" : "N",
                        PreferenceStore.readFromPreferences(getContext(), PreferenceStore.START_DATE, getToday()),
                        PreferenceStore.readFromPreferences(getContext(), PreferenceStore.END_DATE, getToday()),
                        "")
                .enqueue(new Callback<AllocationListDTO>() {
                    // Retrofit calls this for any HTTP response, including error codes. The body
                    // is not read; the toast follows the status.
                    @Override
                    public void onResponse(Call<AllocationListDTO> call, Response<AllocationListDTO> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(getContext(), "적용완료", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "적용실패", Toast.LENGTH_LONG).show();
                        }
                    }
                    // A failed call tells the user the filter was not applied.
                    @Override
                    public void onFailure(Call<AllocationListDTO> call, Throwable t) {
                        Log.e(TAG, "allocationV3List failed", t);
                        Toast.makeText(getContext(), "적용실패", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Needs setContentView to have run, since every findViewById here searches the dialog's
     * content.
     */
    private void initViews() {
        // Captures today once; the pickers keep opening on this date even if the dialog stays open
        // past midnight.
        GregorianCalendar calendar = new GregorianCalendar();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);   //  0부터 시작
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Horizontal, fixed-size list of the session user's cars with a right-spacing decoration;
        // taps on items go through carClickListener.
        filterRecyclerView = findViewById(R.id.order_filter_recycler_view);
        filterRecyclerView.setHasFixedSize(true);
        LinearLayoutManager carFilterLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(carFilterLayoutManager);
        carAdapter = new CarFilterAdapter(getContext(), SessionState.getUser().getCarInfos(), carClickListener);
        filterRecyclerView.setAdapter(carAdapter);
        RightSpacingDecoration rightSpacingDecoration = new RightSpacingDecoration();
        filterRecyclerView.addItemDecoration(rightSpacingDecoration);

        if (hideFilter.equals("Y")) {
            filterRecyclerView.setVisibility(View.GONE);

        } else {
            filterRecyclerView.setVisibility(View.VISIBLE);

        }

        // 시작날자
        startDateButton = findViewById(R.id.order_title_start_date);
        // The start date shows whatever is stored, or an empty label when nothing has been saved,
        // so a start date picked earlier survives reopening.
        startDateButton.setText(PreferenceStore.readFromPreferences(getContext(), PreferenceStore.START_DATE, ""));
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on today's date, not on the stored start date.
                new DatePickerDialog(getContext(), startDateListener, year, month, day).show();
            }
        });

        // 끝날자
        endDateButton = findViewById(R.id.order_title_end_date);
        // Unlike the start date, the end date is forced to today and saved on every creation, so
        // an end date picked earlier does not survive reopening.
        endDateButton.setText(getToday());
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.END_DATE, getToday());
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), endDateListener, year, month, day).show();
            }
        });

        // 전체
        allButton = findViewById(R.id.order_title_all);
        allButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View view) {
                // The assignment inside the call passes its new value. Trace: allSelected starts
                // true, so the first tap takes the else branch, saves and paints every code on,
                // sets allSelected false and saves ALL false; the second tap saves and paints
                // every code off, sets allSelected true and saves ALL true.
                if (!allSelected){
                    setAllOrderTitles(allSelected = false);
                    allSelected = true;
                } else {
                    setAllOrderTitles(allSelected = true);
                    allSelected = false;
                }

                PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_ALL, allSelected);
            }
        });

        // AL10
        al102Button = findViewById(R.id.order_title_AL102);
        al102Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the stored AL102 flag, which defaults to true. Stored false: paint with
                // false gives the on look, then save true. Stored true: paint gives the off look,
                // then save false. On a fresh install the first tap reads true, shows off and
                // saves false.
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, true)) {
                    setButtonSelectedState(al102Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, true));
                    al102Selected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, al102Selected);
                } else {
                    setButtonSelectedState(al102Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, true));
                    al102Selected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, al102Selected);
                }

            }
        });
        // Same flip as AL102, keyed on AL103.
        al103Button = findViewById(R.id.order_title_AL103);
        al103Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, true)) {
                    setButtonSelectedState(al103Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, true));
                    al103Selected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, al103Selected);
                } else {
                    setButtonSelectedState(al103Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, true));
                    al103Selected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, al103Selected);
                }

            }
        });
        al104Button = findViewById(R.id.order_title_AL104);
        al104Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, true)) {
                    setButtonSelectedState(al104Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, true));
                    al104Selected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, al104Selected);
                } else {
                    setButtonSelectedState(al104Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, true));
                    al104Selected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, al104Selected);
                }

            }
        });
        // Same flip, keyed on AL105; the codes differ only in key and button.
        al105Button = findViewById(R.id.order_title_AL105);
        al105Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, true)) {
                    setButtonSelectedState(al105Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, true));
                    al105Selected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, al105Selected);


                } else {
                    setButtonSelectedState(al105Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, true));
                    al105Selected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, al105Selected);

                }
            }
        });
        al106Button = findViewById(R.id.order_title_AL106);
        al106Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, true)) {
                    setButtonSelectedState(al106Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, true));
                    al106Selected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, al106Selected);

                } else {
                    setButtonSelectedState(al106Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, true));
                    al106Selected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, al106Selected);

                }
            }
        });
        al107Button = findViewById(R.id.order_title_AL107);
        al107Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, true)) {
                    setButtonSelectedState(al107Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, true));
                    al107Selected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, al107Selected);

                } else {
                    setButtonSelectedState(al107Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, true));
                    al107Selected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, al107Selected);

                }
            }
        });
        al108Button = findViewById(R.id.order_title_AL108);
        al108Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, true)) {
                    setButtonSelectedState(al108Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, true));
                    al108Selected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, al108Selected);

                } else {
                    setButtonSelectedState(al108Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, true));
                    al108Selected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, al108Selected);

                }
            }
        });
        // Same flip, but this one key controls AL113, AL114 and AL115 together in
        // collectSelectedTitles.
        al113Button = findViewById(R.id.order_title_AL113);
        al113Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, true)) {
                    setButtonSelectedState(al113Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, true));
                    selectedAL113 = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, selectedAL113);

                } else {
                    setButtonSelectedState(al113Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, true));
                    selectedAL113 = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, selectedAL113);

                }
            }
        });
        completeButton = findViewById(R.id.order_title_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The complete flag defaults to false, unlike the codes. onCreate saves this key
                // before the listener is set, so the differing read defaults below do not come
                // into play. A tap on stored false paints on and saves true, which the request
                // sends as "Y".
                if (!PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, false)) {
                    setButtonSelectedState(completeButton, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, true));
                    completeSelected = true;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, completeSelected);
                    Log.d("증빙완효", PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, true)+ "");

                } else {
                    setButtonSelectedState(completeButton, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, false));
                    completeSelected = false;
                    PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, completeSelected);
                    Log.d("증빙완효", PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, true)+ "");

                }
            }
        });



        resetButton = findViewById(R.id.order_filter_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both dates to today on screen and in storage, then resets every code to
                // chosen and complete to off. The all button is not repainted, and allSelected
                // true means its next tap takes the first branch and clears every code.
                startDateButton.setText(getToday());
                endDateButton.setText(getToday());
                PreferenceStore.saveToPreferences(getContext(), PreferenceStore.START_DATE, getToday());
                PreferenceStore.saveToPreferences(getContext(), PreferenceStore.END_DATE, getToday());
                allSelected = true;

                al102Selected = true;
                resetButtonState(al102Button);
                al103Selected = true;
                resetButtonState(al103Button);
                al104Selected = true;
                resetButtonState(al104Button);
                al105Selected = true;
                resetButtonState(al105Button);
                al106Selected = true;
                resetButtonState(al106Button);
                al107Selected = true;
                resetButtonState(al107Button);
                al108Selected = true;
                resetButtonState(al108Button);
                selectedAL113 = true;
                resetButtonState(al113Button);

                completeSelected = false;
                // Completion is painted with the direct mapping, so false shows the off look;
                // resetButtonState has already saved false for it.
                setButtonToggleState(completeButton, completeSelected);

            }
        });

        sendButton = findViewById(R.id.order_filter_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request reads only preferences, so it uses every choice saved up to this tap
                // even though the dialog is dismissed first.
                listener.clickBtn("y");
                dismiss();
                sendFilterRequest();
            }
        });
    }

    /**
     * Formats the current time as a zero-padded year-month-day string using the device's default
     * time zone, the same format the pickers produce.
     */
    private String getToday() {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(mDate);
    }

    /**
     * Repaints every code button and the complete button from storage, with codes defaulting to
     * chosen and complete to off. The end date is left as initViews set it, and the all button is
     * not painted.
     */
    private void restoreFilterState() {

        startDateButton.setText(PreferenceStore.readFromPreferences(getContext(), PreferenceStore.START_DATE, ""));

        setButtonToggleState(al102Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL102, true));
        setButtonToggleState(al103Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL103, true));
        setButtonToggleState(al104Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL104, true));
        setButtonToggleState(al105Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL105, true));
        setButtonToggleState(al106Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL106, true));
        setButtonToggleState(al107Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL107, true));
        setButtonToggleState(al108Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL108, true));
        setButtonToggleState(al113Button, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_AL113, true));
        setButtonToggleState(completeButton, PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, false));


    }



    /**
     * Each creation clears the stored complete flag, so completion never carries over between
     * openings, while codes and the start date do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_filter__dialog);

        // 증빙완료 값 초기화
        PreferenceStore.saveToPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, false);
        // Logs the title list, which is still empty here because it is filled only when a request
        // is built.
        Log.d("설정 최초값", orderTitles + "");

        // initViews must come first: restoreFilterState paints the buttons it finds.
        initViews();
        restoreFilterState();

    }
}

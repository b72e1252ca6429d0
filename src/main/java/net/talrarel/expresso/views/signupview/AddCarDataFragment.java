/*
 * Collects optional vehicle details during signup: model year, maker, condition, inspection date,
 * insurance type and dates, and a memo. newInstance stores the step and any existing car record in
 * the arguments; onCreate reads the record back, and onCreateView fills the fields from it and
 * hides the intro message. Dates are picked through a dialog and shown as yyyy-MM-dd, while the
 * getters return them without hyphens, matching the yyyyMMdd form that fillFields converts from.
 * An input filter and text watchers keep the model year to four digits and the maker to fifteen
 * characters. The step never blocks moving on.
 */
package net.talrarel.expresso.views.signupview;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.util.DateUtil;

public class AddCarDataFragment extends SignupStepFragment {

    // 제조연식 4
    EditText yearModelInput;
    // 제조사 15
    EditText formulateurInput;
    // 차량 상태
    EditText conditionInput;
    // 차량 검사일
    TextView carTestDayView;
    // 보험 종류
    EditText insuranceTypeInput;
    // 보험 유효기한
    TextView insuranceValidDayView;
    // 보험 납부일
    TextView insurancePayupDayView;
    // 메모
    EditText memoInput;

    /**
     * Car record passed in through newInstance. When it is null, the fields stay empty and the
     * intro message stays visible.
     */
    Bm_tbm_car_bsc_inf oldCarData;

    /**
     * Rejects an insertion outright when any of its characters is not a digit: it returns "" in
     * place of the whole inserted text, while returning null keeps the text unchanged. Pasting
     * "19a5" therefore inserts nothing, not "195". A deletion passes an empty source, which fails
     * the pattern, but replacing nothing with "" still lets the deletion through.
     */
    protected InputFilter numericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
            Pattern pattern = Pattern.compile("^[0-9]+$");
            Matcher match = pattern.matcher(source);
            boolean check = match.matches();
            if (!check) {
                return "";
            }
            return null;
        }
    };

    /**
     * Opens a date dialog preset to today and writes the chosen date into the given view as
     * yyyy-MM-dd. The month goes into the dialog and comes back out in the same zero-based
     * Calendar form before DateUtil formats it.
     */
    private void showDatePicker(final TextView textView) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        int year = gregorianCalendar.get(Calendar.YEAR);
        int month = gregorianCalendar.get(Calendar.MONTH);
        int day = gregorianCalendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String date = DateUtil.dateToString(year, month, dayOfMonth, "yyyy-MM-dd");
                        textView.setText(date);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * The step number and car record travel in the argument bundle, so they are restored if the
     * fragment is recreated. This means the record must be Serializable; null is accepted.
     */
    public static AddCarDataFragment newInstance(int step, Bm_tbm_car_bsc_inf carData) {
        AddCarDataFragment fragment = new AddCarDataFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("step_on_sighup", step);
        bundle.putSerializable("OLD_CAR_DATA", carData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies the record into the fields. Null text values become empty strings, and the model year
     * has its spaces removed, so "20 15" shows as "2015". The three dates are reformatted from
     * yyyyMMdd to yyyy-MM-dd for display.
     */
    private void fillFields(Bm_tbm_car_bsc_inf carData) {

        // 제조연식 4
        yearModelInput.setText(carData.getCarModel() == null? "" : carData.getCarModel().replace(" ", ""));
        // 제조사
        formulateurInput.setText(carData.getCarMnfctrnFCMpny() == null? "":carData.getCarMnfctrnFCMpny());

        // 차량 상태
        conditionInput.setText(carData.getCarStatus() == null? "":carData.getCarStatus());
        // 차량 검사일
        carTestDayView.setText(DateUtil.convertDate(carData.getCarExamDay(), "yyyyMMdd", "yyyy-MM-dd"));
        // 보험 종류
        insuranceTypeInput.setText(carData.getInsrncTyp() != null? carData.getInsrncTyp() : "");
        // 보험 유효기한
        insuranceValidDayView.setText(DateUtil.convertDate(carData.getInsrncEffctvDay(), "yyyyMMdd", "yyyy-MM-dd"));
        // 보험 납부일
        insurancePayupDayView.setText(DateUtil.convertDate(carData.getInsrncPayDay(), "yyyyMMdd", "yyyy-MM-dd"));
        // 메모
        memoInput.setText(carData.getExtra());
    }

    // 제조사, 제조연식
    // 차량 검사일, 보험 유효기한, 보험 납부일
    // 차량 상태
    @Override
    @SuppressLint("CutPasteId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_car_data, container, false);

        yearModelInput = view.findViewById(R.id.new_signup_car_year_model);
        formulateurInput = view.findViewById(R.id.new_signup_car_formulateur);
        formulateurInput.addTextChangedListener(formulateurWatcher);

        conditionInput = view.findViewById(R.id.new_signup_car_condition);
        carTestDayView = view.findViewById(R.id.new_signup_car_test_day);

        insuranceTypeInput = view.findViewById(R.id.new_signup_car_insurance_type);
        insuranceValidDayView = view.findViewById(R.id.new_signup_car_insurance_vaild_day);
        insurancePayupDayView = view.findViewById(R.id.new_signup_car_insurance_pay_up_day);

        memoInput = view.findViewById(R.id.new_signup_car_memo);

        // The filter blocks non-digits as they are inserted, and the watcher handles length
        // separately. A pasted run of six digits is accepted and then cut to four.
        yearModelInput.setFilters(new InputFilter[]{numericFilter});
        yearModelInput.addTextChangedListener(yearModelWatcher);

        carTestDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(carTestDayView);
            }
        });

        insuranceValidDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(insuranceValidDayView);
            }
        });

        insurancePayupDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(insurancePayupDayView);
            }
        });

        // This runs after the filter and watchers are attached, and setText applies input filters,
        // so filled values are checked like typed ones. A stored model year containing a non-digit
        // shows empty, and an overlong maker is cut to fifteen characters.
        if (oldCarData != null) {
            view.findViewById(R.id.add_car_data_message).setVisibility(View.GONE);
            fillFields(oldCarData);
        }

        return view;
    }

    @Override
    public boolean checkToGoNextStep() {
        // Every field on this step is optional, so it always allows moving on.
        return true;
    }

    /**
     * onCreate runs before onCreateView, so oldCarData is already set when the view is filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            oldCarData = (Bm_tbm_car_bsc_inf)getArguments().getSerializable("OLD_CAR_DATA");
        }
    }

    // 제조연식 4
    public String getYearModel() {
        return yearModelInput.getText().toString();
    }

    // 제조사
    public String getFormulateur() {
        return formulateurInput.getText().toString();
    }

    // 차량 상태
    public String getCondition() {
        return conditionInput.getText().toString();
    }

    // 차량 검사일
    public String getCarTestDay() {
        // Removes the two hyphens added for display, so yyyy-MM-dd text comes back in the yyyyMMdd
        // form. The two insurance date getters below do the same.
        return carTestDayView.getText().toString().replace("-", "");
    }

    // 보험 종류
    public String getInsuranceType() {
        return insuranceTypeInput.getText().toString();
    }

    // 보험 유효기한
    public String getInsuranceVaildDay() {
        return insuranceValidDayView.getText().toString().replace("-", "");
    }

    // 보험 납부일
    public String getInsurancePayupDay() {
        return insurancePayupDayView.getText().toString().replace("-", "");
    }

    // 메모
    public String getMemo() {
        return memoInput.getText().toString();
    }

    private TextWatcher yearModelWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Checks the whole text, not just the change. On overflow the text is cut to its first
            // four characters and the cursor moves to the end. Inserting 1 before "2015" gives
            // "12015", which becomes "1201". setText fires this watcher again, but the text is
            // then exactly four characters long, so it stops there.
            if( 4 < new StringBuilder(yearModelInput.getText().toString()).length()){
                Toast.makeText(getContext(), "숫자 4자리 까지 입력 가능합니다.", Toast.LENGTH_SHORT).show();
                StringBuilder sb = new StringBuilder(yearModelInput.getText().toString());
                yearModelInput.setText(sb.substring(0,4));
                yearModelInput.setSelection(yearModelInput.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher formulateurWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Same truncation as the model year watcher, at fifteen characters. It always keeps
            // the first fifteen, wherever the extra text was typed.
            if( 15 < new StringBuilder(formulateurInput.getText().toString()).length()){
                Toast.makeText(getContext(), "15 글자 까지 입력 가능합니다.", Toast.LENGTH_SHORT).show();
                StringBuilder sb = new StringBuilder(formulateurInput.getText().toString());
                formulateurInput.setText(sb.substring(0,15));
                formulateurInput.setSelection(formulateurInput.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}

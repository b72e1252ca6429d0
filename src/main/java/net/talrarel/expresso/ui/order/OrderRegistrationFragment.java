/*
 * A fragment that collects a freight order and fills one shared `order`: departure and arrival
 * place names, addresses, requested date and time, car tonnage and type, fare type, price,
 * commission, item and note. initViews looks up the views, opens the date-then-time pickers, and
 * makes the spinners and the fee radio group write into `order` as soon as they change. Text
 * fields are copied into `order` only when clickComplete runs. Tapping a place label opens
 * WebViewActivity, and onActivityResult puts the returned address into the field and keeps it as
 * an override. odersetdata prefills the form from an Allocation and greys out most inputs.
 */
package net.talrarel.expresso.ui.order;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.car.data.CarData;
import net.talrarel.expresso.R;
import net.talrarel.expresso.Adress_WebView.WebViewActivity;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.DateUtil;
import com.jaredrummler.materialspinner.MaterialSpinner;

/**
 * All view fields are null until onCreateView has run initViews, so the accessors, clickComplete
 * and odersetdata must only be called after that.
 */
public class OrderRegistrationFragment extends BaseFragment {

    /**
     * Plain text inputs, read back by the accessors below and by clickComplete.
     */
    private EditText onPlaceEdit, onAddressEdit, offPlaceEdit, offAddressEdit, itemEdit, priceEdit, priceFeeEdit, etcEdit;

    private TextView onPlaceTextView, offPlaceTextView;
    private MaterialSpinner carTonSpinner, carTypeSpinner;
    private Button onArrivalDateButton, offArrivalDateButton;
    private LinearLayout carTonLayout, carTypeLayout, deliveryFeeLayout;

    private RadioGroup feeRadioGroup;

    private View startLine, endLine;

    /**
     * The date strings hold the picked date until the matching time listener joins date and time
     * into the button text.
     */
    private String onDate, onTime, offDate, offTime;
    /**
     * These are captured once in initViews from the current clock, so every picker opens at that
     * moment and not at a value picked earlier.
     */
    private int year, month, day, hour, minute;

    /**
     * Only stored by setSimpleForm and returned by isSimpleForm within this class.
     */
    private boolean simpleForm;
    /**
     * This is set from the web view result for request 10001. While it is non-null, odersetdata
     * shows it instead of the allocation's departure address, so a picked address survives a later
     * prefill.
     */
    String onAddressOverride;
    String offAddressOverride;
    /**
     * Picking a date stores onDate and then opens the time picker. The button text changes only
     * after a time is chosen, so cancelling the time step leaves the button showing the old value.
     */
    private DatePickerDialog.OnDateSetListener onStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            onDate = DateUtil.dateToString(year, month, dayOfMonth, "yyyy-MM-dd");
            // The final false argument makes the time picker use a 12-hour display. The stored
            // value is still formatted as 24-hour "HH:mm" by the listener below.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), onStartTimeSetListener, hour, minute, false);
            timePickerDialog.show();
        }
    };

    private TimePickerDialog.OnTimeSetListener onStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            onTime = DateUtil.timeToString(hourOfDay, minute, "HH:mm");
            // The button text becomes the date, one space, then the time. clickComplete depends on
            // exactly that single space when it splits the text apart.
            onArrivalDateButton.setText(String.format(Locale.KOREAN, "%s %s", onDate, onTime));
        }
    };

    private DatePickerDialog.OnDateSetListener offDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            offDate = DateUtil.dateToString(year, month, dayOfMonth, "yyyy-MM-dd");
            // The arrival pair starts from the same initial hour and minute as the departure pair,
            // not from the departure time the user chose.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), offTimeSetListener, hour, minute, false);
            timePickerDialog.show();
        }
    };

    private TimePickerDialog.OnTimeSetListener offTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            offTime = DateUtil.timeToString(hourOfDay, minute, "HH:mm");
            offArrivalDateButton.setText(String.format(Locale.KOREAN, "%s %s", offDate, offTime));
        }
    };

    private void initViews(View view) {
        // The calendar uses the device's default time zone and locale. Its month is zero-based,
        // matching what DatePickerDialog expects.
        GregorianCalendar calendar = new GregorianCalendar();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        onPlaceTextView = view.findViewById(R.id.order_registration_start_place_text_view);
        // Request code 10001 marks the departure address in onActivityResult. 10002 marks the
        // arrival address.
        onPlaceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                startActivityForResult(i,10001);
            }
        });


        onPlaceEdit = view.findViewById(R.id.order_registration_general_start_place);
        onAddressEdit = view.findViewById(R.id.order_registration_general_start_addr);
        onArrivalDateButton = view.findViewById(R.id.order_registration_general_start_date);
        onArrivalDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), onStartDateSetListener, year, month, day);
                datePickerDialog.show();
            }
        });

        offPlaceTextView = view.findViewById(R.id.order_registration_end_place_text_view);
        offPlaceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                startActivityForResult(i,10002);
            }
        });
        offPlaceEdit = view.findViewById(R.id.order_registration_general_end_place);
        offAddressEdit = view.findViewById(R.id.order_registration_general_end_addr);
        offArrivalDateButton = view.findViewById(R.id.order_registration_general_end_date);
        offArrivalDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog offDatePickerDialog = new DatePickerDialog(getContext(), offDateSetListener, year, month, day);
                offDatePickerDialog.show();
            }
        });

        carTonSpinner = view.findViewById(R.id.spinner_car_ton);
        carTypeSpinner = view.findViewById(R.id.spinner_car_type);

        ArrayList<String> spinnerList = CarData.getTonnage();
        // Removes the first entry equal to the prompt text, if there is one, so index 0 is a real
        // tonnage.
        spinnerList.remove("톤수 선택");
        setupSpinner(carTonSpinner, spinnerList, new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                order.setRequestFreightTons(item);
            }
        });
        // Seeds `order` with the entry the spinner shows at index 0, so the order has a tonnage
        // even if the user never touches the spinner.
        order.setRequestFreightTons(spinnerList.get(0));

        setupSpinner(carTypeSpinner, CarData.getCarType(), new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                // The chosen car type label goes through CarData.getItem before it is stored.
                // Tonnage, by contrast, is stored as the label itself.
                order.setRequestCarType(CarData.getItem(item));
            }
        });

        // Seeds the car type from the first list entry, in the same way as tonnage above.
        order.setRequestCarType(CarData.getItem(CarData.getCarType().get(0)));

        itemEdit = view.findViewById(R.id.order_registration_general_freight_item);
        priceEdit = view.findViewById(R.id.order_registration_general_freight_price);
        priceFeeEdit = view.findViewById(R.id.order_registration_general_freight_price_fee);
        feeRadioGroup = view.findViewById(R.id.radio_group_delivery_fee);
        feeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each of the three payment buttons maps to one fare type code. Any other id
                // leaves the current code unchanged.
                switch (checkedId) {
                    case R.id.radio_btn_payment_type_receipt:
                        order.setTransportationFareType("TT101");
                        break;
                    case R.id.radio_btn_payment_type_after:
                        order.setTransportationFareType("TT102");
                        break;
                    case R.id.radio_btn_payment_type_pre:
                        order.setTransportationFareType("TT103");
                        break;
                }
            }
        });
        // Starts with the code of the receipt option, so the order has a fare type before the
        // group is ever changed.
        order.setTransportationFareType("TT101");
        etcEdit = view.findViewById(R.id.order_registration_general_freight_etc);

        LinearLayout onPlaceNameLayout = view.findViewById(R.id.layout_departure_place);
        LinearLayout onAddressLayout = view.findViewById(R.id.layout_departure_address);
        LinearLayout offPlaceNameLayout = view.findViewById(R.id.layout_arrival_place);
        LinearLayout offAddressLayout = view.findViewById(R.id.layout_arrival_address);
        carTonLayout = view.findViewById(R.id.car_ton_layout);
        carTypeLayout = view.findViewById(R.id.car_type_layout);
        deliveryFeeLayout = view.findViewById(R.id.delivery_fee_layout);
        LinearLayout transPriceFeeLayout = view.findViewById(R.id.order_registration_general_freight_price_fee_layout);
        LinearLayout freightItem = view.findViewById(R.id.order_registration_general_freight_item_layout);
        LinearLayout expandEtc = view.findViewById(R.id.order_registration_general_freight_etc_layout);
        startLine = view.findViewById(R.id.order_registration_general_start_line);
        endLine = view.findViewById(R.id.order_registration_general_end_line);
    }

    /**
     * Applies the shared size, colour and dropdown height from resources, then attaches the items
     * and the listener. The raw types let both the tonnage and car type lists pass through here.
     */
    private void setupSpinner(MaterialSpinner spinner, ArrayList list, MaterialSpinner.OnItemSelectedListener listener) {
        spinner.setDropdownMaxHeight(getResources().
                getDimensionPixelSize(R.dimen.transport_manage_spinner_max_height));
        spinner.setSelectedIndex(0);
        spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        spinner.setTextColor(ContextCompat.getColor(getContext(), R.color.text1_333333));
        spinner.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
        spinner.setItems(list);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Each accessor returns the widget's current text as it stands. The date accessors return
     * whatever the button shows, from the pickers or from odersetdata.
     */
    public String OffAddress() {
        return offAddressEdit.getText().toString();
    }

    public String OffArrivalDate() {
        return offArrivalDateButton.getText().toString();
    }

    public String OffPlaceName() {
        return offPlaceEdit.getText().toString();
    }

    public String OnAddress() {
        return onAddressEdit.getText().toString();
    }

    public String OnArrivalDate() {
        return onArrivalDateButton.getText().toString();
    }

    public String OnPlaceName() {
        return onPlaceEdit.getText().toString();
    }

    public String TransportPrice() {
        return priceEdit.getText().toString();
    }

    /**
     * Copies addresses, dates, prices, item and note into the `order` field and returns that same
     * instance. Repeated calls overwrite it, and place names are not copied here. Tonnage, car
     * type and fare type are already in it from their listeners.
     */
    public Order clickComplete() {
        order.setGettingOnPlaceAddress(onAddressEdit.getText().toString());
        // When the button is blank, the day and time setters are skipped and `order` keeps any
        // earlier values.
        if( (onArrivalDateButton.getText() != null) && (!onArrivalDateButton.getText().toString().equals("")) ) {
            // For example, "yyyy-MM-dd HH:mm" text splits into two parts. Removing the dashes
            // gives an eight-digit day, and removing the colon turns a time like 09:05 into 0905.
            String[] onArrivalDate = onArrivalDateButton.getText().toString().split(" ");
            order.setGettingOnArrivalRequestDay(onArrivalDate[0].replace("-", ""));

            // With no space in the text, only the day is set and the request time is left as it
            // was.
            if(onArrivalDate.length > 1) {
                order.setGettingOnArrivalRequestTime(onArrivalDate[1].replace(":", ""));
            }
        }

        order.setGettingOffPlaceAddress(offAddressEdit.getText().toString());
        if( (offArrivalDateButton.getText() != null) && (!offArrivalDateButton.getText().toString().equals("")) ) {
            String[] offArrivalDate = offArrivalDateButton.getText().toString().split(" ");
            order.setGettingOffArrivalRequestDay(offArrivalDate[0].replace("-", ""));

            if(offArrivalDate.length > 1) {
                order.setGettingOffArrivalRequestTime(offArrivalDate[1].replace(":", ""));
            }
        }

        String fPrice = priceEdit.getText().toString();
        // An empty field gives 0. Any other text must be a plain integer that fits in an int, or
        // parseInt throws NumberFormatException, for example on "12,000".
        order.setGivingMoney(fPrice.equals("") ? 0 : Integer.parseInt(fPrice));

        // The commission uses the same empty-is-zero parse as the price and throws in the same
        // cases.
        int priceFee = priceFeeEdit.getText().toString().equals("")? 0 : Integer.parseInt(priceFeeEdit.getText().toString());
        order.setCommission(priceFee);
        String freightPriceFee = priceFeeEdit.getText().toString();
        order.setCommission(freightPriceFee.equals("") ? 0 : Integer.parseInt(freightPriceFee));
        order.setItem(itemEdit.getText().toString());
        order.setOrderCompanyNote(etcEdit.getText().toString());
        return order;
    }

    public void setOrder(Od_tbm_order order) {
    }

    public boolean isSimpleForm() {
        return simpleForm;
    }

    /**
     * Field initialisers run at construction, so this exists before initViews writes its defaults
     * into it, even though it is declared here.
     */
    Order order = new Order();

    @SuppressLint("SetTextI18n")
    public void odersetdata(Allocation allocation) {
      if(allocation!=null) {

      //allocation이 있으면 세팅해준다.

          onPlaceEdit.setText(allocation.getGettingOnPlaceName());
          // The override wins, so an address picked in the web view before this call is kept.
          if (onAddressOverride == null) {
              onAddressEdit.setText(allocation.getGettingOnAddress());
              Log.d("출발수정주소",""+allocation.getGettingOnAddress());
          } else {
              onAddressEdit.setText(onAddressOverride);
              Log.d("출발수정변화",""+onAddressOverride);
          }
          // DateUtil.stringToDateFormat builds the shown text. clickComplete later reads that text
          // back by splitting it on a space.
          onArrivalDateButton.setText(DateUtil.stringToDateFormat(allocation.getGettingOnArrivalRequestDay(), allocation.getGettingOnArrivalRequestTime()));
          offPlaceEdit.setText(allocation.getGettingOffPlaceName());

          if (offAddressOverride == null){
              offAddressEdit.setText(allocation.getGettingOffAddress());
              Log.d("도착수정주소",""+allocation.getGettingOffAddress());
          } else {
              offAddressEdit.setText(offAddressOverride);
              Log.d("도착수정변화",""+offAddressOverride);
          }

          offArrivalDateButton.setText(DateUtil.stringToDateFormat(allocation.getGettingOffArrivalRequestDay(), allocation.getGettingOffArrivalRequestTime()));
          itemEdit.setText(allocation.getItem());

          // The stored integer is shown as digits, so clickComplete can parse it back unchanged.
          priceEdit.setText(Integer.toString(allocation.getGivingMoney()));
          priceFeeEdit.setEnabled(false);
          priceFeeEdit.setBackgroundColor(Color.LTGRAY);

          carTypeSpinner.setEnabled(false);
          carTypeLayout.setBackgroundColor(Color.LTGRAY);
          carTypeSpinner.setBackgroundColor(Color.LTGRAY);

          carTonSpinner.setEnabled(false);
          carTonLayout.setBackgroundColor(Color.LTGRAY);
          carTonSpinner.setBackgroundColor(Color.LTGRAY);


          // Hides the delivery fee section entirely instead of greying it out.
          deliveryFeeLayout.setVisibility(View.GONE);

          feeRadioGroup.setEnabled(false);
          feeRadioGroup.setFocusable(false);
          feeRadioGroup.setClickable(false);
          feeRadioGroup.setBackgroundColor(Color.LTGRAY);

          itemEdit.setEnabled(false);
          itemEdit.setBackgroundColor(Color.LTGRAY);

          etcEdit.setEnabled(false);
          etcEdit.setBackgroundColor(Color.LTGRAY);
      }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code shows which place label started the web view.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 10001:
                if(resultCode == RESULT_OK){
                    // The address is read from the "Adress" extra of the returned intent.
                    String DepartureAddr = data.getExtras().getString("Adress");
                    // The override is assigned before the null check. A result without the extra
                    // therefore clears an earlier override, while the field keeps its old text.
                    onAddressOverride = DepartureAddr;
                    if (DepartureAddr != null) {
                        onAddressEdit.setText(DepartureAddr);
                    }
                    Log.d("출발지수정주소",""+onAddressOverride);

                }
                break;
            case 10002: //도착지 수정주소
                if(resultCode == RESULT_OK){
                    String ArrivalAddr = data.getExtras().getString("Adress");
                    offAddressOverride = ArrivalAddr;
                    if (offAddressOverride != null) {
                        offAddressEdit.setText(ArrivalAddr);
                    }
                    Log.d("도착지수정주소",""+offAddressOverride);

                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, then looks up the views. The returned view
        // is what the fragment displays.
        View view = inflater.inflate(R.layout.order_registration_general_fragment, container, false);
        initViews(view);

        return view;
    }

    /**
     * Only stores the flag. Nothing in this class reads it except isSimpleForm.
     */
    public void setSimpleForm(boolean simpleForm) {
        this.simpleForm = simpleForm;
    }




}

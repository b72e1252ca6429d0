/*
 * Lets the user register an empty car whose loading location and coordinates arrive as a
 * serialized EmptyCar in the launching intent. The user picks an unloading address through three
 * cascading spinners filled from server address lists, start and end times through date-then-time
 * pickers, a load type and a memo. collectFormInput checks the form, a confirm dialog follows, and
 * registerEmptyCar merges the form with the intent's location before posting it. Every network
 * call is tracked in pendingCalls: registration is refused while any call is in flight, and
 * onDestroy cancels whatever remains.
 */
package net.talrarel.expresso.ui.emptycar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.car.data.ResultCodes;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.EmptyCar;
import net.talrarel.expresso.rest.dtobeans.AddressListDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.DateUtil;

public class EmptyCarAddNowActivity extends BaseActivity {

	/**
	 * Read from the "EMPTY_CAR_ADD_LOC" intent extra in onCreate. It supplies the loading address
	 * and all four coordinates sent at registration.
	 */
	private EmptyCar selectedCar;

	private Spinner sidoSpinner;
	private Spinner sigunguSpinner;
	private Spinner dongSpinner;
	private RadioGroup loadTypeGroup;
	private TextView scheduleFromView;
	private TextView scheduleToView;
	private EditText memoEdit;
	private Button registerButton;

	/**
	 * Scratch date and time shared between the nested picker callbacks. Each click on a schedule
	 * view resets them to the current moment before the pickers open.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int selectedHour;
	private int selectedMinute;

	/**
	 * Every address and registration call is added before it is enqueued and removed in its
	 * callback. An empty list therefore means nothing is loading.
	 */
	protected ArrayList<retrofit2.Call> pendingCalls = new ArrayList<retrofit2.Call>();

	/**
	 * Shared by both schedule views. The clicked view receives text such as "yyyy-MM-dd HH:mm",
	 * the same format that isStartNotAfterEnd parses later.
	 */
	View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			Calendar cal = Calendar.getInstance();
			selectedYear = cal.get(Calendar.YEAR);
			selectedMonth = cal.get(Calendar.MONTH);
			selectedDay = cal.get(Calendar.DATE);

			DatePickerDialog datePickerDialog = new DatePickerDialog(EmptyCarAddNowActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int day) {
					Calendar cal = Calendar.getInstance();
					// Seeds the time picker with the current hour and minute. The chosen date is
					// stored in the fields so onTimeSet can combine it with the picked time.
					selectedHour = cal.get(Calendar.HOUR_OF_DAY);
					selectedMinute = cal.get(Calendar.MINUTE);
					selectedYear = year;
					selectedMonth = month;
					selectedDay = day;
					// The final false argument opens the time picker in 12-hour mode, while the
					// stored text always uses the 24-hour "HH:mm" format.
					TimePickerDialog timePickerDialog = new TimePickerDialog(EmptyCarAddNowActivity.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int hour, int minute) {
							((TextView) view).setText(DateUtil.dateToString(selectedYear, selectedMonth, selectedDay, "yyyy-MM-dd") + " " + DateUtil.timeToString(hour, minute, "HH:mm"));
						}
					}, selectedHour, selectedMinute, false);
					timePickerDialog.show();
				}
			}, selectedYear, selectedMonth, selectedDay);
			// Uses the Calendar taken at click time, not the one shadowed inside onDateSet, so
			// days before today cannot be picked.
			datePickerDialog.getDatePicker().setMinDate(cal.getTime().getTime());
			datePickerDialog.show();
		}
	};

	/**
	 * Drives the cascade. Choosing a sido loads its sigungu list, and choosing a sigungu loads its
	 * dong list. Choosing the "전체" entry clears the adapters of the spinners below instead. A dong
	 * selection matches no case and does nothing.
	 */
	AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int selectPos, long details) {
			String selected = (String) ((TextView) view).getText();
			switch (adapterView.getId()) {
			case R.id.spn_empty_car_wish_unloading_addr_sido:
				if (selected.equals("전체")) {
					sigunguSpinner.setAdapter(null);
					dongSpinner.setAdapter(null);
				} else {
					loadAddressList(selected, null, sigunguSpinner, true);
				}
				break;

			case R.id.spn_empty_car_wish_unloading_addr_sigungu:
				if (selected.equals("전체")) {
					dongSpinner.setAdapter(null);
				} else {
					// Dong lists are keyed by both levels, so the sido spinner's current item is
					// sent along with the chosen sigungu.
					loadAddressList((String) sidoSpinner.getSelectedItem(), selected, dongSpinner, true);
				}
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};

	/**
	 * Runs collectFormInput first; a null result means a dialog has already explained the problem.
	 */
	View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			EmptyCar car = collectFormInput();
			if (car != null) {
				showConfirmDialog("해당 정보로 현위치 공차를 등록하시겠습니까?", "등록", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Registration waits until no address loads are still in flight; otherwise
						// it shows a toast and sends nothing.
						if (pendingCalls.size() == 0) {
							registerEmptyCar(car);
						} else {
							Toast.makeText(EmptyCarAddNowActivity.this, "로딩중인 데이터가 있습니다.\n잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
						}
					}
				}, "취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
			}
		}
	};

	/**
	 * Parses both strings with the picker's "yyyy-MM-dd HH:mm" pattern. Equal times pass. For
	 * example, 09:00 to 08:30 on the same day returns false.
	 */
	static boolean isStartNotAfterEnd(String from, String to) {
		Date fromDate = DateUtil.StringToDate("yyyy-MM-dd HH:mm", from);
		Date toDate = DateUtil.StringToDate("yyyy-MM-dd HH:mm", to);
		return fromDate.getTime() <= toDate.getTime();
	}


	/**
	 * Must run after setContentView, because every lookup is against the inflated layout.
	 */
	private void bindViews() {
		sidoSpinner = findViewById(R.id.spn_empty_car_wish_unloading_addr_sido);
		sigunguSpinner = findViewById(R.id.spn_empty_car_wish_unloading_addr_sigungu);
		dongSpinner = findViewById(R.id.spn_empty_car_wish_unloading_addr_dong);
		loadTypeGroup = findViewById(R.id.radio_group_load_type);
		scheduleFromView = findViewById(R.id.tv_empty_car_schedule_from);
		scheduleToView = findViewById(R.id.tv_empty_car_schedule_to);
		memoEdit = findViewById(R.id.edittext_empty_car_memo);
		registerButton = findViewById(R.id.btn_empty_car_register);
	}

	/**
	 * Picks the endpoint by which keys are null. With both null it requests the sido list, with
	 * only sido set the sigungu list, and with both set the dong list. A "전체" key returns early
	 * without a request. The callback uses the same null checks to read the matching list from the
	 * response.
	 */
	private void loadAddressList(final String sido, final String sigungu, final Spinner targetSpinner, final boolean isAddAll) {
		retrofit2.Call call;
		if (sido == null) {
			call = ApiUtils.getAPIService().getAddrCodeList();
		} else if (sigungu == null) {
			if (sido.equals("전체")) {
				return;
			}
			call = ApiUtils.getAPIService().getAddrCodeList(sido);
		} else {
			if (sigungu.equals("전체")) {
				return;
			}
			call = ApiUtils.getAPIService().getAddrCodeList(sido, sigungu);
		}
		// Added before enqueue so a registration attempt made while this request is outstanding is
		// refused.
		pendingCalls.add(call);
		call.enqueue(new Callback<AddressListDTO>() {
			@Override
			public void onResponse(retrofit2.Call<AddressListDTO> call, Response<AddressListDTO> response) {
				if (response.isSuccessful() && response.body() != null) {
					AddressListDTO dto = response.body();
					// A non-OK code shows the server's message. An unsuccessful HTTP response or
					// empty body shows nothing, and the call is only removed.
					if (dto.getCode().equals(ResultCodes.CODE_OK)) {
						ArrayList<String> addrCodeList = new ArrayList<>();
						// When set, "전체" heads the list, which lets the user stop the cascade at
						// this level.
						if (isAddAll) {
							addrCodeList.add("전체");
						}

						if (sido == null) {
							addrCodeList.addAll(dto.getSidoStringList());
						} else if (sigungu == null) {
							addrCodeList.addAll(dto.getSigunguStringList());
						} else {
							addrCodeList.addAll(dto.getDongStringList());
						}
						ArrayAdapter<String> addrAdapter = new ArrayAdapter<>(EmptyCarAddNowActivity.this, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, addrCodeList);
						addrAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
						targetSpinner.setAdapter(addrAdapter);
						// The spinners start disabled in initialize and become usable once their
						// first list arrives.
						if (!targetSpinner.isEnabled()) {
							targetSpinner.setEnabled(true);
						}
					} else {
						Toast.makeText(EmptyCarAddNowActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				pendingCalls.remove(call);
			}

			@Override
			public void onFailure(retrofit2.Call<AddressListDTO> call, Throwable t) {
				// Calls cancelled by onDestroy end up here. They are dropped quietly, with no
				// toast or crash report.
				if (call.isCanceled()) {
					pendingCalls.remove(call);
					return;
				}
				Toast.makeText(EmptyCarAddNowActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				pendingCalls.remove(call);
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		});
	}

	/**
	 * Listeners are attached before the first sido load so later selections trigger the cascade.
	 * The spinners stay disabled until data arrives.
	 */
	private void initialize() {
		setupToolbar();

		sidoSpinner.setEnabled(false);
		sigunguSpinner.setEnabled(false);
		dongSpinner.setEnabled(false);
		sidoSpinner.setOnItemSelectedListener(spinnerSelectListener);
		sigunguSpinner.setOnItemSelectedListener(spinnerSelectListener);
		dongSpinner.setOnItemSelectedListener(spinnerSelectListener);

		// Starts the chain: the sido list loads with "전체" first, and later levels load from
		// selections.
		loadAddressList(null, null, sidoSpinner, true);

		scheduleFromView.setOnClickListener(dateClickListener);
		scheduleToView.setOnClickListener(dateClickListener);

		registerButton.setOnClickListener(registerClickListener);
	}

	/**
	 * Combines memo, unloading address, schedule and transport code from the form with the loading
	 * address and all four coordinates taken from selectedCar. The public type is fixed at
	 * "PT101", matching collectFormInput.
	 */
	private void registerEmptyCar (final EmptyCar car) {

		MyParam params = new MyParam.Builder()
			.setPublicType("PT101")
			.setMemo(car.getMemo())
			.setReqGettingOnAddress(selectedCar.getReqGettingOnAddress())
			.setReqGettingOffAddress(car.getReqGettingOffAddress())
			.setReqGettingOnLat(selectedCar.getReqGettingOnLat())
			.setReqGettingOnLon(selectedCar.getReqGettingOnLon())
			.setReqGettingOffLat(selectedCar.getReqGettingOffLat())
			.setReqGettingOffLon(selectedCar.getReqGettingOffLon())
			.setRequestEndDate(car.getRequestEndDate())
			.setRequestStartDate(car.getRequestStartDate())
			.setTransportCode(car.getTransportCode())
			.build();

		retrofit2.Call<GenericDTO> call = ApiUtils.getAPIService().registerEmptyCar(params);
		pendingCalls.add(call);
		call.enqueue(new Callback<GenericDTO>() {
			@Override
			public void onResponse(retrofit2.Call<GenericDTO> call, Response<GenericDTO> response) {
				if (response.isSuccessful() && response.body() != null) {
					if (response.body().getCode().equals(ResultCodes.CODE_OK)) {
						Toast.makeText(EmptyCarAddNowActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
						pendingCalls.remove(call);
						// A local broadcast with this action is sent before the screen closes.
						Intent intent = new Intent("EMPTY_CAR_LIST_INIT");
						LocalBroadcastManager.getInstance(EmptyCarAddNowActivity.this).sendBroadcast(intent);
						finishWithoutAnimation();
					} else {
						Toast.makeText(EmptyCarAddNowActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
						pendingCalls.remove(call);
					}
				} else {
					// An HTTP error or an empty body is reported as a network error, the same
					// message used for a transport failure.
					Toast.makeText(EmptyCarAddNowActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
					pendingCalls.remove(call);
				}
			}

			@Override
			public void onFailure(retrofit2.Call<GenericDTO> call, Throwable t) {
				if (call.isCanceled()) {
					pendingCalls.remove(call);
					return;
				}
				Toast.makeText(EmptyCarAddNowActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				pendingCalls.remove(call);
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		});
	}

	/**
	 * Returns null after showing a one-button dialog in each of three cases: no location from the
	 * intent, either schedule field empty, or a start later than the end. Otherwise it builds an
	 * EmptyCar from the form, without coordinates.
	 */
	protected EmptyCar collectFormInput() {
		if (selectedCar == null) {
			showConfirmDialog("(error) 현재 위치 정보가 없습니다. 처음부터 새로 시도해주세요.", "확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			}, null, null);
			return null;
		}

		String scheduleFromText = scheduleFromView.getText().toString();
		String scheduleToText = scheduleToView.getText().toString();
		// An empty view means the date-then-time sequence was never completed for it, since only
		// onTimeSet writes text.
		if (scheduleFromText.length() == 0 || scheduleToText.length() == 0) {
			showConfirmDialog("공차일정 두 항목 모두 필수 입력해야 합니다.", "확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			}, null, null);
			return null;
		}

		if (!isStartNotAfterEnd(scheduleFromText, scheduleToText)) {
			showConfirmDialog("공차일정 시작일시는,\n마감 일시보다 이후일 수 없습니다.\n공차일정을 재선택해주세요.", "확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			}, null, null);
			return null;
		}

		EmptyCar car = new EmptyCar();
		car.setPublicType("PT101");
		car.setMemo(memoEdit.getText().toString());
		car.setRequestStartDate(scheduleFromText);
		car.setRequestEndDate(scheduleToText);

		// Filled only when a real dong is chosen. For example, the selections A, B, C give "A B
		// C". A "전체", empty or missing dong leaves the unloading address as an empty string.
		StringBuilder addressTo = new StringBuilder();

		if (dongSpinner.getSelectedItem() != null) {
			String dong = dongSpinner.getSelectedItem().toString();
			boolean hasDong = dong.length() != 0;
			if (!dong.equals("전체") & hasDong) {
				addressTo.append((String) sidoSpinner.getSelectedItem());
				addressTo.append(" ");
				addressTo.append((String) sigunguSpinner.getSelectedItem());
				addressTo.append(" ");
				addressTo.append((String) dongSpinner.getSelectedItem());
			}
		}
		car.setReqGettingOffAddress(addressTo.toString());

		// Maps the checked radio button to a transport code. If none is checked, no code is set.
		switch (loadTypeGroup.getCheckedRadioButtonId()) {
		case R.id.radio_load_type_all:
			car.setTransportCode("TC103");
			break;

		case R.id.radio_load_type_mixed:
			car.setTransportCode("TC102");
			break;

		case R.id.radio_load_type_not_mixed:
			car.setTransportCode("TC101");
			break;
		}

		return car;
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch. A negative button is added only
	 * when both its text and listener are given, which is how one-button dialogs are made.
	 */
	protected void showConfirmDialog(String message, String positiveBtnMsg, DialogInterface.OnClickListener confirmListener, String negativeBtnMsg, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(positiveBtnMsg, confirmListener);
		if (negativeBtnMsg != null && cancelListener != null) {
			builder.setNegativeButton(negativeBtnMsg, cancelListener);
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If checkUserData fails, onCreate returns before any layout or views are set up.
		if (!checkUserData(this)) {
			return;
		}
		selectedCar = (EmptyCar) getIntent().getSerializableExtra("EMPTY_CAR_ADD_LOC");
		if (selectedCar == null) {
			Toast.makeText(EmptyCarAddNowActivity.this, "상차지 위치 데이터가 없습니다. 정상적이지 않은 접근입니다.", Toast.LENGTH_SHORT).show();
			finishWithoutAnimation();
		}
		setContentView(R.layout.empty_car_add_now_activity);
		bindViews();
		initialize();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each outstanding call is cancelled. Its onFailure then sees isCanceled and removes it
	 * without a toast.
	 */
	@Override
	protected void onDestroy() {
		for (retrofit2.Call call : pendingCalls) {
			call.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toolbar's up arrow closes the screen the same way a successful registration does.
		if (menuItem.getItemId() == android.R.id.home) {
			finishWithoutAnimation();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}

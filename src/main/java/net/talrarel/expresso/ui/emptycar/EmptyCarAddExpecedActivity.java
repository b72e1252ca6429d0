/*
 * Screen for entering an expected empty car. Two three-level spinner groups pick the expected
 * loading area and the wished unloading area; two text fields take start and end date-times, a
 * radio group the load type and a text field a memo. Each spinner level is filled from the
 * address-code endpoint after the level above it is chosen. Registering validates the inputs, asks
 * for confirmation and posts one request. Every network call is kept in pendingCalls, so onDestroy
 * can cancel it and registration waits while address lists are still loading.
 */
package net.talrarel.expresso.ui.emptycar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.dtobeans.AddressListDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.DateUtil;

/**
 * Registers an expected empty car (public type PT102): the area where the car will become empty
 * (sido, optionally sigungu and dong), the wished unloading area, the load type, the schedule and
 * a memo, through the same public-cars endpoint as EmptyCarAddNowActivity. On success it sends
 * EMPTY_CAR_LIST_INIT and closes.
 */
public class EmptyCarAddExpecedActivity extends BaseActivity {
	/**
	 * First entry of every spinner list; choosing it means the whole area above it, and
	 * chosenAddress stops there.
	 */
	private static final String ALL = "전체";

	/** sido, sigungu, dong of the expected loading area and of the wished unloading area. */
	private final Spinner[] onSpinners = new Spinner[3];
	private final Spinner[] offSpinners = new Spinner[3];
	private RadioGroup loadTypeGroup;
	private TextView scheduleFromView;
	private TextView scheduleToView;
	private EditText memoEdit;
	/**
	 * Calls not yet answered: added on enqueue, removed in either callback, cancelled in
	 * onDestroy.
	 */
	private final ArrayList<Call> pendingCalls = new ArrayList<>();

	/** Choosing a level loads the level below it; "전체" clears the levels below. */
	private final AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// One listener serves all six spinners, so the group and level are worked out from
			// which spinner fired. The dong level (2) has nothing below it to load.
			Spinner[] group = adapterView == onSpinners[0] || adapterView == onSpinners[1] ? onSpinners : offSpinners;
			int level = adapterView == group[0] ? 0 : adapterView == group[1] ? 1 : 2;
			if (level == 2) {
				return;
			}
			for (int i = level + 1; i < 3; i++) {
				// Lower levels are cleared first, so a sigungu or dong left over from the previous
				// sido is not sent with the new one.
				group[i].setAdapter(null);
			}
			// Choosing a sido loads that sido's sigungu list, while choosing "전체" leaves sigungu
			// and dong empty.
			if (!ALL.equals(adapterView.getSelectedItem())) {
				loadAddressList(group, level + 1);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/** Date then time; the text becomes "yyyy-MM-dd HH:mm". Days before today cannot be picked. */
	private final View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The same listener serves both schedule fields and writes into whichever view was
			// clicked.
			final Calendar now = Calendar.getInstance();
			DatePickerDialog datePickerDialog = new DatePickerDialog(EmptyCarAddExpecedActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
					new TimePickerDialog(EmptyCarAddExpecedActivity.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int hour, int minute) {
							((TextView) view).setText(DateUtil.dateToString(year, month, day, "yyyy-MM-dd") + " " + DateUtil.timeToString(hour, minute, "HH:mm"));
						}
					}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
				}
			}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
			// The minimum is the current moment, so only the date is limited; the time picker that
			// follows accepts any hour.
			datePickerDialog.getDatePicker().setMinDate(now.getTimeInMillis());
			datePickerDialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkUserData fails, the screen returns before any view is set up or any list is
		// loaded.
		if (!checkUserData(this)) {
			return;
		}
		setContentView(R.layout.empty_car_add_expected_activity);
		setupToolbar();

		int[] onIds = {R.id.empty_car_expected_on_sido, R.id.empty_car_expected_on_sigungu, R.id.empty_car_expected_on_dong};
		int[] offIds = {R.id.empty_car_expected_off_sido, R.id.empty_car_expected_off_sigungu, R.id.empty_car_expected_off_dong};
		for (int i = 0; i < 3; i++) {
			onSpinners[i] = findViewById(onIds[i]);
			offSpinners[i] = findViewById(offIds[i]);
			onSpinners[i].setOnItemSelectedListener(spinnerSelectListener);
			offSpinners[i].setOnItemSelectedListener(spinnerSelectListener);
		}
		loadTypeGroup = findViewById(R.id.empty_car_expected_load_type);
		scheduleFromView = findViewById(R.id.empty_car_expected_schedule_from);
		scheduleToView = findViewById(R.id.empty_car_expected_schedule_to);
		memoEdit = findViewById(R.id.empty_car_expected_memo);
		scheduleFromView.setOnClickListener(dateClickListener);
		scheduleToView.setOnClickListener(dateClickListener);
		findViewById(R.id.empty_car_expected_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmAndRegister();
			}
		});

		// Only the sido lists load here; lower levels load as selections are made.
		loadAddressList(onSpinners, 0);
		loadAddressList(offSpinners, 0);
	}

	/** Fills group[level] with "전체" and the names under the levels chosen above it. */
	private void loadAddressList(final Spinner[] group, final int level) {
		final Call<AddressListDTO> call;
		// The level decides how many chosen names go into the request: none for sido, the sido for
		// sigungu, and sido plus sigungu for dong.
		if (level == 0) {
			call = ApiUtils.getAPIService().getAddrCodeList();
		} else if (level == 1) {
			call = ApiUtils.getAPIService().getAddrCodeList((String) group[0].getSelectedItem());
		} else {
			call = ApiUtils.getAPIService().getAddrCodeList((String) group[0].getSelectedItem(), (String) group[1].getSelectedItem());
		}
		pendingCalls.add(call);
		call.enqueue(new Callback<AddressListDTO>() {
			@Override
			public void onResponse(Call<AddressListDTO> call, Response<AddressListDTO> response) {
				// The call is removed before any early return, so registration is not left blocked
				// by an answered call.
				pendingCalls.remove(call);
				AddressListDTO dto = response.body();
				// An unsuccessful HTTP reply or an empty body changes nothing and shows nothing.
				if (!response.isSuccessful() || dto == null) {
					return;
				}
				if (!dto.getCode().equals(ResultCodes.CODE_OK)) {
					Toast.makeText(EmptyCarAddExpecedActivity.this, dto.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				ArrayList<String> names = new ArrayList<>();
				names.add(ALL);
				// The list getter matches the level, so a reply with three sidos gives a spinner
				// of four entries, "전체" first.
				names.addAll(level == 0 ? dto.getSidoStringList() : level == 1 ? dto.getSigunguStringList() : dto.getDongStringList());
				ArrayAdapter<String> adapter = new ArrayAdapter<>(EmptyCarAddExpecedActivity.this, R.layout.spinner_item_layout, R.id.spinner_drop_down_item, names);
				adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
				group[level].setAdapter(adapter);
			}

			@Override
			public void onFailure(Call<AddressListDTO> call, Throwable t) {
				pendingCalls.remove(call);
				// Cancellation from onDestroy also ends here; in that case no toast is shown and
				// no crash report is sent.
				if (call.isCanceled()) return;
				Toast.makeText(EmptyCarAddExpecedActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		});
	}

	/** The chosen levels joined with spaces ("sido sigungu dong"), stopping at the first "전체". */
	private String chosenAddress(Spinner[] group) {
		StringBuilder address = new StringBuilder();
		for (Spinner spinner : group) {
			Object item = spinner.getSelectedItem();
			// A null item means the spinner has no adapter yet. Example: sido A, sigungu B, dong
			// "전체" gives "A B"; sido "전체" gives an empty string.
			if (item == null || ALL.equals(item)) {
				break;
			}
			address.append(address.length() == 0 ? "" : " ").append(item);
		}
		return address.toString();
	}

	private void confirmAndRegister() {
		String loadingAddress = chosenAddress(onSpinners);
		String from = scheduleFromView.getText().toString();
		String to = scheduleToView.getText().toString();
		String error = null;
		// Checks run in order and only the first failure is shown. The unloading area may be left
		// empty.
		if (loadingAddress.length() == 0) {
			error = "공차 예정 지역을 선택해주세요.";
		} else if (from.length() == 0 || to.length() == 0) {
			error = "공차일정 두 항목 모두 필수 입력해야 합니다.";
		} else if (!EmptyCarAddNowActivity.isStartNotAfterEnd(from, to)) {
			error = "공차일정 시작일시는,\n마감 일시보다 이후일 수 없습니다.\n공차일정을 재선택해주세요.";
		}
		// One non-cancelable builder serves either the error message or the confirmation.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		if (error != null) {
			builder.setMessage(error).setPositiveButton("확인", null).show();
			return;
		}
		// Parameters are read when the dialog opens, not when 등록 is pressed.
		final MyParam params = new MyParam.Builder()
				.setPublicType("PT102")
				.setMemo(memoEdit.getText().toString())
				.setReqGettingOnAddress(loadingAddress)
				.setReqGettingOffAddress(chosenAddress(offSpinners))
				.setRequestStartDate(from)
				.setRequestEndDate(to)
				.setTransportCode(transportCode())
				.build();
		builder.setMessage("해당 정보로 예정 공차를 등록하시겠습니까?")
				.setPositiveButton("등록", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Also keeps a second registration from going out while one is pending.
						if (pendingCalls.isEmpty()) {
							register(params);
						} else {
							Toast.makeText(EmptyCarAddExpecedActivity.this, "로딩중인 데이터가 있습니다.\n잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("취소", null)
				.show();
	}

	/** TC103 all, TC102 mixed, TC101 not mixed; null when nothing is checked. */
	private String transportCode() {
		// With no button checked the id is -1, which matches none of the ids, so null is returned.
		int checked = loadTypeGroup.getCheckedRadioButtonId();
		if (checked == R.id.empty_car_expected_load_type_all) {
			return "TC103";
		} else if (checked == R.id.empty_car_expected_load_type_mixed) {
			return "TC102";
		} else if (checked == R.id.empty_car_expected_load_type_not_mixed) {
			return "TC101";
		}
		return null;
	}

	private void register(MyParam params) {
		Call<GenericDTO> call = ApiUtils.getAPIService().registerEmptyCar(params);
		pendingCalls.add(call);
		call.enqueue(new Callback<GenericDTO>() {
			@Override
			public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
				pendingCalls.remove(call);
				GenericDTO dto = response.body();
				if (!response.isSuccessful() || dto == null) {
					return;
				}
				// Only on CODE_OK is the list screen told to reload, via the local broadcast, and
				// this screen closed; otherwise the server message is shown and the user can try
				// again.
				if (dto.getCode().equals(ResultCodes.CODE_OK)) {
					Toast.makeText(EmptyCarAddExpecedActivity.this, dto.getMessage(), Toast.LENGTH_SHORT).show();
					LocalBroadcastManager.getInstance(EmptyCarAddExpecedActivity.this).sendBroadcast(new Intent("EMPTY_CAR_LIST_INIT"));
					finishWithoutAnimation();
				} else {
					Toast.makeText(EmptyCarAddExpecedActivity.this, dto.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<GenericDTO> call, Throwable t) {
				pendingCalls.remove(call);
				if (call.isCanceled()) return;
				Toast.makeText(EmptyCarAddExpecedActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling makes each call's onFailure run with isCanceled true, which skips the error
		// toast.
		for (Call call : pendingCalls) {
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

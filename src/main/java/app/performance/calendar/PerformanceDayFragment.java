/*
 * Shows one day's performance records for one vehicle: summary totals at the top and a list below
 * that loads ten records per page. The pager sets the car and date before the view is created;
 * onCreateView then builds the list and requests the first page, and scrolling to the bottom
 * requests the next page at offset loadedCount. isLoading keeps scroll events from starting
 * overlapping requests, and pendingCalls lets onDestroy cancel requests still in flight. Images
 * returned to onActivityResult are parsed and uploaded as receipts, and the listener receives the
 * root view when the page becomes visible.
 */
package app.performance.calendar;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.camera.PickedImage;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.DatabaseManager;
import app.db.OrderTable;

import org.springframework.core.io.FileSystemResource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.PerformanceData;
import net.talrarel.expresso.rest.comm.Multipart;
import net.talrarel.expresso.rest.dtobeans.PerformancesDataDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.ui.performance.CarInfo;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.CameraImageParser;
import net.talrarel.expresso.util.DateUtil;

public class PerformanceDayFragment extends BaseFragment {

	private View rootView;
	private CarInfo carInfo;
	private PerformanceAdapter adapter;
	private String startDate;
	private CameraImageParser resultParser;
	private FragmentListener fragmentListener;
	/**
	 * Offset for the next page; set to the adapter's item count after each non-empty page.
	 */
	private int loadedCount = 0;
	/**
	 * True while a page request runs; the scroll listener starts no new load while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Requests not yet answered; onDestroy cancels them, and a cancelled call ends in onFailure,
	 * which returns at once.
	 */
	private ArrayList<Call> pendingCalls = new ArrayList<Call>();

	/**
	 * Sends the image as a multipart upload to "uploadForApp" with a progress dialog and expects
	 * an Integer result code. A null result shows the network error; ResultCodes.SUCCESS sets the
	 * current local order's isCamera column to 1 and shows a confirmation; any other code appears
	 * in an error toast.
	 */
	private void uploadReceipt(PickedImage pickedImage) {
		Multipart multipart = new Multipart<Integer>();
		multipart.setUseProgressDialog(true);
		multipart.setContext(getContext());
		multipart.setReturnClass(Integer.class);
		multipart.setCallBack(new Multipart.MultipartCallBack() {
			@Override
			public void onResult(Object result) {
				Integer integer = (Integer) result;
				if (integer != null) {
					if (integer.equals(ResultCodes.SUCCESS)) {
						DatabaseManager bsDBManager = DatabaseManager.getInstance();
						SQLiteDatabase bsSQlite = bsDBManager.openDatabase();
						// The finally block closes the database even when the update throws,
						// keeping DatabaseManager's open and close calls paired.
						try {
							OrderTable.update(bsSQlite, SessionState.getLocalOrderNo(), "isCamera", 1);
							Toast.makeText(getContext(), "증서 전송이 완료되었습니다.", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							bsDBManager.closeDatabase();
						}
					} else {
						Toast.makeText(getActivity(), "알 수 없는 에러 (" + integer + ")", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), getString(net.talrarel.expresso.R.string.network_error), Toast.LENGTH_LONG).show();
				}
			}
		});
		multipart.addMultiPartValue("uploadType", "receipt");
		multipart.addMultiPartValue("serialNos", SessionState.getOrderId());
		multipart.addMultiPartValue("files", new FileSystemResource(pickedImage.getImagePath()));
		multipart.execute("uploadForApp");
	}

	/**
	 * Requests ten records of the day for the current car, starting at offSet; carInfo must
	 * already be set or building the query throws. isError decides whether failures show a toast:
	 * the silent initial load passes false, scroll-triggered loads pass true. Each successful
	 * response overwrites the summary totals, whatever the offset.
	 */
	private void loadPerformances(boolean isError, int offSet) {
		HashMap<String, String> queryMap = new QueryMap()
				.addQuery("periodType", "D")
				.addQuery("startDate", startDate)
				.addQuery("searchType", carInfo.getCarNo())
				.addQuery("scale", String.valueOf(10))
				.addQuery("start", String.valueOf(offSet))
				.build();
		// Set before enqueuing so a scroll event arriving while this request runs is ignored.
		isLoading = true;
		Call<PerformancesDataDTO> call = ApiUtils.getAPIService().getPerformancesList(queryMap);
		// Tracked so onDestroy can cancel it; removed again when the callback finishes.
		pendingCalls.add(call);
		call.enqueue(new Callback<PerformancesDataDTO>() {
			@Override
			public void onResponse(Call<PerformancesDataDTO> call, Response<PerformancesDataDTO> response) {
				if (response.isSuccessful() && response.body() != null) {
					PerformancesDataDTO dto = response.body();
					if (dto.getCode().equals(ResultCodes.CODE_OK)) {
						PerformanceData data = dto.getData();
						((TextView) rootView.findViewById(R.id.tv_performance_day_getting_order_cnt)).setText(String.valueOf(data.getTotGetOrder()));
						((TextView) rootView.findViewById(R.id.tv_performance_day_getting_order_cancle_cnt)).setText(String.valueOf(data.getTotGetCancelOrder()));
						((TextView) rootView.findViewById(R.id.tv_performance_day_giving_order_cnt)).setText(String.valueOf(data.getTotGiveOrder()));
						((TextView) rootView.findViewById(R.id.tv_performance_day_giving_order_cancle_cnt)).setText(String.valueOf(data.getTotGiveCancelOrder()));
						((TextView) rootView.findViewById(R.id.tv_performance_day_getting_order_sum_of_money)).setText(String.valueOf(data.getTotGetOrderAmount()));
						((TextView) rootView.findViewById(R.id.tv_performance_day_giving_order_sum_of_money)).setText(String.valueOf(data.getTotGiveOrderAmount()));
						// Offset 0 means a fresh load, so the old rows are dropped before the
						// first page is added.
						if (offSet == 0) {
							adapter.removeArrayList();
							adapter.notifyDataSetChanged();
						}
						// an empty page leaves isLoading set, so no further pages are requested
						if (data.getLowData().size() == 0) {
							return;
						} else {
							adapter.addArrayList(data.getLowData());
							adapter.notifyDataSetChanged();
							// The next offset equals the rows now held: after two full pages
							// loadedCount is 20, so the next scroll asks for start=20.
							loadedCount = adapter.getItemCount();
							isLoading = false;

						}
					} else {
						// A non-OK code is reported only for scroll-triggered loads; the initial
						// load stays quiet.
						if (isError) {
							Toast.makeText(getContext(), dto.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
				// Reached for unsuccessful HTTP responses, non-OK codes and non-empty pages,
				// freeing the next scroll load.
				isLoading = false;
				pendingCalls.remove(call);
			}

			@Override
			public void onFailure(Call<PerformancesDataDTO> call, Throwable t) {
				// Calls cancelled by onDestroy end here; returning at once avoids using a fragment
				// that is being destroyed.
				if (call.isCanceled()) return;
				isLoading = false;
				if (isError) {
					Toast.makeText(getContext(), getString(net.talrarel.expresso.R.string.network_error), Toast.LENGTH_LONG).show();
				}
				pendingCalls.remove(call);
				// Every uncancelled failure is recorded in Crashlytics, whether or not a toast was
				// shown.
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		});
	}

	/**
	 * Only the pager position goes into the arguments; car, date and listener are set by the
	 * caller before the fragment is attached.
	 */
	public static PerformanceDayFragment newInstance(int tabPosition) {
		PerformanceDayFragment fragment = new PerformanceDayFragment();
		Bundle args = new Bundle();
		args.putInt("position", tabPosition);
		fragment.setArguments(args);
		return fragment;
	}

	protected void setupRecyclerView() {
		RecyclerView rv = rootView.findViewById(R.id.performance_day_rv);
		rv.setHasFixedSize(true);
		adapter = new PerformanceAdapter(this);
		rv.setAdapter(adapter);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		rv.setLayoutManager(llm);
		// Paging is driven by the outer NestedScrollView, since the list scrolls inside it rather
		// than on its own.
		NestedScrollView scrollView = rootView.findViewById(R.id.performance_day_nested);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// load the next page once the list is scrolled to the bottom
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
				// Zero only when the last child's bottom equals the scroll view's height plus its
				// scroll offset, that is, when the view is scrolled exactly to the end.
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
				if (diff == 0) {
					if (!isLoading) {
						loadPerformances(true, loadedCount);
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the page is already visible at creation, the listener is posted so it runs after
		// the view is laid out; setUserVisibleHint may have fired before rootView existed.
		if (getUserVisibleHint()) {
			rootView.post(new Runnable() {
				@Override
				public void run() {
					fragmentListener.onFragmentListener(rootView);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes are handled the same way: parse the returned image, refresh the rows,
		// upload it as a receipt.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 9001) {
				PickedImage pickedImage = resultParser.parsingResult(data);
				adapter.notifyDataSetChanged();
				uploadReceipt(pickedImage);
			} else if (requestCode == 9002) {
				PickedImage pickedImage = resultParser.parsingResult(data);
				adapter.notifyDataSetChanged();
				uploadReceipt(pickedImage);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.performance_day_calendar_fragment, null);
		resultParser = new CameraImageParser(getActivity());
		setupRecyclerView();
		// The first page loads here, so setCarTypeNo and setTimeByMillis must have run before the
		// view is created.
		refreshData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Each cancelled call reports through onFailure, which returns early for it.
		for (Call call : pendingCalls) {
			call.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reloads from offset 0, which clears the list when the answer arrives; failures show no
	 * toast.
	 */
	public void refreshData() {
		loadPerformances(false, 0);
	}

	public void setCarTypeNo(CarInfo carInfo) {
		this.carInfo = carInfo;
	}

	public void setOnFragmentListener(FragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	public void setTimeByMillis(long time) {
		// Keeps only the date, as yyyyMMdd, which is the form sent as startDate.
		startDate = DateUtil.changeDateFormatlongToString("yyyyMMdd", time);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Notifies only when the page becomes visible after its view exists; an earlier visible
		// case is handled in onActivityCreated.
		if (isVisibleToUser) {
			if (fragmentListener != null && rootView != null) {
				fragmentListener.onFragmentListener(rootView);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Called with the root view of the page that has become visible.
	 */
	public interface FragmentListener {

		void onFragmentListener(View rootView);
	}

}

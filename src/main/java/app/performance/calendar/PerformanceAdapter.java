/*
 * Turns a list of Performance records into RecyclerView rows: each row shows the order number,
 * company, loading and unloading places, two amounts and a settlement status text worked out from
 * several flags. Callers fill and empty the list through addArrayList and removeArrayList, which
 * do not notify the view, so each call must be followed by notifyDataSetChanged. Tapping a row
 * hands its Performance to PerformanceDetailActivity through the hosting MainActivity.
 */
package app.performance.calendar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Performance;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.performance.PerformanceDetailActivity;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.PerformanceViewHolder> {

	/**
	 * Used both for string resources and, on click, as the MainActivity that opens the detail
	 * screen, so it must be that activity.
	 */
	private Context context;
	private ArrayList<Performance> items;

	public PerformanceAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Performance>();
	}

	/**
	 * Reads the context once, at construction, so the fragment must already be attached here; a
	 * detached fragment gives a null context and the first getString or click fails.
	 */
	public PerformanceAdapter(Fragment fragment) {
		this.context = fragment.getContext();
		items = new ArrayList<Performance>();
	}

	/**
	 * Chooses among three status strings. For pType "user" the remittance flag is ignored: an "IN"
	 * purchase/sales type checks the driver flag, any other type (null included) checks the order
	 * flag, and "Y" gives the completion-processing string, otherwise the unprocessed one. For any
	 * other pType, remittance "Y" gives complete whatever the type, and otherwise the same
	 * driver/order rule applies. Example: pType "user", remittance "Y", type "IN", driver "N"
	 * yields unprocessed. getpType must not be null, since equals is called on it directly.
	 */
	private String getStatusText(Performance item) {
		if (item.getpType().equals("user")) {
			if (item.getPurchaseSalesType() != null && item.getPurchaseSalesType().equals("IN")) {
				if (item.getDriverRemittance() != null && item.getDriverRemittance().equals("Y")) {
					return context.getString(R.string.performance_detail_whether_completion_processing);
				} else {
					return context.getString(R.string.performance_detail_unprocessed);
				}
			} else {
				if (item.getOrderRemittance() != null && item.getOrderRemittance().equals("Y")) {
					return context.getString(R.string.performance_detail_whether_completion_processing);
				} else {
					return context.getString(R.string.performance_detail_unprocessed);
				}
			}
		} else {
			if (item.getRemittance() != null && item.getRemittance().equals("Y")) {
				if (item.getPurchaseSalesType() != null && item.getPurchaseSalesType().equals("IN")) {
					return context.getString(R.string.performance_detail_complete);
				} else {
					return context.getString(R.string.performance_detail_complete);
				}
			} else {
				if (item.getPurchaseSalesType() != null && item.getPurchaseSalesType().equals("IN")) {
					if (item.getDriverRemittance() != null && item.getDriverRemittance().equals("Y")) {
						return context.getString(R.string.performance_detail_whether_completion_processing);
					} else {
						return context.getString(R.string.performance_detail_unprocessed);
					}
				} else {
					if (item.getOrderRemittance() != null && item.getOrderRemittance().equals("Y")) {
						return context.getString(R.string.performance_detail_whether_completion_processing);
					} else {
						return context.getString(R.string.performance_detail_unprocessed);
					}
				}
			}
		}
	}

	/**
	 * Appends in order and keeps duplicates; it does not notify the RecyclerView.
	 */
	public void addArrayList(ArrayList<Performance> items) {
		for (Performance performance : items) {
			this.items.add(performance);
		}
	}

	public Performance getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Empties the list without notifying; callers pair it with notifyDataSetChanged.
	 */
	public void removeArrayList() {
		this.items.clear();
	}

	@Override
	public void onBindViewHolder(PerformanceViewHolder holder, int position) {
		Log.i("MM", "position : "+position);
		// Final because the click listener below captures it; that listener is replaced on each
		// bind, so it always opens the item currently shown.
		final Performance performance = items.get(position);
		holder.orderNoView.setText(performance.getTransportOrderNo());
		holder.companyView.setText(performance.getOrderCompanyName());
		holder.loadingPlaceView.setText(performance.getGettingOnPlaceName());
		holder.unloadingPlaceView.setText(performance.getGettingOffPlaceName());
		// Amounts appear unformatted, exactly as String.valueOf renders them.
		holder.salesSumView.setText(String.valueOf(performance.getGetAmount()));
		holder.purchaseSumView.setText(String.valueOf(performance.getGiveAmount()));
		holder.checkMoneyView.setText(getStatusText(performance));
		// The cast requires the adapter's context to be a MainActivity; the Performance is passed
		// under the key "PERFORMANCE_DETAIL".
		holder.cardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((MainActivity) context).startActivitySingleClear(context, PerformanceDetailActivity.class, "PERFORMANCE_DETAIL", performance);
			}
		});
	}

	@Override
	public PerformanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView adds the row view itself; the parent is still
		// passed so its layout parameters resolve.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.performance_day_calendar_rv, viewGroup, false);
		return new PerformanceViewHolder(view);
	}

	/**
	 * Looks up the row's views once per inflated layout, so binding only sets text and click
	 * handling without searching the hierarchy again.
	 */
	public class PerformanceViewHolder extends RecyclerView.ViewHolder {

		LinearLayout cardLayout;

		TextView orderNoView;
		TextView companyView;
		TextView loadingPlaceView;
		TextView unloadingPlaceView;
		TextView salesSumView;
		TextView purchaseSumView;
		TextView checkMoneyView;

		public PerformanceViewHolder(View view) {
			super(view);
			cardLayout = view.findViewById(R.id.layout_performance_day_cardview_item);
			orderNoView = view.findViewById(R.id.tv_performance_day_order_num);
			companyView = view.findViewById(R.id.tv_performance_day_order_billing_company);
			loadingPlaceView = view.findViewById(R.id.tv_performance_day_order_loading_place);
			unloadingPlaceView = view.findViewById(R.id.tv_performance_day_order_unloading_place);
			salesSumView = view.findViewById(R.id.tv_performance_day_order_sales_sum);
			purchaseSumView = view.findViewById(R.id.tv_performance_day_order_purchase_sum);
			checkMoneyView = view.findViewById(R.id.tv_performance_day_order_check_collect_money);
		}

	}

}

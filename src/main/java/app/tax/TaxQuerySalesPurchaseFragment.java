/*
 * Inflates the sales/purchase result layout and fills its list container with rows inflated from
 * tax_query_sales_purchase_contents. initLayout appends a fixed four rows, each built by
 * createRowView. TaxQueryFragment calls the three setters before adding this fragment.
 */
package app.tax;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;

public class TaxQuerySalesPurchaseFragment extends BaseFragment {

    private LinearLayout salesPurchaseLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tax_query_sales_purchase_fragment, container, false);

        initLayout(rootView);

        return rootView;
    }

    private void initLayout(View view) {
        salesPurchaseLayout = (LinearLayout) view.findViewById(R.id.tax_query_sales_purchase_layout);

        // Four rows built the same way are appended in order; the number of these calls sets the
        // row count.
        View rowlayout = createRowView();
        salesPurchaseLayout.addView(rowlayout);

        View rowlayout2 = createRowView();
        salesPurchaseLayout.addView(rowlayout2);

        View rowlayout3 = createRowView();
        salesPurchaseLayout.addView(rowlayout3);

        View rowlayout4 = createRowView();
        salesPurchaseLayout.addView(rowlayout4);
    }

    /**
     * Inflates one row with a null parent, so the row root's own layout params are dropped and
     * addView applies the container's defaults. It looks up the date, title, price and camera
     * views and returns the row.
     */
    private View createRowView() {
        // getContext is used here, so this must run while the fragment is attached, as it is
        // during onCreateView.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = (View) inflater.inflate(R.layout.tax_query_sales_purchase_contents, null, false);

        TextView dateTextView = (TextView) rowView.findViewById(R.id.tax_query_sales_purchase_date);
        TextView titleTextView = (TextView) rowView.findViewById(R.id.tax_query_sales_purchase_title);
        TextView priceTextView = (TextView) rowView.findViewById(R.id.tax_query_sales_purchase_price);
        ImageView cameraImageView = (ImageView) rowView.findViewById(R.id.tax_query_sales_purchase_camera);

        return rowView;
    }

    public void setQueryType(int queryType) {

    }

    public void setSalesPurchaseType(int salesPurchaseType) {

    }

    public void setSortType(int sortType) {

    }

}

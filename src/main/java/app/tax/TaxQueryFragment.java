/*
 * Builds a tax query screen: a filter bar of MaterialSpinners and sort buttons above a container
 * that shows one of three result fragments. onCreateView fills the year list, builds the controls
 * in initSpinners and then shows the sales/purchase view by default. Any spinner or sort tap that
 * changes a value calls refreshContent, which branches on queryType to a display method. That
 * method reads the current spinner indices into the fields, sets which filter rows are visible,
 * and adds a fresh child fragment configured through its setters. initSpinners must run before any
 * display method, because those methods dereference the fields it assigns.
 */
package app.tax;

import static android.graphics.Typeface.DEFAULT_BOLD;
import static androidx.core.content.ContextCompat.getColor;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;
import com.jaredrummler.materialspinner.MaterialSpinner;

public class TaxQueryFragment extends BaseFragment {

    /**
     * Values for sortType. TYPE_SORT_UP is the default that onCreateView sets.
     */
    public static final int TYPE_SORT_UP = 0;
    public static final int TYPE_SORT_DOWN = 1;

    /**
     * These match the positions in strQueryTypeSpinner, because queryType is taken straight from
     * the query spinner's selected index. Picking the third label gives 2, TYPE_QUERY_FIXED_TAX.
     */
    public static final int TYPE_QUERY_SALES_PURCHASE = 0;
    public static final int TYPE_QUERY_ANTICIPATION_TAX = 1;
    public static final int TYPE_QUERY_FIXED_TAX = 2;

    /**
     * Labels for the query, sales/purchase and half-year spinners, in the same order as the
     * indices the code branches on.
     */
    public static final String[] strQueryTypeSpinner = { "나의 매출 매입 조회", "나의 예상 세금 조회", "나의 확정 세금 조회" };
    public static final String[] strSalesPurchaseSpinner = { "매출", "매입" };
    /**
     * Added first to the year list, so it always sits at index 0.
     */
    public static final String strYearTotal = "전체";
    /**
     * Static and replaced with a new ArrayList on every onCreateView, so all instances share
     * whichever list was built last.
     */
    public static ArrayList<String> strYearSpinner;
    public static final String[] strHalfSpinner = { "상반기", "하반기" };

    private MaterialSpinner queryTypeSpinner;
    private MaterialSpinner salesPurchaseSpinner;
    private LinearLayout salesPurchaseLayout;
    private MaterialSpinner yearSpinner;
    private LinearLayout yearLayout;
    private MaterialSpinner halfSpinner;
    private LinearLayout halfLayout;

    private RelativeLayout sortLayout;
    private ImageView sortUpButton;
    private ImageView sortDownButton;

    /**
     * Cached selections. The listeners compare a new position against these and skip the refresh
     * when nothing changed.
     */
    private int queryType; // 조회 유형
    private int salesPurchaseType; // 매출 매입 유형
    private int yearType; // 년도 유형
    private int halfType; // 반기 유형

    private int sortType; // 정렬 유형

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tax_query_fragment, container, false);

        // Reset before the first display, so a recreated view always starts ascending with the up
        // arrow shown as on.
        sortType = TYPE_SORT_UP;

        // The year list gets the total entry and then one year, so yearSpinner has two items:
        // index 0 for the total and index 1 for the year.
        strYearSpinner = new ArrayList<>();
        strYearSpinner.add(strYearTotal);
        strYearSpinner.add("2016년");

        // The order matters. showSalesPurchaseFragment reads queryTypeSpinner and
        // salesPurchaseSpinner and changes the row layouts, all of which initSpinners assigns;
        // calling it first would throw NullPointerException.
        initSpinners(rootView);
        showSalesPurchaseFragment();

        return rootView;
    }

    private void initSpinners(View rootView) {
        // Each spinner is created in code and added to an empty LinearLayout placeholder from the
        // layout, not inflated from XML.
        LinearLayout queryTypeLayout = (LinearLayout) rootView.findViewById(R.id.tax_query_menu_query_type_spinner_layout); // 조회유형
        queryTypeSpinner = new MaterialSpinner(getContext());
        queryTypeSpinner.setTypeface(DEFAULT_BOLD);
        queryTypeSpinner.setSelectedIndex(0);
        // The dimension is resolved to pixels and applied with COMPLEX_UNIT_PX, so the spinner
        // does not scale it a second time.
        queryTypeSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        queryTypeSpinner.setTextColor(getColor(getContext(), R.color.text1_333333));
        queryTypeSpinner.setBackgroundColor(getColor(getContext(), R.color.common_background));
        queryTypeSpinner.setItems(strQueryTypeSpinner[0], strQueryTypeSpinner[1], strQueryTypeSpinner[2]);
        queryTypeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Assigns queryType before refreshing because refreshContent branches on it.
                // Selecting position 1 sets queryType to 1 and shows the anticipation fragment.
                if (queryType != position) {
                    queryType = position;
                    refreshContent();
                }
            }
        });
        queryTypeLayout.addView(queryTypeSpinner);

        salesPurchaseLayout = (LinearLayout) rootView.findViewById(R.id.tax_query_menu_sales_purchase_spinner_layout); // 매출/매입
        salesPurchaseSpinner = new MaterialSpinner(getContext());
        salesPurchaseSpinner.setTypeface(DEFAULT_BOLD);
        salesPurchaseSpinner.setSelectedIndex(0);
        salesPurchaseSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        salesPurchaseSpinner.setTextColor(getColor(getContext(), R.color.text1_333333));
        salesPurchaseSpinner.setBackgroundColor(getColor(getContext(), R.color.common_background));
        salesPurchaseSpinner.setItems(strSalesPurchaseSpinner[0], strSalesPurchaseSpinner[1]);
        salesPurchaseSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Compares but does not assign. showSalesPurchaseFragment, reached through
                // refreshContent in this mode, reads the spinner's index into salesPurchaseType.
                if (salesPurchaseType != position) {
                    refreshContent();
                }
            }
        });
        salesPurchaseLayout.addView(salesPurchaseSpinner);

        yearLayout = (LinearLayout) rootView.findViewById(R.id.tax_query_menu_year_spinner_layout); // 년
        yearSpinner = new MaterialSpinner(getContext());
        yearSpinner.setTypeface(DEFAULT_BOLD);
        yearSpinner.setSelectedIndex(0);
        yearSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        yearSpinner.setTextColor(getColor(getContext(), R.color.text1_333333));
        yearSpinner.setBackgroundColor(getColor(getContext(), R.color.common_background));
        yearSpinner.setItems(strYearSpinner);
        yearSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // yearType is assigned inside displayAnticipationTaxFragment and
                // displayFixedTaxFragment, the only modes in which yearLayout is visible.
                if (yearType != position) {
                    refreshContent();
                }
            }
        });
        yearLayout.addView(yearSpinner);

        // Sorting reacts to taps on the surrounding layouts. The image views are only swapped to
        // show which direction is on.
        sortLayout = (RelativeLayout) rootView.findViewById(R.id.tax_query_menu_sort_layout); // 정렬
        LinearLayout sortUpLayout = (LinearLayout) rootView.findViewById(R.id.tax_query_menu_sort_up_layout);
        sortUpButton = (ImageView) rootView.findViewById(R.id.tax_query_menu_sort_up_btn);
        LinearLayout sortDownLayout = (LinearLayout) rootView.findViewById(R.id.tax_query_menu_sort_down_layout);
        sortDownButton = (ImageView) rootView.findViewById(R.id.tax_query_menu_sort_down_btn);
        sortUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the direction already in effect is ignored. Otherwise sortType changes
                // before refreshContent, so the new child receives it.
                if (sortType != TYPE_SORT_UP) {
                    sortType = TYPE_SORT_UP;
                    refreshContent();
                }
            }
        });
        sortDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortType != TYPE_SORT_DOWN) {
                    sortType = TYPE_SORT_DOWN;
                    refreshContent();
                }
            }
        });

        // Shown only for the anticipation and fixed tax queries; its selected index becomes
        // halfType.
        halfLayout = (LinearLayout) rootView.findViewById(R.id.tax_query_menu_half_spinner_layout); // 반기
        halfSpinner = new MaterialSpinner(getContext());
        halfSpinner.setItems(strHalfSpinner[0], strHalfSpinner[1]);
        halfSpinner.setTypeface(DEFAULT_BOLD);
        halfSpinner.setSelectedIndex(0);
        halfSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        halfSpinner.setTextColor(getColor(getContext(), R.color.text1_333333));
        halfSpinner.setBackgroundColor(getColor(getContext(), R.color.common_background));
        halfSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                if (halfType != position) {
                    refreshContent();
                }
            }
        });
        halfLayout.addView(halfSpinner);
    }

    /**
     * Makes the sort bar visible and swaps the two arrow images so only the up arrow shows its on
     * state.
     */
    private void setSortUpSelected() {
        sortLayout.setVisibility(View.VISIBLE);
        sortUpButton.setImageResource(R.drawable.tax_query_menu_sort_up_on);
        sortDownButton.setImageResource(R.drawable.tax_query_menu_sort_down_off);
    }

    /**
     * The mirror of setSortUpSelected, with only the down arrow in its on state.
     */
    private void setSortDownSelected() {
        sortLayout.setVisibility(View.VISIBLE);
        sortUpButton.setImageResource(R.drawable.tax_query_menu_sort_up_off);
        sortDownButton.setImageResource(R.drawable.tax_query_menu_sort_down_on);
    }

    /**
     * A queryType outside 0 to 2 matches no branch, so nothing changes and the current child stays
     * in place.
     */
    private void refreshContent() {
        if (queryType == TYPE_QUERY_SALES_PURCHASE) {
            showSalesPurchaseFragment();
        } else if (queryType == TYPE_QUERY_ANTICIPATION_TAX) {
            displayAnticipationTaxFragment();
        } else if (queryType == TYPE_QUERY_FIXED_TAX) {
            displayFixedTaxFragment();
        }
    }

    /**
     * Called both from onCreateView and from refreshContent, so it reads queryType from the
     * spinner rather than relying on the field.
     */
    private void showSalesPurchaseFragment() {
        queryType = queryTypeSpinner.getSelectedIndex();

        salesPurchaseLayout.setVisibility(View.VISIBLE);
        yearLayout.setVisibility(View.GONE);

        salesPurchaseType = salesPurchaseSpinner.getSelectedIndex();
        // The sort row's VISIBLE is set inside setSortUpSelected or setSortDownSelected; this is
        // how this mode undoes the GONE that the tax modes set.
        if (sortType == TYPE_SORT_UP) { // 오름차순
            setSortUpSelected();
        } else { // 내림차순
            setSortDownSelected();
        }
        halfLayout.setVisibility(View.GONE);

        // A new child is built on every refresh, and its setters run before addChildFragment.
        TaxQuerySalesPurchaseFragment fragment = new TaxQuerySalesPurchaseFragment();
        fragment.setQueryType(queryType);
        fragment.setSalesPurchaseType(salesPurchaseType);
        fragment.setSortType(sortType);
        addChildFragment(R.id.tax_query_container, fragment, false);
    }

    /**
     * Year and half-year rows are shown, and the sales/purchase and sort rows hidden, the same row
     * states displayFixedTaxFragment sets.
     */
    public void displayAnticipationTaxFragment() {
        queryType = queryTypeSpinner.getSelectedIndex();

        yearLayout.setVisibility(View.VISIBLE);
        salesPurchaseLayout.setVisibility(View.GONE);

        yearType = yearSpinner.getSelectedIndex();

        halfLayout.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);

        halfType = halfSpinner.getSelectedIndex();

        TaxQueryAnticipationTaxFragment fragment = new TaxQueryAnticipationTaxFragment();
        fragment.setQueryType(queryType);
        fragment.setYearType(yearType);
        fragment.setHalfType(halfType);
        addChildFragment(R.id.tax_query_container, fragment, false);
    }

    /**
     * Makes the same visibility changes as displayAnticipationTaxFragment.
     */
    public void displayFixedTaxFragment() {
        queryType = queryTypeSpinner.getSelectedIndex();

        yearLayout.setVisibility(View.VISIBLE);
        salesPurchaseLayout.setVisibility(View.GONE);

        yearType = yearSpinner.getSelectedIndex();

        halfLayout.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);

        halfType = halfSpinner.getSelectedIndex();

        TaxQueryFixedTaxFragment fragment = new TaxQueryFixedTaxFragment();
        fragment.setQueryType(queryType);
        // salesPurchaseType holds the index read by the most recent showSalesPurchaseFragment
        // call, since only that method assigns it; it is 0 if the spinner was never changed.
        fragment.setGeneralType(salesPurchaseType);
        fragment.setHalfType(halfType);
        addChildFragment(R.id.tax_query_container, fragment, false);
    }

}

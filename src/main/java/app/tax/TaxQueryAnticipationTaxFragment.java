/*
 * Inflates the expected-tax query layout and hands its root to initViews. TaxQueryFragment creates
 * this fragment, calls setQueryType, setYearType and setHalfType with spinner indices, and only
 * then adds it as a child.
 */
package app.tax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;

public class TaxQueryAnticipationTaxFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tax_query_anticipation_tax_fragment, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View view) {
    }

    /**
     * From refreshContent this receives TYPE_QUERY_ANTICIPATION_TAX, which is 1.
     */
    public void setQueryType(int queryType) {
    }

    public void setYearType(int yearType) {
    }

    public void setHalfType(int halfType) {
    }
}

/*
 * Inflates the fixed-tax query layout and hands its root to initViews. TaxQueryFragment constructs
 * it and calls setQueryType, setGeneralType and setHalfType with spinner indices before adding it
 * as a child.
 */
package app.tax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;

public class TaxQueryFixedTaxFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tax_query_fixed_tax_fragment, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View view) {
    }

    public void setQueryType(int queryType) {
    }

    /**
     * Receives TaxQueryFragment's salesPurchaseType index, 0 or 1.
     */
    public void setGeneralType(int salesPurchaseType) {
    }

    public void setHalfType(int halfType) {
    }
}

/*
 * Hosts the tax screen. It inflates tax_manage_fragment and then puts one child fragment into its
 * tax_container, choosing between the query screen and the request screen according to
 * isCustomMode.
 */
package app.tax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;

public class TaxManageFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tax_manage_fragment, container, false);

        // Runs after inflation, so the R.id.tax_container that the child is placed into belongs to
        // the view returned here.
        addTaxChild();

        return rootView;
    }

    private void addTaxChild() {
        if (isCustomMode()) {
            addChildFragment(R.id.tax_container, new TaxQueryFragment(), false);
        } else {
            addChildFragment(R.id.tax_container, new TaxRequestFragment(), false);
        }
    }

    /**
     * Returns false in every case, so addTaxChild adds TaxRequestFragment and never
     * TaxQueryFragment.
     */
    private boolean isCustomMode() {
        return false;
    }

}

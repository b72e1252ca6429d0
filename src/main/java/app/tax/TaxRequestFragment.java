/*
 * Inflates the tax request layout and, in initViews, looks up the request button by id.
 */
package app.tax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;

public class TaxRequestFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tax_request_fragment, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        // Cast to LinearLayout, so the view with this id in tax_request_fragment must be a
        // LinearLayout or ClassCastException is thrown.
        LinearLayout requestButton = (LinearLayout) rootView.findViewById(R.id.tax_request_request_btn);
    }

}

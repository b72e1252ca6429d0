/*
 * Inflates the splash_fragment layout as this fragment's view, with attachToRoot false so the
 * fragment manager, not this inflate call, puts it into the container.
 */
package app.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;

public class SplashFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.splash_fragment, container, false);

        return rootView;
    }

}

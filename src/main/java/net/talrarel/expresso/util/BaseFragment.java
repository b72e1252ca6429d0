/*
 * Base fragment that nests fragments through the child fragment manager. The nested fragment
 * replaces the container content, optionally with a back-stack entry, and the commit is allowed
 * after state loss. It also repeats the activity's session-user check: toasting through the passed
 * context and finishing the host activity's task affinity when no user is present.
 */
package net.talrarel.expresso.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.car.data.SessionState;

public class BaseFragment extends Fragment {

    public void addChildFragment(int containerId, Fragment fragment,
                                 boolean addToBackStack) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public boolean checkUserData(Context context) {
        if (SessionState.getUser() == null) {
            Toast.makeText(context,
                    "엑스프레소 어플리케이션을 재시작해주세요.", Toast.LENGTH_SHORT).show();
            Log.i("TEST", ">>>>> warnning : GlobalConstant.getUser() is null at " + context.getClass().getName()
                    + "\n>>>>> 설정등의 임의 조작 가능성 높음");
            ActivityCompat.finishAffinity(getActivity());
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}

/*
 * Signup step for the phone number. An input filter keeps the field to digits only, and
 * checkToGoNextStep requires at least 8 characters before getPhoneNo hands the number out.
 */
package net.talrarel.expresso.views.signupview;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.talrarel.expresso.R;

import java.util.regex.Pattern;

public class SignupPhoneFragment extends SignupStepFragment {

    private EditText phoneEdit;

    /**
     * Returning "" drops the whole inserted chunk and returning null keeps it. A paste of
     * "010-1234" is rejected entirely because of the dash, not reduced to its digits. Deletions
     * pass an empty source, which the pattern also rejects, but replacing nothing with "" still
     * deletes.
     */
    protected InputFilter phoneFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    public static SignupPhoneFragment newInstance(int step) {
        SignupPhoneFragment fragment = new SignupPhoneFragment();
        Bundle args = new Bundle();
        args.putInt("step_on_sighup", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean checkToGoNextStep() {
        // Only the length is checked: 7 digits fail, and 8 or more pass.
        if (phoneEdit.getText().toString().length() < 8) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_phone));
            return false;
        }
        return true;
    }

    public String getPhoneNo() {
        return phoneEdit.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup_phone, container, false);

        phoneEdit = (EditText) view.findViewById(R.id.new_signup_phone_edit);
        // setFilters replaces any filters already on the field, including any set by the layout.
        phoneEdit.setFilters(new InputFilter[]{phoneFilter});
        return view;
    }
}

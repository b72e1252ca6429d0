/*
 * Signup step that collects an id, a password typed twice and a name, and requires the server to
 * confirm the id is unused before moving on. The idChecked flag ties the parts together. The id
 * watcher clears it on every edit, and the confirm button runs checkIdDuplicate, which sets it
 * only when the server reports the id is free. checkToGoNextStep refuses while the flag is false.
 * The getters return the raw field text for whatever code builds the signup request.
 */
package net.talrarel.expresso.views.signupview;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.SignupDTO;
import net.talrarel.expresso.rest.comm.GetNew;

import app.car.data.ResultCodes;

public class SignupAccountFragment extends SignupStepFragment {

    private EditText idEdit;
    private EditText passwordEdit;
    private EditText passwordCheckEdit;
    private EditText nameEdit;
    /**
     * True only after a server check said the current id text is free; any edit resets it.
     */
    boolean idChecked = false;

    private TextWatcher idTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            idChecked = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // Cleared in both callbacks, so an id that was confirmed and then changed must be
            // checked again.
            idChecked = false;
            // The setText call fires this watcher again, and that second pass finds no space and
            // stops. Example: typing a space after "abc" gives "abc " with start 3, which is reset
            // to "abc" with the cursor at 3.
            if (s.toString().contains(" ")) {

                String spaceText = idEdit.getText().toString();
                spaceText = spaceText.replace(" ", "");
                idEdit.setText(spaceText);
                idEdit.setSelection(start);
            }
        }

    };

    private void checkIdDuplicate() {
        // Reset before the request so a pending or failed check never leaves an old true in place.
        idChecked = false;
        GetNew gn = new GetNew();
        gn.setUseProgressDialog(true);
        gn.setContext(getContext());
        gn.setReturnClass(SignupDTO.class);
        gn.setCallBack(new GetNew.GetCallBack() {
            @Override
            public void onResult(Object result) {
                final SignupDTO resultDto = (SignupDTO) result;
                // A null result counts as a network failure and only shows a toast; idChecked
                // stays false.
                if (result != null) {
                    if (resultDto.getCode().equals(ResultCodes.CODE_OK)) {
                        // isExist true means the id is already taken.
                        if (resultDto.isExist()) {
                            idChecked = false;
                            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_not_useable_id));
                        } else {
                            idChecked = true;
                            listener.showDialogAtActivity(getString(R.string.new_signup_confirm_complete), getString(R.string.signup_dialog_useable_id));
                        }
                    } else if (resultDto.getCode().equals(ResultCodes.CODE_INTERNAL_ERROR)) {
                        listener.showDialogAtActivity(getString(R.string.error), "에러 발생 (" + resultDto.getCode() + ")");
                    } else {
                        listener.showDialogAtActivity(getString(R.string.error), "알 수 없는 에러 (" + resultDto.getCode() + ")");
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The id text, with the spaces the watcher already removed, fills the {id} path variable,
        // which the request encodes.
        gn.execute("v2/account/join/check/{id}", idEdit.getText().toString());
    }

    private boolean isIdChecked() {
        return idChecked;
    }

    public static SignupAccountFragment newInstance(int step) {
        SignupAccountFragment fragment = new SignupAccountFragment();
        Bundle args = new Bundle();
        args.putInt("step_on_sighup", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean checkToGoNextStep() {
        // Checks run in a fixed order and stop at the first failure, so at most one warning shows
        // per attempt.
        if (isIdChecked() == false) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_id_confirm_repetition));
            return false;
        }

        if (passwordEdit.getText().toString().equals("")) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_pwd));
            return false;
        }

        if (passwordCheckEdit.getText().toString().equals("")) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_pwd_check));
            return false;
        }

        if (nameEdit.getText().toString().equals("")) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_name));
            return false;
        }

        // Runs last, after both password fields are known to be non-empty. Example: "abc" and
        // "abd" pass the empty checks and fail here.
        if (passwordEdit.getText().toString().equals(passwordCheckEdit.getText().toString()) == false) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_pw_equal));
            return false;
        }

        return true;
    }

    /**
     * These getters return the text as typed, with no trimming.
     */
    public String getUserNm() {
        return nameEdit.getText().toString();
    }

    public String getUserPwd() {
        return passwordEdit.getText().toString();
    }

    public String getuserId() {
        return idEdit.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup_account, container, false);

        idEdit = (EditText) view.findViewById(R.id.new_signup_id_edit);
        passwordEdit = (EditText) view.findViewById(R.id.new_signup_password_edit);
        passwordCheckEdit = (EditText) view.findViewById(R.id.new_signup_password_check_edit);

        nameEdit = (EditText) view.findViewById(R.id.new_signup_name_edit);

        idEdit.addTextChangedListener(idTextWatcher);

        Button idCheck = (Button) view.findViewById(R.id.new_signup_id_confirm_repetition);
        idCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id that is already confirmed just shows the success dialog again without a
                // second request; only unchecked, non-empty ids reach the server.
                if (idEdit.getText().toString().length() == 0) {
                    listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_id));
                    return;
                } else if (isIdChecked()) {
                    listener.showDialogAtActivity(getString(R.string.new_signup_confirm_complete), getString(R.string.signup_dialog_useable_id));
                    return;
                }
                checkIdDuplicate();
            }
        });
        return view;
    }
}

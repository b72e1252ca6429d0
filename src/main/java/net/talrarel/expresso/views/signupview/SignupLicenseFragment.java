/*
 * Signup step that asks for a vehicle registration photo and a business license photo, and both
 * are required before moving on. Each image view's click handler stores that view in
 * selectedImageView and opens the shared source dialog. The single picker callback from
 * onActivityCreated then loads the picked file into whichever view was stored and saves its path
 * as that view's tag. checkToGoNextStep and the two path getters read those tags, so each view's
 * tag is the only record of its choice.
 */
package net.talrarel.expresso.views.signupview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import net.talrarel.expresso.R;

public class SignupLicenseFragment extends SignupStepFragment {

    /**
     * Both tags stay null until an image is picked, then hold the file path as a String.
     */
    ImageView vehicleRegistrationImg;
    ImageView businessLicenseImg;

    public static SignupLicenseFragment newInstance(int step) {
        SignupLicenseFragment fragment = new SignupLicenseFragment();
        Bundle args = new Bundle();
        args.putInt("step_on_sighup", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean checkToGoNextStep() {
        // Vehicle registration is checked first, and both missing cases show the same message.
        if (vehicleRegistrationImg.getTag() == null) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_img));
            return false;
        }
        if (businessLicenseImg.getTag() == null) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_img));
            return false;
        }

        return true;
    }

    /**
     * Returns null until the business license image is picked.
     */
    public String getImagePathBsnRegistration() {
        return (String) businessLicenseImg.getTag();
    }

    public String getImagePathVhcRegistration() {
        return (String) vehicleRegistrationImg.getTag();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // imagePicker stays null until this runs, which is after onCreateView.
        imagePicker = new ImagePicker(this, 100);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                Glide.with(getContext())
                        .load(pickedImage.getImagePath())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().centerCropTransform())
                        .into(selectedImageView);

                // One callback serves both views, so the result lands in whichever view was tapped
                // most recently.
                selectedImageView.setTag(pickedImage.getImagePath());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_license, container, false);

        vehicleRegistrationImg = (ImageView) view.findViewById(R.id.new_signup_vehicle_registration_card_img);
        businessLicenseImg = (ImageView) view.findViewById(R.id.new_signup_business_license_img);

        vehicleRegistrationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before the dialog opens so the callback fills this view.
                selectedImageView = vehicleRegistrationImg;
                showImageSourceDialog();
            }
        });

        businessLicenseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImageView = businessLicenseImg;
                showImageSourceDialog();
            }
        });

        return view;
    }

}

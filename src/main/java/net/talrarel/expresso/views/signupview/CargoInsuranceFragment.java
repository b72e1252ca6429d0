/*
 * Signup step that asks for one cargo insurance photo and won't let the user move on until one is
 * picked. Tapping the image stores it as selectedImageView and opens the shared source dialog from
 * SignupStepFragment. The picker callback set up in onActivityCreated then loads the chosen file
 * into that view and saves its path as the view's tag. checkToGoNextStep and
 * getImagePathCargoInsurance both read that tag, so the tag is the only record of the choice.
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

public class CargoInsuranceFragment extends SignupStepFragment {

    /**
     * Its tag stays null until an image is picked, then holds the picked file path as a String.
     */
    ImageView cargoInsuranceImg;

    public static CargoInsuranceFragment newInstance(int step) {
        CargoInsuranceFragment fragment = new CargoInsuranceFragment();
        Bundle args = new Bundle();
        args.putInt("step_on_sighup", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean checkToGoNextStep() {
        if (cargoInsuranceImg.getTag() == null) {
            listener.showDialogAtActivity(getString(R.string.warning), getString(R.string.signup_dialog_need_img));
            return false;
        }
        return true;
    }

    /**
     * Returns null while no image has been picked.
     */
    public String getImagePathCargoInsurance() {
        return (String) cargoInsuranceImg.getTag();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, after onCreateView has run, so imagePicker stays null before this point.
        imagePicker = new ImagePicker(this, 100);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                Glide.with(getContext())
                        .load(pickedImage.getImagePath())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().centerCropTransform())
                        .into(selectedImageView);

                // The tag, not the drawable, is what checkToGoNextStep treats as proof that an
                // image was chosen.
                selectedImageView.setTag(pickedImage.getImagePath());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_license_cargo, container, false);

        cargoInsuranceImg = (ImageView) view.findViewById(R.id.new_signup_cargo_insurance_img);
        cargoInsuranceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the dialog opens so the picker callback knows which view to fill.
                selectedImageView = cargoInsuranceImg;
                showImageSourceDialog();
            }
        });
        return view;
    }
}

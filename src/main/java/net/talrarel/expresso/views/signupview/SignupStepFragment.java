/*
 * Base class for the signup steps, holding what they share: the step number read from arguments,
 * the dialog listener, the image picker and the image view waiting for a picture.
 * showImageSourceDialog launches the camera or gallery when the permission helper returns true.
 * Otherwise the chosen label is kept in selectedImageItem, and permissionResult retries with it
 * once both permissions come back granted. ImageResult routes activity results to the picker using
 * request codes 9001 and 9002, the same codes used in both launch paths.
 */
package net.talrarel.expresso.views.signupview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.camera.ImagePicker;
import net.talrarel.expresso.util.PermissionHelper;

public abstract class SignupStepFragment extends Fragment {

    /**
     * Stays -1 when the fragment was created without arguments.
     */
    int stepAtJoin = -1;
    ImagePicker imagePicker;
    String selectedImageItem = "";
    /**
     * Subclasses call this without a null check, so setmListener must run before their checks or
     * click handlers do.
     */
    ActivityDialogListener listener = null;
    ImageView selectedImageView;

    public abstract boolean checkToGoNextStep();

    /**
     * Results other than RESULT_OK, and unknown request codes, are ignored.
     */
    public void ImageResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 9001) {
                imagePicker.onSelectFromCameraResult();
            } else if (requestCode == 9002) {
                imagePicker.onSelectFromGalleryResult(data);
            }
        }
    }

    void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(ImagePicker.CLICK_IMAGE_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                selectedImageItem = ImagePicker.CLICK_IMAGE_ITEMS[position];
                if (PermissionHelper.requestPermissionsReadWriteExternalStorage(getContext())) {
                    if (ImagePicker.CLICK_IMAGE_ITEMS[position].equals("카메라")) {
                        imagePicker.cameraFragIntent(9001);
                    } else if (ImagePicker.CLICK_IMAGE_ITEMS[position].equals("갤러리")) {
                        imagePicker.galleryFragIntent(9002);
                    }
                }
            }
        });
        builder.show();
    }

    public int getStepAtJoin() {
        return stepAtJoin;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one written by each subclass's newInstance.
            stepAtJoin = getArguments().getInt("step_on_sighup");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void permissionResult(int requestCode, String[] permissions, int[] grantResults) {

        // Requires at least two results, the first two both granted, and a remembered choice from
        // the source dialog.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && !selectedImageItem.equals("")) {
            if (selectedImageItem.equals("카메라")) {
                imagePicker.cameraIntent(9001);
            } else if (selectedImageItem.equals("갤러리")) {
                imagePicker.galleryIntent(9002);
            }
        }
    }

    public void setmListener(ActivityDialogListener listener) {
        // Only the first listener is kept; later calls are ignored.
        if (this.listener == null) {
            this.listener = listener;
        }
    }
}

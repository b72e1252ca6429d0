package net.talrarel.expresso.util;

import android.app.Activity;
import android.content.Intent;

import app.camera.ImagePicker;
import app.camera.PickedImage;

/**
 * Turns an onActivityResult intent from the gallery (or a camera that returned its picture in the
 * intent) into a PickedImage, synchronously. Returns null when the intent holds no image.
 */
public class CameraImageParser {
    private final Activity activity;

    public CameraImageParser(Activity activity) {
        this.activity = activity;
    }

    public PickedImage parsingResult(Intent data) {
        final PickedImage[] picked = new PickedImage[1];
        ImagePicker picker = new ImagePicker(activity, 100);
        picker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                picked[0] = pickedImage;
            }
        });
        picker.onSelectFromGalleryResult(data);
        return picked[0];
    }
}

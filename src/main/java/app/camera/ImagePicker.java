package app.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery and hands it to the ResultCallback
 * as a local file. The caller starts cameraIntent/galleryIntent (request codes 9001/9002 unless
 * given) and passes its RESULT_OK onActivityResult on to onSelectFromCameraResult or
 * onSelectFromGalleryResult. Photos are saved as JPEG with the quality given to the constructor;
 * a GIF is copied unchanged.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";
    /** Longest side, in pixels, that a picked photo is decoded to. */
    private static final int MAX_SIDE = 2048;
    /** Dialog items; callers compare the chosen label with "카메라" and "갤러리". */
    public static final String[] CLICK_IMAGE_ITEMS = {"카메라", "갤러리"};

    private final Activity activity;
    private final Fragment fragment;
    private final int quality;
    private ResultCallback callBack;
    /** Where the camera writes the photo that onSelectFromCameraResult reads. */
    private Uri cameraUri;

    public interface ResultCallback {
        void onResult(PickedImage pickedImage);
    }

    public ImagePicker(Activity activity, int quality) {
        this.activity = activity;
        this.fragment = null;
        this.quality = quality;
    }

    public ImagePicker(Fragment fragment, int quality) {
        this.activity = null;
        this.fragment = fragment;
        this.quality = quality;
    }

    public void setCallBack(ResultCallback callBack) {
        this.callBack = callBack;
    }

    public void cameraIntent() {
        cameraIntent(9001);
    }

    public void galleryIntent() {
        galleryIntent(9002);
    }

    public void cameraIntent(int requestCode) {
        Activity host = host();
        if (cameraUri != null) {
            host.getContentResolver().delete(cameraUri, null, null);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cameraUri = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        host.startActivityForResult(intent, requestCode);
    }

    public void galleryIntent(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        host().startActivityForResult(intent, requestCode);
    }

    /**
     * For a picker made from a fragment. The request is started from the host activity, so the
     * activity's onActivityResult gets the plain request code and forwards it to the fragment.
     */
    public void cameraFragIntent(int requestCode) {
        cameraIntent(requestCode);
    }

    public void galleryFragIntent(int requestCode) {
        galleryIntent(requestCode);
    }

    /**
     * Reads the photo the camera wrote, saves a copy in the cache folder and removes the camera's
     * media entry.
     */
    public void onSelectFromCameraResult() {
        if (cameraUri == null) {
            return;
        }
        Uri uri = cameraUri;
        cameraUri = null;
        PickedImage image = save(uri);
        host().getContentResolver().delete(uri, null, null);
        deliver(image);
    }

    /**
     * Saves the picked image (data.getData()) in the cache folder. A camera result without a file
     * carries only its thumbnail bitmap in the "data" extra; that is saved instead.
     */
    public void onSelectFromGalleryResult(Intent data) {
        if (data == null) {
            return;
        }
        if (data.getData() != null) {
            deliver(save(data.getData()));
            return;
        }
        Bundle extras = data.getExtras();
        Object thumbnail = extras != null ? extras.get("data") : null;
        if (thumbnail instanceof Bitmap) {
            try {
                deliver(write((Bitmap) thumbnail));
            } catch (IOException e) {
                Log.e(TAG, "saving the camera thumbnail failed", e);
            }
        }
    }

    private Activity host() {
        return activity != null ? activity : fragment.requireActivity();
    }

    private void deliver(PickedImage image) {
        if (image != null && callBack != null) {
            callBack.onResult(image);
        }
    }

    private PickedImage save(Uri uri) {
        Context context = host();
        try {
            if ("image/gif".equals(context.getContentResolver().getType(uri))) {
                File out = File.createTempFile("picked_", ".gif", context.getCacheDir());
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
                return new PickedImage(out.getAbsolutePath());
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return write(bitmap);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "reading the picked image failed: " + uri, e);
            return null;
        }
    }

    private PickedImage write(Bitmap bitmap) throws IOException {
        File out = File.createTempFile("picked_", ".jpg", host().getCacheDir());
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        return new PickedImage(out.getAbsolutePath());
    }
}

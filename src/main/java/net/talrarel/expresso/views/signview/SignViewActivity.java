/*
 * Sets two checkboxes from intent strings, loads the signature image into a zoomable view and
 * wires the close button. The image is requested only when the URL extra is present; without it
 * the view stays empty.
 */
package net.talrarel.expresso.views.signview;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Read-only view of an uploaded delivery signature (SIGN_VIEW_URL_EXTRA) with pinch zoom, and the
 * two confirmations given when it was signed (QY_CNFIRM_AT, STTUS_CONFIRM_AT: "Y" shows checked).
 */
public class SignViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_view_activity);

        CheckBox qyConfirm = findViewById(R.id.sign_view_qy_confirm);
        // Only the exact string "Y" checks the box, and any other value leaves it unchecked.
        // Calling equals on the literal keeps a missing extra from throwing.
        qyConfirm.setChecked("Y".equals(getIntent().getStringExtra("QY_CNFIRM_AT")));
        CheckBox sttusConfirm = findViewById(R.id.sign_view_sttus_confirm);
        sttusConfirm.setChecked("Y".equals(getIntent().getStringExtra("STTUS_CONFIRM_AT")));

        PhotoView signView = findViewById(R.id.sign_view_image);
        String signUrl = getIntent().getStringExtra("SIGN_VIEW_URL_EXTRA");
        if (signUrl != null) {
            // The attacher is created before the load so that the success callback can call update
            // and bring it in line with the newly set drawable.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(signView);
            // Loaded fresh each time, like PhotoViewActivity.
            Picasso.with(this).load(signUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(signView, new Callback() {
                        @Override
                        public void onSuccess() {
                            attacher.update();
                        }

                        // A failed load is ignored: the view stays blank and no message is shown.
                        @Override
                        public void onError() {
                        }
                    });
        }

        findViewById(R.id.sign_view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutAnimation();
            }
        });
    }
}

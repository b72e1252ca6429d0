/*
 * Adds a tap-to-toggle button bar and a download button on top of the base photo viewer, for a
 * chat photo. The base onCreate sets the layout, loads the image and fills photoUrl before this
 * class reads its own local-URL extra and calls setupViews, so the view lookups and photoUrl
 * depend on that order. Tapping the photo hides or shows the bar. The download button hands
 * photoUrl to ImageUtil's album download unless the local URL marks a GIF.
 */
package net.talrarel.expresso.views.photoview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.ImageUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ChatPhotoViewActivity extends PhotoViewActivity {

    RelativeLayout buttonView;
    /**
     * Mirrors the bar's visibility. It starts true because setupViews makes the bar visible, and
     * each tap flips the field and the view together.
     */
    boolean buttonVisible = true;
    String localUrl;

    private void setupViews() {
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        buttonView = (RelativeLayout) findViewById(R.id.photo_button_view);
        ImageView download_btn = (ImageView) findViewById(R.id.photo_download);
        buttonView.setVisibility(View.VISIBLE);

        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if(buttonVisible) {
                    buttonView.setVisibility(View.GONE);
                    buttonVisible = false;
                }else {
                    buttonView.setVisibility(View.VISIBLE);
                    buttonVisible = true;
                }
            }
        });

        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF test looks at localUrl, but the download uses photoUrl. A local URL
                // containing ".gif" only produces a not-supported toast.
                if(!localUrl.contains(".gif")) {
                    ImageUtil.ImageDownloadOnAlbum(ChatPhotoViewActivity.this, photoUrl);
                }else {
                    Toast.makeText(ChatPhotoViewActivity.this, "gif 이미지 다운로드는 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localUrl = getIntent().getStringExtra("PHOTO_VIEW_LOCAL_URL_EXTRA");
        System.out.println("test localUrl "+ localUrl);
        // Runs after super.onCreate has set the content view, so findViewById inside setupViews
        // can find the photo and button views.
        setupViews();
    }
}

/*
 * Shows one zoomable image whose URL comes from an intent extra. URLs containing ".gif" are loaded
 * as animated GIFs through Glide, and every other URL goes through Picasso with its memory and
 * network caches bypassed. Nothing is loaded when the extra is absent. photoUrl stays on the
 * instance so subclasses can use it after onCreate.
 */
package net.talrarel.expresso.views.photoview;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity {

    /**
     * Set in onCreate from the intent. It is null when the extra was not supplied.
     */
    String photoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_activity);

        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        photoUrl = getIntent().getStringExtra("PHOTO_VIEW_URL_EXTRA");

        if (photoUrl != null) {
            final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
            // This is a plain substring test, so a URL with ".gif" anywhere, for example in a
            // query string, takes the Glide branch.
            if(photoUrl.contains(".gif")) {
                RequestBuilder requestBuilder = Glide.with(getApplicationContext())
                        .asGif()
                        .load(photoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade());
                // Glide keeps only the original downloaded data in its disk cache, and fitCenter
                // scales the GIF to fit inside the view.
                requestBuilder
                        .apply(new RequestOptions().fitCenterTransform().diskCacheStrategy(DiskCacheStrategy.DATA))
                        .into(photoView);
            }else {
                // Skipping both caches means every open fetches the image again instead of showing
                // a previously cached bitmap.
                Picasso.with(this).load(photoUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The attacher was created before the drawable arrived, so it is
                                // told to recompute its scaling once Picasso has set the image.
                                attacher.update();
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        }
    }
}

// Stand-in for com.quabevio.imageselecter.inter.ImageLoader of the image selector library (not served by any registry).
package com.quabevio.imageselecter.inter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/** Loads gallery pictures into views; the app gives its Glide loader. */
public interface ImageLoader {
    void displayImage(Activity activity, Context context, String path, ImageView galleryImageView, int width, int height);

    void clearMemoryCache();
}

// Stand-in for com.example.library.banner.BannerLayout of the RecyclerBanner library (not served by any registry).
package com.example.library.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner layout; the app uses only its item click listener. */
public class BannerLayout extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public BannerLayout(Context context) {
        super(context);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

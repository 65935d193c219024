// Stand-in for com.example.library.banner.BannerLayout of the RecyclerBanner library (not served by any registry).
package com.example.library.banner;

/** A banner layout; the app uses only its item click listener. */
public class BannerLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}

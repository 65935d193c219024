// Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener of the ConvenientBanner library (not served by any registry).
package com.bigkoo.convenientbanner.listener;

/** Told the position of the banner page tapped. */
public interface OnItemClickListener {
    void onItemClick(int position);
}

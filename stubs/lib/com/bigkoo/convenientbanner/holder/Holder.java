// Stand-in for com.bigkoo.convenientbanner.holder.Holder of the ConvenientBanner library (not served by any registry).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes and fills the view of one banner page. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}

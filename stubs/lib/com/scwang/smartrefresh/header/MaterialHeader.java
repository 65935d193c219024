// Stand-in for com.scwang.smartrefresh.header.MaterialHeader of the SmartRefreshHeader library (not served by any registry).
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.widget.ProgressBar;

/** The refresh header: a spinning circle. */
public class MaterialHeader extends ProgressBar {
    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }
}

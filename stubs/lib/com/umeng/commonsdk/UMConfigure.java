/*
 * Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.commonsdk), which no registry
 * serves. No analytics service is reached here; init only logs.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + context.getPackageName() + " device type " + deviceType);
    }
}

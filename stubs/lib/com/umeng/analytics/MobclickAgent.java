/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry
 * serves. No analytics service is reached here; page sessions are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) {
        Log.d("MobclickAgent", "session start " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "session end " + context.getClass().getName());
    }
}

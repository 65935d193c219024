/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: the SDK's push
 * service. Here the push connection lives in PushManager, so this service holds nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

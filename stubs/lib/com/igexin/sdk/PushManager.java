/*
 * Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk), which no registry serves. There is
 * no push server here: initialize() gives this install a client id, and pushTransmitMessage() plays
 * the server's part, starting the app's GTIntentService subclass (the one its manifest declares)
 * with the message. Under Robolectric the started intent is picked up with
 * shadowOf(app).getNextStartedService() and run with Robolectric.buildService(cls, intent).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private String clientId;
    private Class<?> serviceClass;
    private long lastId;
    private final Set<String> delivered = new HashSet<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        appContext = context.getApplicationContext();
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** Null until initialize has run. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** The launcher badge count; no launcher shows it here. */
    public synchronized void setHwBadgeNum(Context context, int num) {
    }

    /**
     * Sends a transmit message with this payload to the app's service, as the push server would.
     * False when the SDK is not initialized or the manifest declares no GTIntentService.
     */
    public synchronized boolean pushTransmitMessage(Context context, byte[] payload) {
        if (clientId == null || intentService() == null) {
            return false;
        }
        String taskId = "task" + (++lastId);
        String messageId = "msg" + lastId;
        delivered.add(taskId + "/" + messageId);
        GTTransmitMessage msg = new GTTransmitMessage(appContext.getPackageName(), taskId, messageId, clientId, payload);
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_MESSAGE, msg));
        return true;
    }

    /**
     * Reports an action on a delivered message; the app's service gets the receipt (action
     * 10006). False for a message this manager did not deliver.
     */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (!delivered.contains(taskid + "/" + messageid)) {
            return false;
        }
        FeedbackCmdMessage receipt = new FeedbackCmdMessage(appContext.getPackageName(), taskid, messageid, clientId,
                String.valueOf(actionid), "0", System.currentTimeMillis());
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_MESSAGE, receipt));
        return true;
    }

    private Class<?> intentService() {
        if (serviceClass == null) {
            PackageInfo info;
            try {
                info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            for (ServiceInfo service : info.services == null ? new ServiceInfo[0] : info.services) {
                try {
                    Class<?> cls = Class.forName(service.name);
                    if (GTIntentService.class.isAssignableFrom(cls)) {
                        serviceClass = cls;
                    }
                } catch (ClassNotFoundException e) {
                    // not one of the app's classes
                }
            }
        }
        return serviceClass;
    }
}

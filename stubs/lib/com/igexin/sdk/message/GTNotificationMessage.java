/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message), which no registry serves: a notification
 * the push service showed.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {
    public GTNotificationMessage(String appid, String taskId, String messageId, String clientId) {
        super(appid, taskId, messageId, clientId);
    }
}

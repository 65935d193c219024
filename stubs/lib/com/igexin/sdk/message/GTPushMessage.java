/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message), which no registry serves: what every
 * message from the push service carries.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTPushMessage implements Serializable {
    private final String appid;
    private final String taskId;
    private final String messageId;
    private final String clientId;

    public GTPushMessage(String appid, String taskId, String messageId, String clientId) {
        this.appid = appid;
        this.taskId = taskId;
        this.messageId = messageId;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getClientId() {
        return clientId;
    }
}

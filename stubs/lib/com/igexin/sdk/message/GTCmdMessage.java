/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message), which no registry serves: the result of
 * a command, told apart by its action code (10006: feedback receipt).
 */
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
    private final int action;

    public GTCmdMessage(String appid, String taskId, String messageId, String clientId, int action) {
        super(appid, taskId, messageId, clientId);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

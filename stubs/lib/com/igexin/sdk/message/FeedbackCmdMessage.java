/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message), which no registry serves: the receipt
 * for PushManager.sendFeedbackMessage (action 10006).
 */
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {
    public static final int ACTION = 10006;

    private final String actionId;
    private final String result;
    private final long timeStamp;

    public FeedbackCmdMessage(String appid, String taskId, String messageId, String clientId,
                              String actionId, String result, long timeStamp) {
        super(appid, taskId, messageId, clientId, ACTION);
        this.actionId = actionId;
        this.result = result;
        this.timeStamp = timeStamp;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}

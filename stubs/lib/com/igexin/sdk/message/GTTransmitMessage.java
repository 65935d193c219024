/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message), which no registry serves: a pass-through
 * message, whose payload is the bytes the app's server pushed.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage extends GTPushMessage {
    private final byte[] payload;

    public GTTransmitMessage(String appid, String taskId, String messageId, String clientId, byte[] payload) {
        super(appid, taskId, messageId, clientId);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}

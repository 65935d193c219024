/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry serves: the share request; scene picks a chat (WXSceneSession) or Moments (WXSceneTimeline).
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}

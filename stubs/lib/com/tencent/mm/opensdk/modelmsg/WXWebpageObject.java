/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry serves: a web page link to share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}

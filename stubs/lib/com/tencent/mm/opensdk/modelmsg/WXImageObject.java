/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry serves: an image to share.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public WXImageObject(Bitmap bitmap) {
    }
}

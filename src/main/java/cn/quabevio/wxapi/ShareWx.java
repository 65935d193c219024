/*
 * Builds a WeChat share request and sends it as soon as an instance is constructed. One
 * constructor shares a bitmap as an image. The other shares a download link as a web page whose
 * description ends with the given pid. Both paths register the app with the SDK, attach a
 * thumbnail as bytes from Util.bmpToByteArray and stamp a transaction id. They pick the target
 * scene from wxSession, where any nonzero value means the timeline and 0 means a one-to-one chat.
 */
package cn.quabevio.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.quabevio.R;
import cn.quabevio.application.App;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享，
 */
@SuppressWarnings({"AliControlFlowStatement", "HardCodedStringLiteral"})
public class ShareWx {
    private Context mContext;
    private static final int THUMB_SIZE = 150;
    private IWXAPI wxApi;
    // Image to share, set only by the bitmap constructor; getRegist recycles it once the thumbnail
    // exists, so it cannot be drawn again afterwards.
    private Bitmap bmp;
    private String dlUrl;

    /**
     * 分享图片
     * @param wxSession 通过这个值来分辨是微信好友还是朋友圈
     */
    public ShareWx(Context context, int wxSession,Bitmap bitmapScreen) {
        mContext = context;
        bmp = bitmapScreen;
        getRegist(wxSession);
    }

    /**
     * 分享地址
     */
    public ShareWx(Context context,int wxSession,String downloadurl,String pid) {
        mContext = context;
        dlUrl = downloadurl;
        getHttpURL(wxSession,pid);
    }

    public void getRegist(int wxSession) {
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        mediaMessage.title = "Patoo";

        // The thumbnail is always 150 by 225 pixels whatever the source's aspect ratio. It must be
        // made before bmp is recycled on the next line.
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, 225, true);// bmp图片，宽，高，是否过滤
        bmp.recycle();
        mediaMessage.thumbData = Util.bmpToByteArray(bitmap,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = mediaMessage;
        if (wxSession != 0){
            req.scene =  SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene =  SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    private void getHttpURL(int wxSession,String pid) {
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        WXWebpageObject pageObject = new WXWebpageObject();
        pageObject.webpageUrl = dlUrl;
        WXMediaMessage mediaMessage = new WXMediaMessage(pageObject);
        mediaMessage.title = App.Companion.getInstance().getString(R.string.bms_48_txt);
        mediaMessage.description = App.Companion.getInstance().getString(R.string.bms_49_txt) + pid;
        // This local bmp shadows the field, so the link share takes its thumbnail from a bundled
        // image rather than a caller's bitmap.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.patoo);
        mediaMessage.thumbData = Util.bmpToByteArray(bmp,true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;
        if (wxSession != 0){
            req.scene =  SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene =  SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Tags the request with its kind plus the current time in milliseconds, so "webpage"
        // becomes "webpage" followed by the millisecond count; a null type yields the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}

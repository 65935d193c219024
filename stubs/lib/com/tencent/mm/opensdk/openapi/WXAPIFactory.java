/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry serves. WeChat is not installed here, and this stand-in has no
 * channel to it: isWXAppInstalled asks the package manager, and sendReq reports false (with a log
 * line) so a share is seen to fail. handleIntent passes on an answer carried in the intent extras
 * EXTRA_ERR_CODE / EXTRA_TRANSACTION, as WeChat would return it to WXEntryActivity.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_ERR_CODE = "com.tencent.mm.opensdk.EXTRA_ERR_CODE";
    public static final String EXTRA_TRANSACTION = "com.tencent.mm.opensdk.EXTRA_TRANSACTION";

    /**
     * The appId and checkSignature arguments are ignored in this stub, unlike the SDK, which uses
     * both.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.w("WXAPI", (isWXAppInstalled() ? "no channel to WeChat" : "WeChat is not installed")
                    + ", not sent: " + req.transaction + " for " + appId);
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}

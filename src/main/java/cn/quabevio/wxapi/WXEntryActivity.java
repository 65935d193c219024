/*
 * Receives WeChat's callback after a share, closing itself in every case and showing a result
 * toast for success, cancellation and denial.
 */
package cn.quabevio.wxapi;

import android.os.Bundle;

import cn.quabevio.R;
import cn.quabevio.base.BaseActivity;
import cn.quabevio.utils.extra.CommonUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享后的页面回调
 */
@SuppressWarnings({"AliControlFlowStatement", "HardCodedStringLiteral"})
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //通过WXAPIFactory拿到IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // Dispatches the incoming intent to onReq or onResp on this handler. It runs before
        // super.onCreate, so the result is handled before BaseActivity's own setup.
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode follows the SDK's BaseResp codes: 0 is success, -2 user cancel and -4
        // authorization denied. Any other code closes the page without a toast.
        switch (baseResp.errCode){
            case 0:
                finish();
                CommonUtils.INSTANCE.showToast(getString(R.string.common_547_txt));
                break;
            case -2:
                //用户取消
                finish();
                CommonUtils.INSTANCE.showToast(getString(R.string.common_548_txt));
                break;
            case -4:
                finish();
                CommonUtils.INSTANCE.showToast(getString(R.string.common_549_txt));
                break;
            default:
                //微信错误
                finish();

        }
    }
}

/*
 * Shows a dialog whose whole content comes from its layout, centred at three quarters of the
 * screen width on a transparent window background. It has no listeners and closes on an outside
 * touch.
 */
package cn.quabevio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.quabevio.R;
import cn.quabevio.application.Constants;
import cn.quabevio.utils.extra.LayoutResizer;

import java.util.Objects;

public class CooperationDialog extends Dialog {

    public CooperationDialog(Context context) {
        super(context, R.style.dialog);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cooperation_dialog);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Fails here with NullPointerException, rather than later, if the dialog has no window.
        Objects.requireNonNull(window);
        window.setBackgroundDrawableResource(android.R.color.transparent); //去除window的默认背景，否则无法设置圆角矩形

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //注意否则宽高设置无效
        // Integer division first: a 1080-pixel screen gives 270 times 3, so 810 pixels wide.
        lp.width = Constants.Companion.getScreenWidth()/4*3;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);


        initView();
    }

    private void initView() {
        // Keeps the layout at least 200 dp tall, converted to pixels for the device.
        findViewById(R.id.layout).setMinimumHeight(LayoutResizer.dip2px(this.getContext(),200));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}

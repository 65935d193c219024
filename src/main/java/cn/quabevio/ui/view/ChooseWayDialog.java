/*
 * Shows a centred dialog on a transparent window offering two choices; a tap reports 1 or 2
 * through the registered OnChooseListener and then closes the dialog. Each click reads the
 * listener field at that moment, so setOnChooseListener can be called any time before the user
 * taps.
 */
package cn.quabevio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.quabevio.R;
import cn.quabevio.application.Constants;

public class ChooseWayDialog extends Dialog {
    private OnChooseListener mOnChooseListener;

    public ChooseWayDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onStop() {
        Log.e("Dialog","OnStop");
    }

    @Override
    protected void onStart() {
        Log.e("Dialog","onStart");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Dialog","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseway_dialog);
        // Touching outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent); //去除window的默认背景，否则无法设置圆角矩形

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //注意否则宽高设置无效
        // Divides first in ints: a 1080-pixel screen gives 270 times 3, so 810 pixels wide.
        lp.width = Constants.Companion.getScreenWidth()/4*3;
        lp.gravity = Gravity.CENTER;
        // The changed attributes take effect only once written back to the window.
        window.setAttributes(lp);


        initView();
    }

    private void initView() {

        findViewById(R.id.wechatBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap neither reports nor dismisses, leaving the dialog
                // open.
                if(mOnChooseListener !=null){
                    mOnChooseListener.onChoose(1);
                    dismiss();
                }
            }
        });

        findViewById(R.id.patooBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnChooseListener !=null){
                    mOnChooseListener.onChoose(2);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.mOnChooseListener = listener;
    }

    public  interface OnChooseListener{
        void onChoose(int way);//1:微信，2：Patoo
    }
}

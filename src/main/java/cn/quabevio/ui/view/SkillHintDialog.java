/*
 * Shows a hint dialog with a title, body text, two or three range labels and a ShadeLine gauge.
 * The public constructors store these values, and onCreate applies them after sizing the window,
 * so they take effect when the dialog is first shown. The eight-argument constructor stores an
 * empty centre label, which makes initView hide that label.
 */
package cn.quabevio.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quabevio.R;
import cn.quabevio.application.Constants;
import cn.quabevio.utils.extra.LayoutResizer;

public class SkillHintDialog extends AlertDialog {
    /**
     * These defaults remain only with the protected constructors, which set none of these fields.
     */
    private String title = "快感期";
    private String content = "&#160;&#160;快感期快感期快感期";
    private String shadeLineContent = "0.0";
    private String statText = "一般";
    private String centerText = "正常";
    private String endText = "优秀";
    private float percent = 0;
    private int type = 0;

    protected SkillHintDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SkillHintDialog(Context context, String headTitle, String headContent, String mShadeLineContent, String first, String last, float mUserPercent, int mPhaseType) {
        super(context);
        title =headTitle;
        content =headContent;
        shadeLineContent =mShadeLineContent;
        statText =first;
        // An empty centre label makes initView hide the middle text view.
        centerText ="";
        endText =last;
        percent =mUserPercent;
        type =mPhaseType;
    }

    /**
     * center must not be null, because initView calls equals on it.
     */
    public SkillHintDialog(Context context, String headTitle, String headContent, String mShadeLineContent,String first, String center, String last, float mUserPercent, int mPhaseType) {
        super(context);
        title =headTitle;
        content =headContent;
        shadeLineContent =mShadeLineContent;
        statText =first;
        centerText =center;
        endText =last;
        percent =mUserPercent;
        type =mPhaseType;
    }

    protected SkillHintDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skill_hint_dialog_view);
        // Touching outside closes this dialog, as does the dismiss area wired in initView.
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // The transparent window background leaves only the layout's own drawing visible.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width is four fifths of the screen width, divided before multiplying in int
        // arithmetic, e.g. 1080 / 5 * 4 = 864 px; the window is centred and its height follows the
        // content.
        lp.width = Constants.Companion.getScreenWidth()/5*4;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        initView();
    }

    private void initView(){
        // The minimum height is 200 dp converted to pixels; the ShadeLine values are handed over
        // at the end of this method, which repaints the gauge.
        findViewById(R.id.layout).setMinimumHeight(LayoutResizer.dip2px(getContext(), 200));
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        ((TextView) findViewById(R.id.statText)).setText(statText);
        // An empty centre label removes the middle text view with GONE instead of showing it
        // blank.
        if(centerText.equals("")){
            ((TextView) findViewById(R.id.centerText)).setVisibility(View.GONE);
        }else{
            ((TextView) findViewById(R.id.centerText)).setText(centerText);
        }
        ((TextView) findViewById(R.id.endText)).setText(endText);
        ((LinearLayout) findViewById(R.id.dismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ShadeLine) findViewById(R.id.shadeLine)).setPercentageAndContent(percent,shadeLineContent,type);

    }

    /**
     * Only forwards to AlertDialog.dismiss and adds no behaviour of its own.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

}

/*
 * Builds a confirm/cancel message dialog: static show helpers or chained setters store the title,
 * message, button texts and whether the cancel button appears, and onCreate applies them to the
 * layout the first time the dialog is shown. Taps go to an OnCloseListener with true for confirm
 * and false for cancel. Empty title or message hides that view, while empty button texts keep the
 * layout's own labels.
 */
package cn.quabevio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.quabevio.R;
import cn.quabevio.application.Constants;
import cn.quabevio.utils.extra.LayoutResizer;

public class CommonDialog extends Dialog implements View.OnClickListener {


    private String content;
    private Context mContext;

    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView contentTxt;
    private TextView titleTxt;

    private String positiveName;
    private String negativeName;
    private String title;

    /**
     * May be null, in which case taps are reported to no one; cancel still closes the dialog.
     */
    private OnCloseListener listener;

    /**
     * Defaults to false, so a dialog built with a constructor hides the cancel button unless
     * setNegativeButtonShown(true) is called; the static show helpers default it to true.
     */
    private boolean negativeBtnShown;

    public CommonDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * No listener here: taps on either button are not reported, and confirm then does nothing at
     * all.
     */
    public CommonDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
    }

    /**
     * Leaves content null, so the message view is hidden.
     */
    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public static void show(Context context, String content, OnCloseListener callback) {
        show(context, null, content, callback);
    }

    public static void show(Context context, String title, String content, OnCloseListener callback) {
        show(context, title, content, true, callback);
    }

    public static void show(Context context, String title, String content, boolean cancelBtnShown, OnCloseListener callback) {
        show(context, title, content, null, null, cancelBtnShown, callback);
    }

    public static void show(Context context, String title, String content, String confirmText, String cancelText,
                            boolean cancelBtnShown, OnCloseListener callback) {
        // Null confirm and cancel texts keep the labels from the layout, because initView replaces
        // only non-empty names.
        new CommonDialog(context, R.style.CommonDialogStyle, content, callback).setTitle(title)
                                                                            .setNegativeButtonShown(cancelBtnShown)
                                                                            .setPositiveButton(confirmText)
                                                                            .setNegativeButton(cancelText)
                                                                            .show();
    }

    /**
     * An overload beside Dialog.setTitle(CharSequence) that only stores text for the title view in
     * the layout; like the other setters it must run before the first show, since the views are
     * filled once in onCreate.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommonDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    public CommonDialog setNegativeButtonShown(boolean shown) {
        this.negativeBtnShown = shown;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        // Outside touches are ignored, so the buttons are the way to answer.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        // Minimum width is two thirds of the screen, multiplying first: 1080 gives 720 pixels;
        // minimum height is 144 dp converted to pixels.
        findViewById(R.id.layout).setMinimumWidth(Constants.Companion.getScreenWidth()*2/3);
        findViewById(R.id.layout).setMinimumHeight(LayoutResizer.dip2px(this.getContext(), 144));
        contentTxt = (TextView) this.findViewById(R.id.contentTextView);
        titleTxt = (TextView) this.findViewById(R.id.title);
        submitTxt = (TextView) this.findViewById(R.id.confirmBtn);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView) this.findViewById(R.id.cancelBtn);
        cancelTxt.setOnClickListener(this);
        if (!TextUtils.isEmpty(content)) {
            contentTxt.setText(content);
        } else {
            contentTxt.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        // Visibility follows the flag alone, whatever text the cancel button holds.
        cancelTxt.setVisibility(negativeBtnShown ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        } else {
            titleTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel reports false and always closes the dialog, with or without a listener.
            case R.id.cancelBtn:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;
            // Confirm reports true but leaves the dialog open; the listener receives the dialog
            // and must close it itself.
            case R.id.confirmBtn:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}

/*
 * Shows a modal rating dialog with an optional title, a confirm button, an optional cancel button
 * and five tappable star rows that update a visible count from 1 to 5. Callers configure it
 * through chained setters or one of the static show overloads. The stored values are applied to
 * the views only in initView, which onCreate runs when the dialog is first shown, so the setters
 * must be called before that first show. Button taps are reported through OnCloseListener with a
 * confirm flag, while the chosen star count lives only in the starNum text view.
 */
package cn.quabevio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quabevio.R;
import cn.quabevio.application.Constants;
import cn.quabevio.utils.extra.LayoutResizer;

public class ScoreDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; taps are then not reported to anyone, and of the two buttons only cancel still
     * closes the dialog.
     */
    private OnCloseListener listener;
    private String positiveName;
    private String title;
    private String negativeName;
    private Context mContext;
    private TextView titleTxt, submitTxt, cancelTxt,starNum;
    private LinearLayout oneLin, twoLin,threeLin, fourLin, fiveLin;
    private ImageView starOneDefault, startwoDefault, starThreeDefault, starFourDefault, starFiveDefault,starOne,starTwo,starThree,starFour,starFive;
    /**
     * False by default for every constructor, so the cancel button stays hidden unless this is
     * set; the static show overloads that omit the flag pass true.
     */
    private boolean negativeBtnShown;

    public ScoreDialog(Context context) {
        super(context);
        mContext = context;
    }

    public ScoreDialog(Context context, int theme, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Receives confirm true for the submit button and false for the cancel button, with this
     * dialog instance as the first argument.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public ScoreDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    protected ScoreDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * All fields are set before show(), so initView sees them; a null confirmStr or cancelStr
     * keeps the layout's own button text, because initView skips empty names.
     */
    public static void show(Context context, String message, String confirmStr, String cancelStr, boolean cancelBtnShown, OnCloseListener listener) {
        new ScoreDialog(context, R.style.CommonDialogStyle, listener)
                .setTitle(message)
                .setNegativeButtonShown(cancelBtnShown)
                .setPositiveButton(confirmStr)
                .setNegativeButton(cancelStr)
                .show();
    }

    /**
     * Passes null names so both buttons keep the layout's default labels.
     */
    public static void show(Context context, String message, boolean cancelBtnShown, OnCloseListener listener) {
        show(context, message, null, null, cancelBtnShown, listener);
    }

    /**
     * Shows the cancel button by default.
     */
    public static void show(Context context, String message, OnCloseListener listener) {
        show(context, message, true, listener);
    }

    /**
     * A null message makes initView hide the title view.
     */
    public static void show(Context context, OnCloseListener listener) {
        show(context, null, listener);
    }

    /**
     * This overload takes a String, so it is chosen over Dialog's CharSequence version; it only
     * stores the text for the custom title view and never sets the window title.
     */
    public ScoreDialog setTitle(String hint) {
        title = hint;
        return this;
    }


    public ScoreDialog setPositiveButton(String name) {
        positiveName = name;
        return this;
    }

    public ScoreDialog setNegativeButton(String name) {
        negativeName = name;
        return this;
    }

    public ScoreDialog setNegativeButtonShown(boolean shown) {
        negativeBtnShown = shown;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id that initView looks up, or the matching field stays
        // null and the next call on it throws.
        setContentView(R.layout.score_dialog);
        // Touches outside the dialog are ignored, so it closes only through the cancel button, the
        // back key or the listener.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        // The minimum width is two thirds of the screen width, multiplied before dividing in int
        // arithmetic, e.g. 1080 * 2 / 3 = 720 px; the minimum height is 144 dp converted to
        // pixels.
        findViewById(R.id.layout).setMinimumWidth((Constants.Companion.getScreenWidth() * 2) / 3);
        findViewById(R.id.layout).setMinimumHeight(LayoutResizer.dip2px(getContext(), 144));
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submitBtn);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancelBtn);
        cancelTxt.setOnClickListener(this);
        oneLin = findViewById(R.id.oneLin);
        starOneDefault = findViewById(R.id.starOneDefault);
        starOne = findViewById(R.id.starOne);
        twoLin = findViewById(R.id.twoLin);
        startwoDefault = findViewById(R.id.starTwoDefault);
        starTwo = findViewById(R.id.starTwo);
        threeLin = findViewById(R.id.threeLin);
        starThreeDefault = findViewById(R.id.starThreeDefault);
        starThree = findViewById(R.id.starThree);
        fourLin = findViewById(R.id.fourLin);
        starFourDefault = findViewById(R.id.starFourDefault);
        starFour = findViewById(R.id.starFour);
        fiveLin = findViewById(R.id.fiveLin);
        starFiveDefault = findViewById(R.id.starFiveDefault);
        starFive = findViewById(R.id.starFive);
        starNum = findViewById(R.id.starNum);

        // Empty or null names leave the layout's default text in place.
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        cancelTxt.setVisibility(negativeBtnShown ? View.VISIBLE : View.GONE);

        // With no title the view is set to GONE, so it takes no space, rather than being shown
        // blank.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        } else {
            titleTxt.setVisibility(View.GONE);
        }

        // Each row sets all ten images. For row N, the first N default images become GONE and the
        // first N star images become VISIBLE, the rest the reverse, and starNum shows N. For
        // example, tapping threeLin leaves default images 4 and 5 and stars 1 to 3 visible. Each
        // tap overwrites the previous state.
        oneLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOneDefault.setVisibility(View.GONE);
                startwoDefault.setVisibility(View.VISIBLE);
                starThreeDefault.setVisibility(View.VISIBLE);
                starFourDefault.setVisibility(View.VISIBLE);
                starFiveDefault.setVisibility(View.VISIBLE);
                starOne.setVisibility(View.VISIBLE);
                starTwo.setVisibility(View.GONE);
                starThree.setVisibility(View.GONE);
                starFour.setVisibility(View.GONE);
                starFive.setVisibility(View.GONE);
                starNum.setText("1");
            }
        });

        // Row two: default images 1–2 hidden and stars 1–2 shown.
        twoLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOneDefault.setVisibility(View.GONE);
                startwoDefault.setVisibility(View.GONE);
                starThreeDefault.setVisibility(View.VISIBLE);
                starFourDefault.setVisibility(View.VISIBLE);
                starFiveDefault.setVisibility(View.VISIBLE);
                starOne.setVisibility(View.VISIBLE);
                starTwo.setVisibility(View.VISIBLE);
                starThree.setVisibility(View.GONE);
                starFour.setVisibility(View.GONE);
                starFive.setVisibility(View.GONE);
                starNum.setText("2");
            }
        });

        threeLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOneDefault.setVisibility(View.GONE);
                startwoDefault.setVisibility(View.GONE);
                starThreeDefault.setVisibility(View.GONE);
                starFourDefault.setVisibility(View.VISIBLE);
                starFiveDefault.setVisibility(View.VISIBLE);
                starOne.setVisibility(View.VISIBLE);
                starTwo.setVisibility(View.VISIBLE);
                starThree.setVisibility(View.VISIBLE);
                starFour.setVisibility(View.GONE);
                starFive.setVisibility(View.GONE);
                starNum.setText("3");
            }
        });

        fourLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOneDefault.setVisibility(View.GONE);
                startwoDefault.setVisibility(View.GONE);
                starThreeDefault.setVisibility(View.GONE);
                starFourDefault.setVisibility(View.GONE);
                starFiveDefault.setVisibility(View.VISIBLE);
                starOne.setVisibility(View.VISIBLE);
                starTwo.setVisibility(View.VISIBLE);
                starThree.setVisibility(View.VISIBLE);
                starFour.setVisibility(View.VISIBLE);
                starFive.setVisibility(View.GONE);
                starNum.setText("4");
            }
        });

        // Row five: every default image hidden and every star shown.
        fiveLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOneDefault.setVisibility(View.GONE);
                startwoDefault.setVisibility(View.GONE);
                starThreeDefault.setVisibility(View.GONE);
                starFourDefault.setVisibility(View.GONE);
                starFiveDefault.setVisibility(View.GONE);
                starOne.setVisibility(View.VISIBLE);
                starTwo.setVisibility(View.VISIBLE);
                starThree.setVisibility(View.VISIBLE);
                starFour.setVisibility(View.VISIBLE);
                starFive.setVisibility(View.VISIBLE);
                starNum.setText("5");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only submitBtn and cancelBtn use this listener; the star rows have their own anonymous
        // listeners.
        switch (v.getId()) {
            // Submit reports confirm true but leaves the dialog open, so the listener has to
            // dismiss it if needed.
            case R.id.submitBtn:
                if (listener != null) {
                    listener.onClick(this, true);
                }

                break;
            // Cancel notifies the listener first and dismisses afterwards, so the listener still
            // sees a showing dialog.
            case R.id.cancelBtn:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}

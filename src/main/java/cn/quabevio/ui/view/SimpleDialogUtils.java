/*
 * Wraps AlertDialog.Builder in a chained API, called in this order: getInstance, then builder with
 * a context and type, then title, message, optional edit text and buttons, then show. Type 1
 * creates an EditText whose text the negative button passes to the listener, and empty input gets
 * a toast instead of the callback. The button handlers and clear dismiss the shown dialog and drop
 * the builder, so each new dialog needs a fresh builder call.
 */
package cn.quabevio.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.quabevio.R;
import cn.quabevio.utils.extra.CommonUtils;

public class SimpleDialogUtils {

    /**
     * Replaced on every getInstance call; each chained method returns this field rather than this,
     * so the instance being built must be the latest one created.
     */
    private static SimpleDialogUtils simpleDialogUtils;
    private AlertDialog.Builder builder;
    private EditText et;
    private AlertDialog mAlertDialog;
    private int mType;
    private SimpleDialogUtils.SimpleDialogClickListener simpleDialogClickListener;

    /**
     * Creates a new instance on every call rather than reusing the previous one.
     */
    public static SimpleDialogUtils getInstance() {
        simpleDialogUtils = new SimpleDialogUtils();
        return simpleDialogUtils;
    }

    /**
     * Must run before any setter or show, since they all use builder; et is created only for type
     * 1.
     */
    public SimpleDialogUtils builder(Context context, int type) {
        builder = new AlertDialog.Builder(context);
        mType = type;
        if (type == 1) {
            et = new EditText(context);
        }
        return simpleDialogUtils;
    }

    public SimpleDialogUtils setTitle(String title) {
        builder.setTitle(title);
        return simpleDialogUtils;
    }

    public SimpleDialogUtils setMessage(String message) {
        builder.setMessage(message);
        return simpleDialogUtils;
    }

    /**
     * Only type 1 creates et, so for any other type this passes null to setView.
     */
    public SimpleDialogUtils setEditText() {
        builder.setView(et);
        return simpleDialogUtils;
    }

    public SimpleDialogUtils setPositiveButton(String text) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clear();
            }
        });
        return simpleDialogUtils;
    }

    public SimpleDialogUtils setPositiveButton(String text, final SimpleDialogClickListener onClickListener) {
        // With a null listener, no positive button is added at all.
        if (onClickListener != null) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onClickListener.onSimpleDialogClick("");
                    clear();
                }
            });
        }
        return simpleDialogUtils;
    }

    public SimpleDialogUtils setNegativeButton(String text, final SimpleDialogClickListener onClickListener) {
        if (onClickListener != null) {
            builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // For type 1, empty input shows a toast and skips both the callback and clear;
                    // otherwise the typed text is passed on. Other types pass an empty string.
                    if (mType == 1) {
                        if (et.getText().toString().isEmpty()) {
                            CommonUtils.INSTANCE.showToast(builder.getContext().getString(R.string.common_550_txt));
                        } else {
                            onClickListener.onSimpleDialogClick(et.getText().toString());
                            clear();
                        }
                    } else {
                        onClickListener.onSimpleDialogClick("");
                        clear();
                    }

                }
            });
        }
        return simpleDialogUtils;
    }

    /**
     * Later calls change nothing further once both fields are null; after this, builder must run
     * again before another show.
     */
    public void clear() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        builder = null;
    }

    /**
     * isCancel is unboxed, so it must not be null; the created dialog is stored so that clear can
     * dismiss it.
     */
    public void show(Boolean isCancel) {
        builder.setCancelable(isCancel);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    public void setSimpleDialogClickListener(SimpleDialogUtils.SimpleDialogClickListener simpleDialogClickListener) {
        this.simpleDialogClickListener = simpleDialogClickListener;
    }

    public interface SimpleDialogClickListener {
        void onSimpleDialogClick(String str);
    }
}

/*
 * Shows a full-screen, nearly opaque white dialog with add-photo, later and start-chat controls,
 * and reports each tap to OnCloseListener as a confirm flag plus an action code. Views are looked
 * up in initView during onCreate, so the public peoplePhoto and startChatBtn fields stay null
 * until the dialog is first shown. Because they are public, outside code can reach them after that
 * point.
 */
package cn.quabevio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quabevio.R;

import java.util.Objects;

public class SetPeoplePhotoDialog extends Dialog implements View.OnClickListener {
    /**
     * If this is null, taps are not reported, but the later button still dismisses the dialog.
     */
    private OnCloseListener listener;
    private Context mContext;
    private RelativeLayout addPhoto;
    public ImageView peoplePhoto;
    private TextView laterBtn;
    public TextView startChatBtn;
    public SetPeoplePhotoDialog(Context context) {
        super(context);
        mContext=context;
    }

    public SetPeoplePhotoDialog(Context context, int theme) {
        super(context, theme);
        this.mContext=context;

    }

    protected SetPeoplePhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        this.mContext=context;
    }

    public SetPeoplePhotoDialog(Context context, int theme, SetPeoplePhotoDialog.OnCloseListener listener) {
        super(context, theme);
        this.mContext=context;
        this.listener = listener;
    }

    /**
     * The id codes are 0 for later, 1 for start chat and 2 for add photo; confirm is false only
     * with code 0.
     */
    public interface OnCloseListener {
        void onSetClick(Dialog dialog, boolean confirm, int id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_photo);
        initView();
    }

    private void initView() {
        // requireNonNull throws here at once if the dialog has no window, instead of failing later
        // on a null.
        Window window = Objects.requireNonNull(getWindow());
        // Zero decor padding together with MATCH_PARENT in both directions lets the content reach
        // every screen edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp;
        lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        // An alpha of 240 out of 255 leaves the white backdrop almost opaque.
        drawable.setAlpha(240);//0~255透明度值
        window.setBackgroundDrawable(drawable);
        addPhoto = findViewById(R.id.addPhoto);
        startChatBtn = findViewById(R.id.startChatBtn);
        laterBtn = findViewById(R.id.laterBtn);
        peoplePhoto = findViewById(R.id.peoplePhoto);
        // Only laterBtn and addPhoto are registered here, so the startChatBtn case in onClick runs
        // only if this dialog is set as that button's click listener from outside.
        laterBtn.setOnClickListener(this);
        addPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startChatBtn:
                if (listener != null) {
                    listener.onSetClick(this, true,1);
                }
                break;
            case R.id.laterBtn:
                if (listener != null) {
                    listener.onSetClick(this, false,0);
                }
                // Later is the only action that closes the dialog here, and it does so after the
                // listener has run.
                dismiss();
                break;
            case R.id.addPhoto:
                if (listener != null) {
                    listener.onSetClick(this,true,2);
                }
                break;
            default:
                break;
        }

    }
}

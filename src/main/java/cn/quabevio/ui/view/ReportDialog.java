/*
 * Full-screen dialog offering actions on an item: report, delete, shield and de-friend. The type
 * given at construction decides which buttons are shown. Choosing report swaps the button group
 * for a list of six localized reasons. Each action reaches up to two optional callbacks,
 * OnClickListener and OnTypeClickListener, and a cancel press reaches OnCloseListener; the dialog
 * then dismisses itself. Views are looked up and wired in onCreate, so the type and ids passed to
 * constructors must be set before the dialog is first shown.
 */
package cn.quabevio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quabevio.R;

public class ReportDialog extends Dialog implements View.OnClickListener{

    public interface OnClickListener{
        void clickReport(String reason);
        void clickDelete();
        void clickDeFriend();
    }
    
    public static final int REPORT = 1;
    public static final int DELETE = 2;
    public static final int SHIELD = 3;
    public static final int ALLSHOW = 4;
    public static final int DEFRIEND = 5;
    private Context mContext;
    private OnCloseListener listener;

    private ReportDialog.OnClickListener onClickListener;

    /**
     * Built from the dialog's context during construction, after the super constructor has run.
     * Its order fixes the 1-based index sent to clickReport.
     */
    private  String[] reportReasons = {getContext().getString(R.string.common_96_txt),getContext().getString(R.string.common_103_txt),getContext().getString(R.string.common_104_txt),getContext().getString(R.string.common_105_txt),getContext().getString(R.string.common_106_txt),getContext().getString(R.string.common_93_txt)};
    /**
     * ALLSHOW matches no case in initView, so every button stays visible for it; ONLYREPORT shows
     * what REPORT shows.
     */
    private int type = ALLSHOW;
    /**
     * Receives either a chosen reason text or a fixed action name, together with the ids below.
     */
    private OnTypeClickListener typeClickListener;
    public static final int ONLYREPORT = 6;
    /**
     * Defaults used by the shorter constructors. They are forwarded only with a chosen report
     * reason; delete, shield and de-friend always send "0" for both ids.
     */
    private String typeTableId = "0";
    private String bUid = "0";

    public ReportDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public ReportDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public ReportDialog(Context context, int theme,int type) {
        super(context, theme);
        this.mContext = context;
        this.type = type;
    }

    public ReportDialog(Context context, int theme,int type,String typeTableId,String b_Uid) {
        super(context, theme);
        this.mContext = context;
        this.type = type;
        this.typeTableId = typeTableId;
        this.bUid = b_Uid;
    }

    public ReportDialog(Context context, int theme, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.listener = listener;
    }

    protected ReportDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public void setOnTypeClickListener(OnTypeClickListener listener){
        this.typeClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_popup_view);
        // Taps outside the content leave the dialog open, so it closes through its buttons or the
        // back key.
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        Window window = getWindow();
        // With zero decor padding and MATCH_PARENT in both directions, the content fills the whole
        // window.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        final View btnGroup = findViewById(R.id.btnGroup);

        View shareBtn = findViewById(R.id.shareBtn);
        View defriendBtn = findViewById(R.id.defriendBtn);
        View detailBtn = findViewById(R.id.detailBtn);
        View reportBtn = findViewById(R.id.reportBtn);
        View deleteBtn = findViewById(R.id.deleteBtn);
        View shieldBtn = findViewById(R.id.shieldBtn);

        // REPORT and ONLYREPORT leave report visible, DELETE leaves delete, SHIELD leaves report
        // and shield, and DEFRIEND leaves report and de-friend. shareBtn is hidden by no case.
        switch (type){
            case REPORT:
            case ONLYREPORT:
                detailBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                shieldBtn.setVisibility(View.GONE);
                defriendBtn.setVisibility(View.GONE);
                break;
            case DELETE:
                detailBtn.setVisibility(View.GONE);
                reportBtn.setVisibility(View.GONE);
                shieldBtn.setVisibility(View.GONE);
                defriendBtn.setVisibility(View.GONE);
                break;
            case SHIELD:
                detailBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                defriendBtn.setVisibility(View.GONE);
                break;
            case DEFRIEND:
                detailBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                shieldBtn.setVisibility(View.GONE);
                break;
        }
        deleteBtn.setOnClickListener(this);
        final LinearLayout reportReasonContainer = findViewById(R.id.reportReasonContainer);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        shieldBtn.setOnClickListener(this);
        defriendBtn.setOnClickListener(this);
        // Report does not call back directly. It fills the reason container with one row per
        // reason and shows it in place of the button group.
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0;i<reportReasons.length;i++){
                    // Inflated without a parent, so each row gets the container's default layout
                    // params when added.
                    View reasonView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_popup_view,null);
                    TextView text = reasonView.findViewById(R.id.textView);
                    text.setText(reportReasons[i]);
                    reasonView.setTag(reportReasons[i]);

                    // Captured copy of the loop index. clickReport receives it 1-based as a
                    // string, so tapping the third reason sends "3".
                    final int finalI = i;
                    reasonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClickListener != null){
                                onClickListener.clickReport(""+ (finalI +1));
                            }
                            if (typeClickListener != null){
                                // The row's tag holds the reason text, so this listener gets the
                                // localized string plus the ids set at construction.
                                typeClickListener.onTypeClick(ReportDialog.this,(String)reasonView.getTag(),typeTableId,bUid);
                            }
                            dismiss();
                        }
                    });
                    reportReasonContainer.addView(reasonView);
                }

                btnGroup.setVisibility(View.GONE);
                reportReasonContainer.setVisibility(View.VISIBLE);
            }
        });
        
        
    }

    @Override
    public void onClick(View v) {
        // Every branch dismisses even when no listener is set. Shield reports only through
        // OnTypeClickListener, because ReportDialog.OnClickListener has no shield method.
        switch (v.getId()){
            case R.id.cancelBtn:
                if (listener != null){
                    // Cancel always passes confirm as false.
                    listener.onClick(this,false);
                }
                dismiss();
                break;
            case R.id.deleteBtn:
                if (typeClickListener != null){
                    // The fixed action name is sent before clickDelete. When both listeners are
                    // set, both are called.
                    typeClickListener.onTypeClick(ReportDialog.this,"delete","0","0");
                }
                if (onClickListener != null){
                    onClickListener.clickDelete();
                }
                dismiss();
                break;
            case R.id.defriendBtn:
                if (typeClickListener != null){
                    typeClickListener.onTypeClick(ReportDialog.this,"deFriend","0","0");
                }
                if (onClickListener != null){
                    onClickListener.clickDeFriend();
                }
                dismiss();
                break;
            case R.id.shieldBtn:
                if (typeClickListener != null){
                    typeClickListener.onTypeClick(ReportDialog.this,"shield","0","0");
                }
                dismiss();
                break;
        }
    }

    public  void setClickListener(ReportDialog.OnClickListener listener){
        this.onClickListener = listener;
    }
    /**
     * Used only by the cancel button, and set only through the constructor that takes it.
     */
    public static interface OnCloseListener{
        public void onClick(Dialog dialog,boolean confirm);
    }
    public static interface OnTypeClickListener{
        public void onTypeClick(Dialog dialog,String reportType, String reportTypeTableId, String reportUid);
    }
}

/*
 * Shows a small popup next to a tapped day with three actions: period start, dysmenorrhea and
 * period end. The chosen action is reported, with the day's date string, to a registered
 * OnItemViewClick. The layout is inflated once in the constructor and reused. Each showPopupWindow
 * call first sets which items and icons appear for the given type, then rebinds the click handlers
 * to the new date and type, then wraps the same view in a fresh PopupWindow. A click forwards to
 * the callback and then dismisses the popup, so clicks do nothing until a listener is set.
 */
package cn.quabevio.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quabevio.R;

public class MenstruationPopupWindow {
    /**
     * Type values passed to showPopupWindow. They select item visibility and icons in updateUI and
     * are handed back unchanged to onStartClick and onStopClick.
     */
    public static final int START_CANCEL=1;//取消经期天
    public static final int NORMAL=2;//普通情况
    public static final int STOP_CANCEL=3;//取消生理结束天
    public static final int START_SINGLE=4;//只可点一个，附带生理结束
    public static final int STOP_SINGLE=5;//只可点一个，附带经期开始
    //生理开始布局
    private LinearLayout menstruationStart;
    private LinearLayout dysmenorrhea;
    private LinearLayout menstruationStop;
    private ImageView menstruationStartImage;
    private ImageView dysmenorrheaImage;
    private ImageView menstruationStopImage;

    private TextView menstruationStartText;
    private TextView dysmenorrheaText;
    private TextView menstruationStopText;

    /**
     * Inflated once with no parent and reused by every popup this object shows, so visibility and
     * icon changes carry over from one show to the next.
     */
    private View menstruationView;//实例化的布局
    private PopupWindow popupWindow;
    /**
     * Null until setOnItemViewLitener is called. While it is null, taps on the items are ignored
     * and the popup stays open.
     */
    private OnItemViewClick mOnItemViewClick;
    public MenstruationPopupWindow(Context context) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menstruationView=inflater.inflate(R.layout.menstruation_popup_view, null);
        initView();
    }
    private void initView(){
        menstruationStart=(LinearLayout)menstruationView.findViewById(R.id.menstruation_start);

        dysmenorrhea=(LinearLayout)menstruationView.findViewById(R.id.dysmenorrhea);

        menstruationStop=(LinearLayout)menstruationView.findViewById(R.id.menstruation_stop);

        menstruationStartImage=(ImageView)menstruationView.findViewById(R.id.menstruation_start_image);
        dysmenorrheaImage=(ImageView)menstruationView.findViewById(R.id.dysmenorrhea_image);
        menstruationStopImage=(ImageView)menstruationView.findViewById(R.id.menstruation_stop_image);

        menstruationStartText=(TextView)menstruationView.findViewById(R.id.menstruation_start_text);
        dysmenorrheaText=(TextView)menstruationView.findViewById(R.id.dysmenorrhea_text);
        menstruationStopText=(TextView)menstruationView.findViewById(R.id.menstruation_stop_text);
    }
    public void showPopupWindow(View parent,final String date,int x,int y,int type){
        // Runs before the PopupWindow is created so that the width measured for positioning
        // reflects the items visible for this type.
        updateUI(type);
        initListener(date,type);
        // A new PopupWindow wraps the shared content view on every call. The previous one is only
        // released through dismissPopupWindow.
        popupWindow=new PopupWindow(menstruationView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        // The horizontal offset centres the popup on x. With x = 300 and a measured width of 200,
        // the popup starts 200 pixels right of the anchor's left edge, y pixels below it.
        popupWindow.showAsDropDown(parent,x-getViewWidth()/2,y);
        // Focusability is changed after showing, and PopupWindow applies such a change to a
        // visible popup only on update(), hence the next line.
        popupWindow.setFocusable(true);
        popupWindow.update();
    }
    /**
     * Each case sets the stop item's visibility and the icons it shows, as the view is reused from
     * the previous call. Unknown types change nothing.
     */
    private void updateUI(int type){
        switch (type){
            // Start is already marked on this day, so the selected start icon is shown and the end
            // item is hidden.
            case START_CANCEL:
                menstruationStop.setVisibility(View.GONE);
                menstruationStartImage.setImageResource(R.mipmap.menses_icon_start_sel);
                break;
            case NORMAL:
                menstruationStop.setVisibility(View.VISIBLE);
                menstruationStartImage.setImageResource(R.mipmap.menses_icon_start_nor);
                menstruationStopImage.setImageResource(R.mipmap.menses_icon_end_nor);
                break;
            // End is already marked on this day, so the end icon is shown selected beside an
            // unselected start item.
            case STOP_CANCEL:
                menstruationStart.setVisibility(View.VISIBLE);
                menstruationStop.setVisibility(View.VISIBLE);
                menstruationStartImage.setImageResource(R.mipmap.menses_icon_start_nor);
                menstruationStopImage.setImageResource(R.mipmap.menses_icon_end_sel);
                break;
            case START_SINGLE:
                menstruationStop.setVisibility(View.GONE);
                menstruationStartImage.setImageResource(R.mipmap.menses_icon_start_nor);
                break;
            case STOP_SINGLE:
                menstruationStart.setVisibility(View.VISIBLE);
                menstruationStop.setVisibility(View.VISIBLE);
                menstruationStartImage.setImageResource(R.mipmap.menses_icon_start_nor);
                menstruationStopImage.setImageResource(R.mipmap.menses_icon_end_nor);
                break;
        }
    }
    /**
     * Re-registered on every show so each handler captures the latest date and type. Dismissal
     * happens only after the callback has run.
     */
    private void initListener(final String date, final int type){
        menstruationStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemViewClick!=null){
                    mOnItemViewClick.onStartClick(date,type);
                    dismissPopupWindow();
                }

            }
        });
        dysmenorrhea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemViewClick!=null){
                    mOnItemViewClick.onDysmenorrheaClick(date);
                    dismissPopupWindow();
                }
            }
        });
        menstruationStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemViewClick!=null){
                    mOnItemViewClick.onStopClick(date,type);
                    dismissPopupWindow();
                }
            }
        });
    }
    /**
     * Measures the content with unspecified constraints to get its natural size. Each call
     * remeasures, so the result follows the latest updateUI changes.
     */
    private int getViewHeight(){
        int w= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        menstruationView.measure(w,h);
        int Height = menstruationView.getMeasuredHeight();
        int Width = menstruationView.getMeasuredWidth();
        return Height;
    }
    private int getViewWidth(){
        int w= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        menstruationView.measure(w,h);
        int Height = menstruationView.getMeasuredHeight();
        int Width = menstruationView.getMeasuredWidth();
        return Width;
    }
    public void dismissPopupWindow(){
        // Clearing the reference makes later calls do nothing until the popup is shown again.
        if (popupWindow!=null&&popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow=null;
        }
    }
    /**
     * Callbacks for the three items. time is the date string given to showPopupWindow and type is
     * the type it was shown with; the dysmenorrhea item receives no type.
     */
    public interface OnItemViewClick{
        public void onStartClick(String time,int type);
        public void onDysmenorrheaClick(String time);
        public void onStopClick(String time,int type);
    }
    public void setOnItemViewLitener(OnItemViewClick onItemViewLitener){
        mOnItemViewClick=onItemViewLitener;
    }
}

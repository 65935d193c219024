/*
 * Shows a version update prompt built from the version_update layout. The nested Builder inflates
 * that layout and looks up its views once, in its constructor. The setters write title, size and
 * content straight into those views and store the two button listeners. create() then wraps the
 * layout in a non-cancelable dialog whose buttons forward clicks to the stored listeners.
 */
package cn.quabevio.utils.extra;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.quabevio.R;

//自定义更新版本对话框
public class VersionUpdateDialog extends Dialog {

    public VersionUpdateDialog(Context context) {
        super(context);
    }

    public VersionUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private View layout;
        private Button bt_positive, bt_negative;
        private TextView tv_title, tv_size, tv_content;
        private OnClickListener positiveButtonListener, negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.version_update, null);
            tv_title = (TextView) layout.findViewById(R.id.tv_title);//标题
            tv_size = (TextView) layout.findViewById(R.id.tv_size);//大小
            tv_content = (TextView) layout.findViewById(R.id.tv_content);//内容
            bt_positive = (Button) layout.findViewById(R.id.bt_positive);//确认按钮
            bt_negative = (Button) layout.findViewById(R.id.bt_negative);//取消按钮
        }

        /**
         * A null title hides the view, and nothing shows it again, so a later non-null call only
         * changes the text of a hidden view. The same holds for setSize and setContent.
         */
        public Builder setTitle(String title) {
            if (title == null) {
                tv_title.setVisibility(View.GONE);
            }
            tv_title.setText("最新版本：v" + title);
            return this;
        }

        public Builder setSize(String size) {
            if (size == null) {
                tv_size.setVisibility(View.GONE);
            }
            tv_size.setText("版本大小：" + size);
            return this;
        }

        public Builder setContent(String content) {
            if (content == null) {
                tv_content.setVisibility(View.GONE);
            }
            tv_content.setText(content);
            return this;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonListener = listener;
            return this;
        }

        public VersionUpdateDialog create() {
            final VersionUpdateDialog dialog = new VersionUpdateDialog(context, R.style.Dialog);
            // The back key does not cancel the dialog, and neither button closes it by itself; the
            // listeners receive the dialog and must dismiss it.
            dialog.setCancelable(false);
            bt_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so it may be set after create(),
                    // but it must be non-null by the first press.
                    positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            bt_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

package cn.quabevio.ui.view.emoji;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.quabevio.utils.extra.EmotionUtils;

/**
 * One click listener shared by every emotion page: a tap puts the emotion into the attached
 * EditText at the cursor, the delete cell takes off the emotion or character before the cursor.
 */
public class GlobalOnItemClickManagerUtils {

    /**
     * One shared instance: only the last attached EditText receives emotions.
     */
    private static GlobalOnItemClickManagerUtils instance;
    private EditText editText;

    /** The context is not kept: spans are made with the attached EditText's context. */
    public static GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalOnItemClickManagerUtils();
        }
        return instance;
    }

    public void attachToEditText(EditText editText) {
        this.editText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editText == null || !(parent.getAdapter() instanceof EmotionGridViewAdapter)) {
                    return;
                }
                EmotionGridViewAdapter adapter = (EmotionGridViewAdapter) parent.getAdapter();
                String text = editText.getText().toString();
                // A selection index is -1 without a selection, so both ends are clamped, and end
                // never comes before start.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), start);
                if (adapter.isDelete(position)) {
                    // A selection is removed as it is; without one, one emotion or character
                    // before the cursor goes.
                    if (start == end) {
                        start = start - deleteLength(text.substring(0, start));
                    }
                    String content = text.substring(0, start) + text.substring(end);
                    // The whole text is turned into spans again after every edit.
                    editText.setText(SpanStringUtils.getEmotionContent(editText.getContext(), editText, content));
                    editText.setSelection(start);
                    return;
                }
                String name = adapter.getItem(position);
                String content = text.substring(0, start) + name + text.substring(end);
                editText.setText(SpanStringUtils.getEmotionContent(editText.getContext(), editText, content));
                // The cursor goes right after the inserted name.
                editText.setSelection(start + name.length());
            }
        };
    }

    /** Length of what one delete takes off the end: a bracketed emotion name or one code point. */
    private static int deleteLength(String before) {
        if (before.isEmpty()) {
            return 0;
        }
        if (before.endsWith("]")) {
            // The text from the last '[' is removed whole only if EmotionUtils knows that name:
            // for "ab[xy]" with "[xy]" known, open is 2 and 4 chars go.
            int open = before.lastIndexOf('[');
            if (open >= 0 && EmotionUtils.getImgByName(before.substring(open)) != -1) {
                return before.length() - open;
            }
        }
        // A whole code point, so a surrogate pair goes together.
        return Character.charCount(before.codePointBefore(before.length()));
    }
}

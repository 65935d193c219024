package cn.quabevio.ui.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.TreeSet;

import cn.quabevio.utils.extra.EmotionUtils;

/**
 * Turns emotion names in a text ("[微笑]" and the emoji strings) into the drawables that
 * EmotionUtils maps them to, sized to the text of the given view.
 */
public class SpanStringUtils {

    // Emoji key lengths; EmotionUtils fills EMOTION_DEFAULT_MAP in its static block, and nothing changes it after.
    private static final TreeSet<Integer> EMOJI_KEY_LENGTHS = new TreeSet<>();

    static {
        // Collects the distinct emoji key lengths once, so matching tries only lengths some key
        // has.
        for (int i = 0; i < EmotionUtils.EMOTION_DEFAULT_MAP.size(); i++) {
            EMOJI_KEY_LENGTHS.add(EmotionUtils.EMOTION_DEFAULT_MAP.keyAt(i).length());
        }
    }

    public static SpannableString getEmotionContent(Context context, TextView tv, String source) {
        if (source == null) {
            source = "";
        }
        SpannableString spannable = new SpannableString(source);
        // Icons are 1.3 times the text size, for example 40 px text gives 52 px; without a view 40
        // px is assumed.
        int size = (int) ((tv != null ? tv.getTextSize() : 40) * 13 / 10);
        int i = 0;
        while (i < source.length()) {
            int resId = -1;
            int end = i;
            if (source.charAt(i) == '[') {
                int close = source.indexOf(']', i);
                // indexOf gives -1 when no ']' follows, so an unclosed '[' is tried as emoji.
                if (close > i) {
                    resId = EmotionUtils.getImgByName(source.substring(i, close + 1));
                    end = close + 1;
                }
            }
            // An unknown bracket name also falls through to emoji matching at the same position.
            if (resId == -1) {
                // Emoji keys are matched longest first at each position.
                for (Integer len : EMOJI_KEY_LENGTHS.descendingSet()) {
                    if (i + len <= source.length()) {
                        resId = EmotionUtils.getImageByNameTwo(source.substring(i, i + len));
                        if (resId != -1) {
                            end = i + len;
                            break;
                        }
                    }
                }
            }
            Drawable drawable = resId == -1 ? null : ContextCompat.getDrawable(context, resId);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A match is skipped whole; otherwise one char is passed, so unmatched text stays
                // plain.
                i = end;
            } else {
                i++;
            }
        }
        return spannable;
    }
}

/*
 * Turns bracketed emoticon tokens in chat text into inline images. A static initializer compiles
 * each token constant into a literal regex and maps it to the drawable with the same suffix.
 * addSmiles runs every pattern over a Spannable and places an ImageSpan on each match, while
 * addSmallSmiles runs the same scan but only strips image spans. The getSmiled wrappers build a
 * new Spannable from text before scanning, and containsKey tests text against the same patterns.
 * The map is filled once at class load and only read afterwards, so no setup call is needed.
 */
package cn.quabevio.utils.extra;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import cn.quabevio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情帮助类
 */
public class SmileUtils {
    /**
     * Each constant is a token users type or pick. Its trailing number equals the suffix of the
     * drawable it is paired with in the static block below, so de_024 pairs with
     * R.drawable.de_024. Some texts appear under two numbers, for example de_005 and de_051.
     */
    public static final String de_000 = "[微笑]";//0
    public static final String de_001 = "[撇嘴]";//1
    public static final String de_002 = "[色]";//2
    public static final String de_003 = "[发呆]";//3
    public static final String de_004 = "[得意]";//4
    public static final String de_005 = "[哭]";//5
    public static final String de_006 = "[害羞]";//6
    public static final String de_007 = "[闭嘴]";//7
    public static final String de_008 = "[睡]";//8
    public static final String de_009 = "[大哭]";//9
    public static final String de_010 = "[尴尬]";//10
    public static final String de_011 = "[发怒]";//11
    public static final String de_012 = "[调皮]";//12
    public static final String de_013 = "[呲牙]";//13
    public static final String de_014 = "[惊讶]";//14
    public static final String de_015 = "[难过]";//15
    public static final String de_016 = "[害羞]";//16
    public static final String de_017 = "[吹口哨]";//17
    public static final String de_018 = "[感动]";//18
    public static final String de_019 = "[无所谓]";//19
    public static final String de_020 = "[送礼]";//20
    public static final String de_021 = "[哭笑]";//21
    public static final String de_022 = "[不忍]";//22
    public static final String de_023 = "[嘘]";//23
    public static final String de_024 = "[你真棒]";//24
    public static final String de_025 = "[帅]";//25
    public static final String de_026 = "[流鼻血]";//26
    public static final String de_027 = "[呆]";//27
    public static final String de_028 = "[抠鼻]";//28
    public static final String de_029 = "[耍酷]";//29
    public static final String de_030 = "[揉脸]";//30
    public static final String de_031 = "[汗]";//31
    public static final String de_032 = "[困]";//32
    public static final String de_033 = "[猪]";//33
    public static final String de_034 = "[你牛..]";//34
    public static final String de_035 = "[疑问]";//35
    public static final String de_036 = "[木]";//36
    public static final String de_037 = "[小样儿]";//37
    public static final String de_038 = "[瞌睡]";//38
    public static final String de_039 = "[小难过]";//39
    public static final String de_040 = "[小忧伤]";//40
    public static final String de_041 = "[不是吧]";//41
    public static final String de_042 = "[哼..]";//42
    public static final String de_043 = "[哎]";//43
    public static final String de_044 = "[喷鼻血]";//44
    public static final String de_045 = "[糗了]";//45
    public static final String de_046 = "[睡着]";//46
    public static final String de_047 = "[倒睡]";//47
    public static final String de_048 = "[难过]";//48
    public static final String de_049 = "[啜泣]";//49
    public static final String de_050 = "[流泪]";//50
    public static final String de_051 = "[哭]";//51
    public static final String de_052 = "[大哭]";//52
    public static final String de_053 = "[低落]";//53
    public static final String de_054 = "[欲哭]";//54
    public static final String de_055 = "[囧]";//55
    public static final String de_056 = "[砸]";//56
    public static final String de_057 = "[无语]";//57
    public static final String de_058 = "[委屈]";//58
    public static final String de_059 = "[额..]";//59
    public static final String de_060 = "[拜拜]";//60
    public static final String de_061 = "[生气]";//61
    public static final String de_062 = "[瞪]";//62
    public static final String de_063 = "[不爽]";//63
    public static final String de_064 = "[恶心]";//64
    public static final String de_065 = "[震惊]";//65
    public static final String de_066 = "[头晕]";//66
    public static final String de_067 = "[喷水]";//67
    public static final String de_068 = "[惊愕]";//68
    public static final String de_069 = "[打你]";//69
    public static final String de_070 = "[愤怒]";//70
    public static final String de_071 = "[呵斥]";//71
    public static final String de_072 = "[批评]";//72
    public static final String de_073 = "[石化]";//73
    public static final String de_074 = "[竖中指]";//74
    public static final String de_075 = "[鄙视]";//75
    public static final String de_076 = "[衰]";//76
    public static final String de_077 = "[ok]";//77
    public static final String de_078 = "[v字手]";//78
    public static final String de_079 = "[赞]";//79
    public static final String de_080 = "[吻]";//80
    public static final String de_081 = "[心]";//81
    public static final String de_082 = "[心碎]";//82
    public static final String de_083 = "[车]";//83
    public static final String de_084 = "[房]";//84
    public static final String de_085 = "[红包]";//85
    public static final String de_086 = "[换]";//86
    public static final String de_087 = "[月]";//87
    public static final String de_088 = "[蛋糕]";//88
    public static final String de_089 = "[对]";//89
    public static final String de_090 = "[错]";//90
    public static final String de_091 = "[钱]";//91
    public static final String de_092 = "[花]";//92
    public static final String de_093 = "[飞机]";//93
    public static final String de_094 = "[萌]";//94
    public static final String de_095 = "[禁]";//95
    public static final String de_096 = "[屎]";//96
    public static final String de_097 = "[碰杯]";//97
    public static final String de_098 = "[咖啡]";//98
    public static final String de_099 = "[蜡烛]";//99

    /**
     * Shared factory the getSmiled methods use to wrap any CharSequence in a mutable Spannable
     * that spans can be set on.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Maps each token pattern to a drawable id. Pattern does not override equals, so each compiled
     * pattern is its own key, and the 100 calls below give 100 entries even where token text
     * repeats. HashMap order is not insertion order, so the scans below visit tokens in no fixed
     * sequence.
     */
    private static final Map<Pattern, Integer> emoticons = new HashMap<>();

    static {
        // Filling order does not matter for lookups, because every scan walks the whole map.
        addPattern(emoticons, de_000, R.drawable.de_000);
        addPattern(emoticons, de_001, R.drawable.de_001);
        addPattern(emoticons, de_002, R.drawable.de_002);
        addPattern(emoticons, de_003, R.drawable.de_003);
        addPattern(emoticons, de_004, R.drawable.de_004);
        addPattern(emoticons, de_005, R.drawable.de_005);
        addPattern(emoticons, de_006, R.drawable.de_006);
        addPattern(emoticons, de_007, R.drawable.de_007);
        addPattern(emoticons, de_008, R.drawable.de_008);
        addPattern(emoticons, de_009, R.drawable.de_009);
        addPattern(emoticons, de_010, R.drawable.de_010);
        addPattern(emoticons, de_011, R.drawable.de_011);
        addPattern(emoticons, de_012, R.drawable.de_012);
        addPattern(emoticons, de_013, R.drawable.de_013);
        addPattern(emoticons, de_014, R.drawable.de_014);
        addPattern(emoticons, de_015, R.drawable.de_015);
        addPattern(emoticons, de_016, R.drawable.de_016);
        addPattern(emoticons, de_017, R.drawable.de_017);
        addPattern(emoticons, de_018, R.drawable.de_018);
        addPattern(emoticons, de_019, R.drawable.de_019);
        addPattern(emoticons, de_020, R.drawable.de_020);
        addPattern(emoticons, de_021, R.drawable.de_021);
        addPattern(emoticons, de_022, R.drawable.de_022);
        addPattern(emoticons, de_023, R.drawable.de_023);
        addPattern(emoticons, de_024, R.drawable.de_024);
        addPattern(emoticons, de_025, R.drawable.de_025);
        addPattern(emoticons, de_026, R.drawable.de_026);
        addPattern(emoticons, de_027, R.drawable.de_027);
        addPattern(emoticons, de_028, R.drawable.de_028);
        addPattern(emoticons, de_029, R.drawable.de_029);
        addPattern(emoticons, de_030, R.drawable.de_030);
        addPattern(emoticons, de_031, R.drawable.de_031);
        addPattern(emoticons, de_032, R.drawable.de_032);
        addPattern(emoticons, de_033, R.drawable.de_033);
        addPattern(emoticons, de_034, R.drawable.de_034);
        addPattern(emoticons, de_035, R.drawable.de_035);
        addPattern(emoticons, de_036, R.drawable.de_036);
        addPattern(emoticons, de_037, R.drawable.de_037);
        addPattern(emoticons, de_038, R.drawable.de_038);
        addPattern(emoticons, de_039, R.drawable.de_039);
        addPattern(emoticons, de_040, R.drawable.de_040);
        addPattern(emoticons, de_041, R.drawable.de_041);
        addPattern(emoticons, de_042, R.drawable.de_042);
        addPattern(emoticons, de_043, R.drawable.de_043);
        addPattern(emoticons, de_044, R.drawable.de_044);
        addPattern(emoticons, de_045, R.drawable.de_045);
        addPattern(emoticons, de_046, R.drawable.de_046);
        addPattern(emoticons, de_047, R.drawable.de_047);
        addPattern(emoticons, de_048, R.drawable.de_048);
        addPattern(emoticons, de_049, R.drawable.de_049);
        addPattern(emoticons, de_050, R.drawable.de_050);
        addPattern(emoticons, de_051, R.drawable.de_051);
        addPattern(emoticons, de_052, R.drawable.de_052);
        addPattern(emoticons, de_053, R.drawable.de_053);
        addPattern(emoticons, de_054, R.drawable.de_054);
        addPattern(emoticons, de_055, R.drawable.de_055);
        addPattern(emoticons, de_056, R.drawable.de_056);
        addPattern(emoticons, de_057, R.drawable.de_057);
        addPattern(emoticons, de_058, R.drawable.de_058);
        addPattern(emoticons, de_059, R.drawable.de_059);
        addPattern(emoticons, de_060, R.drawable.de_060);
        addPattern(emoticons, de_061, R.drawable.de_061);
        addPattern(emoticons, de_062, R.drawable.de_062);
        addPattern(emoticons, de_063, R.drawable.de_063);
        addPattern(emoticons, de_064, R.drawable.de_064);
        addPattern(emoticons, de_065, R.drawable.de_065);
        addPattern(emoticons, de_066, R.drawable.de_066);
        addPattern(emoticons, de_067, R.drawable.de_067);
        addPattern(emoticons, de_068, R.drawable.de_068);
        addPattern(emoticons, de_069, R.drawable.de_069);
        addPattern(emoticons, de_070, R.drawable.de_070);
        addPattern(emoticons, de_071, R.drawable.de_071);
        addPattern(emoticons, de_072, R.drawable.de_072);
        addPattern(emoticons, de_073, R.drawable.de_073);
        addPattern(emoticons, de_074, R.drawable.de_074);
        addPattern(emoticons, de_075, R.drawable.de_075);
        addPattern(emoticons, de_076, R.drawable.de_076);
        addPattern(emoticons, de_077, R.drawable.de_077);
        addPattern(emoticons, de_078, R.drawable.de_078);
        addPattern(emoticons, de_079, R.drawable.de_079);
        addPattern(emoticons, de_080, R.drawable.de_080);
        addPattern(emoticons, de_081, R.drawable.de_081);
        addPattern(emoticons, de_082, R.drawable.de_082);
        addPattern(emoticons, de_083, R.drawable.de_083);
        addPattern(emoticons, de_084, R.drawable.de_084);
        addPattern(emoticons, de_085, R.drawable.de_085);
        addPattern(emoticons, de_086, R.drawable.de_086);
        addPattern(emoticons, de_087, R.drawable.de_087);
        addPattern(emoticons, de_088, R.drawable.de_088);
        addPattern(emoticons, de_089, R.drawable.de_089);
        addPattern(emoticons, de_090, R.drawable.de_090);
        addPattern(emoticons, de_091, R.drawable.de_091);
        addPattern(emoticons, de_092, R.drawable.de_092);
        addPattern(emoticons, de_093, R.drawable.de_093);
        addPattern(emoticons, de_094, R.drawable.de_094);
        addPattern(emoticons, de_095, R.drawable.de_095);
        addPattern(emoticons, de_096, R.drawable.de_096);
        addPattern(emoticons, de_097, R.drawable.de_097);
        addPattern(emoticons, de_098, R.drawable.de_098);
        addPattern(emoticons, de_099, R.drawable.de_099);

    }

    private static void addPattern(Map<Pattern, Integer> map, String smile,
                                   int resource) {
        // Pattern.quote makes the brackets and dots literal. Unquoted, "[哭]" would be a character
        // class matching a lone 哭 anywhere, and "[你牛..]" would be a class of those characters plus
        // the dot.
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * replace existing spannable with smiles
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        // Becomes true as soon as one match receives an image, including a match whose old image
        // is only being replaced.
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            // Worked case: in "a[微笑]b" the token spans 1..5, since each of these characters is one
            // UTF-16 unit. The image is set over 1..5, and "b" at 5 stays text.
            while (matcher.find()) {
                boolean set = true;
                // Image spans over the match decide what happens to it. One lying wholly inside
                // the match is removed, so a repeat call replaces images rather than stacking
                // them. One reaching past either edge belongs to a wider image, so the match is
                // left as text.
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        // Spans already removed earlier in this loop stay removed even when a
                        // later span aborts the match.
                        set = false;
                        break;
                    }
                }
                // For repeated token texts, both patterns match the same range. The one visited
                // second sees the first one's span as wholly inside, removes it and sets its own,
                // so the drawable shown depends on map iteration order.
                if (set) {
                    hasChanges = true;
                    // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
                    spannable.setSpan(new ImageSpan(context, entry.getValue(), ImageSpan.ALIGN_BOTTOM),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // True when at least one match received an image during this call.
        return hasChanges;
    }

    /**
     * remove existing image spans over smiles without setting new ones
     */
    public static boolean addSmallSmiles(Context context, Spannable spannable) {
        // Same scan as addSmiles without setSpan: image spans wholly inside a token are stripped,
        // and those reaching past it are kept along with the token text. The result is true
        // whenever some match had no blocking span, so a plain "[赞]" with no spans returns true
        // although nothing changed.
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    hasChanges = true;
                }
            }
        }
        return hasChanges;
    }


    /**
     * Builds a new Spannable from text and lays images over its tokens. The boolean from addSmiles
     * is dropped, so text without tokens comes back unadorned.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable);
        return spannable;
    }

    /**
     * Same wrapping as getSmiledText, but tokens are left as text and image spans lying inside
     * them are removed.
     */
    public static Spannable getSmallSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmallSmiles(context, spannable);
        return spannable;
    }

    /**
     * Only wraps the text; context is not read and no token is touched.
     */
    public static Spannable getSmiledNoImageText(Context context, CharSequence text) {
        return spannableFactory.newSpannable(text);
    }

    /**
     * Reports whether key contains any token anywhere, not whether it equals one. "hi[赞]" gives
     * true, while "赞" without brackets and the empty string give false. The loop stops at the
     * first pattern that finds a match.
     */
    public static boolean containsKey(String key) {
        boolean found = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(key);
            if (matcher.find()) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Builds sum drawable names de_000, de_001, ...; a sum of 0 or below gives an empty list.
     */
    public static List<String> getDefaultExpressionRes(int sum) {
        // A sum of 3 gives de_000, de_001 and de_002. %03d pads to three digits but does not cut,
        // so index 100 gives de_100. Locale.US keeps the digits ASCII whatever the device locale,
        // so they match the resource names.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < sum; i++) {
            list.add(String.format(java.util.Locale.US, "de_%03d", i));
        }
        return list;
    }

}

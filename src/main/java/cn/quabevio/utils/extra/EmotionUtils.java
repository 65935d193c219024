/*
 * Maps text tokens used for emoticons to Android drawable resource ids, and keeps an ordered list
 * of one token set. Two lookup tables are built once in the static initializer. The classic table
 * is keyed by bracketed tokens such as "[微笑]", and the default table is keyed by Unicode escape
 * strings. The same default-table keys are also appended in a fixed order to a list, so code can
 * walk them by index and then resolve each one to an image. getImgByName and getImageByNameTwo
 * turn a token into a resource id, returning -1 for unknown tokens. getEmojiMap hands out the
 * classic table itself.
 */
package cn.quabevio.utils.extra;

import androidx.collection.ArrayMap;

import cn.quabevio.R;

import java.util.ArrayList;

/**
 * Static-only holder: every member is static and nothing reads instance state, so callers use the
 * class directly. All state is built during class initialization, which the JVM runs once before
 * the first static method call or field read other than a compile-time constant. That means the
 * tables are filled before getImgByName, getImageByNameTwo or getEmojiMap can touch them.
 */
public class EmotionUtils {

    /**
     * Bracketed-token table keyed by the de_000 to de_099 constants, each paired with the drawable
     * of the same number. It is declared before the static block, and Java runs static
     * initializers in textual order. That ordering is what lets the block's put calls find a map
     * rather than null. The field is public and non-final, so other code may add entries or
     * reassign it, and getImgByName and getEmojiMap then see the change. ArrayMap keeps entries
     * ordered by key hash, not by insertion, so iterating it does not give de_000 first.
     */
    public static ArrayMap<String, Integer> EMOTION_CLASSIC_MAP = new ArrayMap<>();
    /**
     * Ordered list of the default-table tokens. The static block appends de_100 through de_279 in
     * ascending order, so index i holds de_(100 + i): index 0 is de_100 and index 179 is de_279,
     * for 180 entries. Because the default map is keyed by the same constants, looking up any
     * element of this list in EMOTION_DEFAULT_MAP finds an id, as long as neither collection has
     * been changed since initialization. Code that needs a stable display order should iterate
     * this list, not the map.
     */
    public static ArrayList<String> EMOTION_NAME = new ArrayList<>();
    /**
     * Table keyed by the escape-string constants de_100 to de_279, each mapped to an
     * emoji_-prefixed drawable. Like the classic map, it must be declared above the static block
     * so it already exists when the puts run. Its keys are matched by exact String equality in
     * getImageByNameTwo. A token that looks the same on screen but uses a different code-unit
     * sequence will not match. It is public and mutable, and nothing in this class copies it
     * before exposing it.
     */
    public static ArrayMap<String, Integer> EMOTION_DEFAULT_MAP = new ArrayMap<>();
    /**
     * de_000 to de_099 are compile-time constants: static final Strings set from literals. Java
     * inlines such values into any class that reads them at compile time, so editing one of these
     * strings means recompiling the callers too, or they keep the old text. Each token includes
     * its square brackets. Text parsed elsewhere must keep the brackets to match, because lookup
     * is an exact String comparison with no trimming.
     */
    public static final String de_000 = "[微笑]";
    public static final String de_001 = "[撇嘴]";
    public static final String de_002 = "[色]";
    public static final String de_003 = "[发呆]";
    public static final String de_004 = "[得意]";
    public static final String de_005 = "[哭]";
    public static final String de_006 = "[害羞]";
    public static final String de_007 = "[闭嘴]";
    public static final String de_008 = "[睡]";
    public static final String de_009 = "[大哭]";
    public static final String de_010 = "[尴尬]";
    public static final String de_011 = "[发怒]";
    public static final String de_012 = "[调皮]";
    public static final String de_013 = "[呲牙]";
    public static final String de_014 = "[惊讶]";
    public static final String de_015 = "[难过]";
    public static final String de_016 = "[酷]";
    public static final String de_017 = "[冷汗]";
    public static final String de_018 = "[抓狂]";
    public static final String de_019 = "[吐]";
    public static final String de_020 = "[偷笑]";
    public static final String de_021 = "[可爱]";
    public static final String de_022 = "[白眼]";
    public static final String de_023 = "[傲慢]";
    public static final String de_024 = "[饿]";
    public static final String de_025 = "[困]";
    public static final String de_026 = "[震惊]";
    public static final String de_027 = "[汗]";
    public static final String de_028 = "[憨笑]";
    public static final String de_029 = "[悠闲]";
    public static final String de_030 = "[奋斗]";
    public static final String de_031 = "[咒骂]";
    public static final String de_032 = "[疑问]";
    public static final String de_033 = "[嘘]";
    public static final String de_034 = "[晕]";
    public static final String de_035 = "[折磨]";
    public static final String de_036 = "[衰]";
    public static final String de_037 = "[骷髅]";
    public static final String de_038 = "[敲打]";
    public static final String de_039 = "[再见]";
    public static final String de_040 = "[擦汗]";
    public static final String de_041 = "[抠鼻]";
    public static final String de_042 = "[鼓掌]";
    public static final String de_043 = "[糗]";
    public static final String de_044 = "[坏笑]";
    public static final String de_045 = "[左哼哼]";
    public static final String de_046 = "[右哼哼]";
    public static final String de_047 = "[打呵欠]";
    public static final String de_048 = "[鄙视]";
    public static final String de_049 = "[委屈]";
    public static final String de_050 = "[难过]";
    public static final String de_051 = "[阴险]";
    public static final String de_052 = "[亲亲]";
    public static final String de_053 = "[吓]";
    public static final String de_054 = "[可怜]";
    public static final String de_055 = "[刀]";
    public static final String de_056 = "[西瓜]";
    public static final String de_057 = "[啤酒]";
    public static final String de_058 = "[篮球]";
    public static final String de_059 = "[乒乓球]";
    public static final String de_060 = "[咖啡]";
    public static final String de_061 = "[饭]";
    public static final String de_062 = "[猪]";
    public static final String de_063 = "[玫瑰]";
    public static final String de_064 = "[凋谢]";
    public static final String de_065 = "[示爱]";
    public static final String de_066 = "[爱心]";
    public static final String de_067 = "[心碎]";
    public static final String de_068 = "[蛋糕]";
    public static final String de_069 = "[闪电]";
    public static final String de_070 = "[炸弹]";
    public static final String de_071 = "[匕首]";
    public static final String de_072 = "[足球]";
    public static final String de_073 = "[瓢虫]";
    public static final String de_074 = "[便便]";
    public static final String de_075 = "[晚安]";
    public static final String de_076 = "[太阳]";
    public static final String de_077 = "[礼物]";
    public static final String de_078 = "[抱抱]";
    public static final String de_079 = "[强]";
    public static final String de_080 = "[弱]";
    public static final String de_081 = "[握手]";
    public static final String de_082 = "[胜利]";
    public static final String de_083 = "[抱拳]";
    public static final String de_084 = "[勾引]";
    public static final String de_085 = "[拳头]";
    public static final String de_086 = "[差劲]";
    public static final String de_087 = "[爱你]";
    public static final String de_088 = "[不]";
    public static final String de_089 = "[好的]";
    public static final String de_090 = "[爱情]";
    public static final String de_091 = "[飞吻]";
    public static final String de_092 = "[摇摆]";
    public static final String de_093 = "[寒]";
    public static final String de_094 = "[怄火]";
    public static final String de_095 = "[旋转]";
    public static final String de_096 = "[服]";
    public static final String de_097 = "[回头]";
    public static final String de_098 = "[跳跃]";
    /**
     * Last of the bracketed tokens. Its number, 099, matches the drawable it is paired with in the
     * static block (R.drawable.de_099). A new classic token needs a constant here and a matching
     * put below. There is no list for this set, so nothing else has to change to keep them in
     * step.
     */
    public static final String de_099 = "[挥手]";

    /**
     * Unlike its neighbours, this constant is private, so other classes cannot name it. Outside
     * code can still reach its value as EMOTION_NAME.get(0) or through the default map's keys.
     * Being private, it is not inlined into other classes, while the public constants below are.
     */
    private static final String de_100 = "\uD83D\uDE04";
    /**
     * de_101 to de_279 are public compile-time constants whose values are written as Unicode
     * escapes. Many use two escapes, a surrogate pair, so their String.length() is 2. Others, such
     * as de_104 and de_180, use one escape and have length 1. Code that slices text around these
     * tokens must use the full string length, not assume one char per token.
     */
    public static final String de_101 = "\uD83D\uDE03";
    public static final String de_102 = "\uD83D\uDE00";
    public static final String de_103 = "\uD83D\uDE0A";
    /**
     * Single-escape value: de_104.length() is 1, against 2 for de_103 above. Text scanning must
     * not assume every token in this set is the same width.
     */
    public static final String de_104 = "\u263A";
    public static final String de_105 = "\uD83D\uDE09";
    public static final String de_106 = "\uD83D\uDE0D";
    public static final String de_107 = "\uD83D\uDE18";
    public static final String de_108 = "\uD83D\uDE1A";
    public static final String de_109 = "\uD83D\uDE17";
    public static final String de_110 = "\uD83D\uDE19";
    public static final String de_111 = "\uD83D\uDE1C";
    public static final String de_112 = "\uD83D\uDE1D";
    public static final String de_113 = "\uD83D\uDE1B";
    public static final String de_114 = "\uD83D\uDE33";
    public static final String de_115 = "\uD83D\uDE01";
    public static final String de_116 = "\uD83D\uDE14";
    public static final String de_117 = "\uD83D\uDE0C";
    public static final String de_118 = "\uD83D\uDE12";
    public static final String de_119 = "\uD83D\uDE1E";
    public static final String de_120 = "\uD83D\uDE23";
    public static final String de_121 = "\uD83D\uDE22";
    public static final String de_122 = "\uD83D\uDE02";
    public static final String de_123 = "\uD83D\uDE2D";
    public static final String de_124 = "\uD83D\uDE2A";
    public static final String de_125 = "\uD83D\uDE25";
    public static final String de_126 = "\uD83D\uDE30";
    public static final String de_127 = "\uD83D\uDE05";
    public static final String de_128 = "\uD83D\uDE13";
    public static final String de_129 = "\uD83D\uDE29";
    public static final String de_130 = "\uD83D\uDE2B";
    public static final String de_131 = "\uD83D\uDE28";
    public static final String de_132 = "\uD83D\uDE31";
    public static final String de_133 = "\uD83D\uDE20";
    public static final String de_134 = "\uD83D\uDE21";
    public static final String de_135 = "\uD83D\uDE24";
    public static final String de_136 = "\uD83D\uDE16";
    public static final String de_137 = "\uD83D\uDE06";
    public static final String de_138 = "\uD83D\uDE0B";
    public static final String de_139 = "\uD83D\uDE37";
    public static final String de_140 = "\uD83D\uDE0E";
    public static final String de_141 = "\uD83D\uDE34";
    public static final String de_142 = "\uD83D\uDE35";
    public static final String de_143 = "\uD83D\uDE32";
    public static final String de_144 = "\uD83D\uDE1F";
    public static final String de_145 = "\uD83D\uDE26";
    public static final String de_146 = "\uD83D\uDE27";
    public static final String de_147 = "\uD83D\uDE08";
    public static final String de_148 = "\uD83D\uDC7F";
    public static final String de_149 = "\uD83D\uDE2E";
    public static final String de_150 = "\uD83D\uDE2C";
    public static final String de_151 = "\uD83D\uDE10";
    public static final String de_152 = "\uD83D\uDE15";
    public static final String de_153 = "\uD83D\uDE2F";
    public static final String de_154 = "\uD83D\uDE36";
    public static final String de_155 = "\uD83D\uDE07";
    public static final String de_156 = "\uD83D\uDE0F";
    public static final String de_157 = "\uD83D\uDE11";
    public static final String de_158 = "\uD83D\uDE3A";
    public static final String de_159 = "\uD83D\uDE38";
    public static final String de_160 = "\uD83D\uDE3B";
    public static final String de_161 = "\uD83D\uDE3D";
    public static final String de_162 = "\uD83D\uDE3C";
    public static final String de_163 = "\uD83D\uDE40";
    public static final String de_164 = "\uD83D\uDE3F";
    public static final String de_165 = "\uD83D\uDE39";
    public static final String de_166 = "\uD83D\uDE3E";
    public static final String de_167 = "\uD83D\uDE48";
    public static final String de_168 = "\uD83D\uDE49";
    public static final String de_169 = "\uD83D\uDE4A";
    public static final String de_170 = "\uD83D\uDC80";
    public static final String de_171 = "\uD83D\uDCA9";
    public static final String de_172 = "\uD83D\uDD25";
    public static final String de_173 = "\uD83D\uDCA5";
    public static final String de_174 = "\uD83D\uDCA4";
    public static final String de_175 = "\uD83D\uDCA8";
    public static final String de_176 = "\uD83D\uDC4D";
    public static final String de_177 = "\uD83D\uDC4E";
    public static final String de_178 = "\uD83D\uDC4C";
    public static final String de_179 = "\uD83D\uDC4A";
    /**
     * de_180, de_181 and de_183 are single-char values in the middle of two-char neighbours. So
     * the length of a token cannot be inferred from its position in EMOTION_NAME.
     */
    public static final String de_180 = "\u270A";
    public static final String de_181 = "\u270C";
    public static final String de_182 = "\uD83D\uDC4B";
    public static final String de_183 = "\u270B";
    public static final String de_184 = "\uD83D\uDC50";
    public static final String de_185 = "\uD83D\uDC46";
    public static final String de_186 = "\uD83D\uDC47";
    public static final String de_187 = "\uD83D\uDC49";
    public static final String de_188 = "\uD83D\uDC48";
    public static final String de_189 = "\uD83D\uDE4C";
    public static final String de_190 = "\uD83D\uDE4F";
    public static final String de_191 = "\u261D";
    public static final String de_192 = "\uD83D\uDC4F";
    public static final String de_193 = "\uD83D\uDCAA";
    public static final String de_194 = "\uD83D\uDC84";
    public static final String de_195 = "\u2764";
    public static final String de_196 = "\uD83D\uDC98";
    public static final String de_197 = "\uD83D\uDC8C";
    public static final String de_198 = "\uD83D\uDC8B";
    public static final String de_199 = "\uD83D\uDC8D";
    public static final String de_200 = "\uD83D\uDC36";
    public static final String de_201 = "\uD83D\uDC37";
    public static final String de_202 = "\uD83C\uDF1E";
    public static final String de_203 = "\uD83C\uDF1D";
    public static final String de_204 = "\uD83C\uDF1A";
    /**
     * de_205 to de_210 are all single-escape values, each one char long. They map to drawables
     * whose suffix has four hex digits, such as emoji_2600, instead of the five used by most
     * surrogate-pair entries.
     */
    public static final String de_205 = "\u2600";
    public static final String de_206 = "\u26C5";
    public static final String de_207 = "\u2601";
    public static final String de_208 = "\u26A1";
    public static final String de_209 = "\u2614";
    public static final String de_210 = "\u2744";
    public static final String de_211 = "\uD83C\uDF8D";
    public static final String de_212 = "\uD83D\uDC9D";
    public static final String de_213 = "\uD83C\uDF91";
    public static final String de_214 = "\uD83C\uDF83";
    public static final String de_215 = "\uD83D\uDC7B";
    public static final String de_216 = "\uD83C\uDF84";
    public static final String de_217 = "\uD83C\uDF81";
    public static final String de_218 = "\uD83C\uDF8B";
    public static final String de_219 = "\uD83C\uDF89";
    public static final String de_220 = "\uD83C\uDF8A";
    public static final String de_221 = "\u2615";
    public static final String de_222 = "\uD83C\uDF75";
    public static final String de_223 = "\uD83C\uDF76";
    public static final String de_224 = "\uD83C\uDF7C";
    public static final String de_225 = "\uD83C\uDF7A";
    public static final String de_226 = "\uD83C\uDF7B";
    public static final String de_227 = "\uD83C\uDF78";
    public static final String de_228 = "\uD83C\uDF79";
    public static final String de_229 = "\uD83C\uDF77";
    public static final String de_230 = "\uD83C\uDF74";
    public static final String de_231 = "\uD83C\uDF55";
    public static final String de_232 = "\uD83C\uDF54";
    public static final String de_233 = "\uD83C\uDF5F";
    public static final String de_234 = "\uD83C\uDF57";
    public static final String de_235 = "\uD83C\uDF56";
    public static final String de_236 = "\uD83C\uDF5D";
    public static final String de_237 = "\uD83C\uDF5B";
    public static final String de_238 = "\uD83C\uDF64";
    public static final String de_239 = "\uD83C\uDF71";
    public static final String de_240 = "\uD83C\uDF63";
    public static final String de_241 = "\uD83C\uDF65";
    public static final String de_242 = "\uD83C\uDF59";
    public static final String de_243 = "\uD83C\uDF58";
    public static final String de_244 = "\uD83C\uDF5A";
    public static final String de_245 = "\uD83C\uDF5C";
    public static final String de_246 = "\uD83C\uDF72";
    public static final String de_247 = "\uD83C\uDF62";
    public static final String de_248 = "\uD83C\uDF61";
    public static final String de_249 = "\uD83C\uDF73";
    public static final String de_250 = "\uD83C\uDF5E";
    public static final String de_251 = "\uD83C\uDF69";
    public static final String de_252 = "\uD83C\uDF6E";
    public static final String de_253 = "\uD83C\uDF66";
    public static final String de_254 = "\uD83C\uDF68";
    public static final String de_255 = "\uD83C\uDF67";
    public static final String de_256 = "\uD83C\uDF82";
    public static final String de_257 = "\uD83C\uDF70";
    public static final String de_258 = "\uD83C\uDF6A";
    public static final String de_259 = "\uD83C\uDF6B";
    public static final String de_260 = "\uD83C\uDF6C";
    public static final String de_261 = "\uD83C\uDF6D";
    public static final String de_262 = "\uD83C\uDF6F";
    public static final String de_263 = "\uD83C\uDF4E";
    public static final String de_264 = "\uD83C\uDF4F";
    public static final String de_265 = "\uD83C\uDF4A";
    public static final String de_266 = "\uD83C\uDF4B";
    public static final String de_267 = "\uD83C\uDF52";
    public static final String de_268 = "\uD83C\uDF47";
    public static final String de_269 = "\uD83C\uDF49";
    public static final String de_270 = "\uD83C\uDF53";
    public static final String de_271 = "\uD83C\uDF51";
    public static final String de_272 = "\uD83C\uDF48";
    public static final String de_273 = "\uD83C\uDF4C";
    public static final String de_274 = "\uD83C\uDF50";
    public static final String de_275 = "\uD83C\uDF4D";
    public static final String de_276 = "\uD83C\uDF60";
    public static final String de_277 = "\uD83C\uDF46";
    public static final String de_278 = "\uD83C\uDF45";
    /**
     * Last token in the default set. EMOTION_NAME places it at index 179, and the static block
     * maps it to R.drawable.emoji_1f33d.
     */
    public static final String de_279 = "\uD83C\uDF3D";

    static {

        //普通表情
        EMOTION_CLASSIC_MAP.put(de_000, R.drawable.de_000);
        // The classic puts pair each constant with the drawable of the same number: the put above
        // stores de_000 with R.drawable.de_000, and this one stores de_001 with R.drawable.de_001.
        // The resource ids come from the generated R class. Renaming or removing a drawable
        // therefore breaks compilation here rather than failing at lookup time. ArrayMap.put
        // replaces the value when a key already exists, so when two constants hold equal text, the
        // later put decides the stored id.
        EMOTION_CLASSIC_MAP.put(de_001, R.drawable.de_001);
        EMOTION_CLASSIC_MAP.put(de_002, R.drawable.de_002);
        EMOTION_CLASSIC_MAP.put(de_003, R.drawable.de_003);
        EMOTION_CLASSIC_MAP.put(de_004, R.drawable.de_004);
        EMOTION_CLASSIC_MAP.put(de_005, R.drawable.de_005);
        EMOTION_CLASSIC_MAP.put(de_006, R.drawable.de_006);
        EMOTION_CLASSIC_MAP.put(de_007, R.drawable.de_007);
        EMOTION_CLASSIC_MAP.put(de_008, R.drawable.de_008);
        EMOTION_CLASSIC_MAP.put(de_009, R.drawable.de_009);
        EMOTION_CLASSIC_MAP.put(de_010, R.drawable.de_010);
        EMOTION_CLASSIC_MAP.put(de_011, R.drawable.de_011);
        EMOTION_CLASSIC_MAP.put(de_012, R.drawable.de_012);
        EMOTION_CLASSIC_MAP.put(de_013, R.drawable.de_013);
        EMOTION_CLASSIC_MAP.put(de_014, R.drawable.de_014);
        EMOTION_CLASSIC_MAP.put(de_015, R.drawable.de_015);
        EMOTION_CLASSIC_MAP.put(de_016, R.drawable.de_016);
        EMOTION_CLASSIC_MAP.put(de_017, R.drawable.de_017);
        EMOTION_CLASSIC_MAP.put(de_018, R.drawable.de_018);
        EMOTION_CLASSIC_MAP.put(de_019, R.drawable.de_019);
        EMOTION_CLASSIC_MAP.put(de_020, R.drawable.de_020);
        EMOTION_CLASSIC_MAP.put(de_021, R.drawable.de_021);
        EMOTION_CLASSIC_MAP.put(de_022, R.drawable.de_022);
        EMOTION_CLASSIC_MAP.put(de_023, R.drawable.de_023);
        EMOTION_CLASSIC_MAP.put(de_024, R.drawable.de_024);
        EMOTION_CLASSIC_MAP.put(de_025, R.drawable.de_025);
        EMOTION_CLASSIC_MAP.put(de_026, R.drawable.de_026);
        EMOTION_CLASSIC_MAP.put(de_027, R.drawable.de_027);
        EMOTION_CLASSIC_MAP.put(de_028, R.drawable.de_028);
        EMOTION_CLASSIC_MAP.put(de_029, R.drawable.de_029);
        EMOTION_CLASSIC_MAP.put(de_030, R.drawable.de_030);
        EMOTION_CLASSIC_MAP.put(de_031, R.drawable.de_031);
        EMOTION_CLASSIC_MAP.put(de_032, R.drawable.de_032);
        EMOTION_CLASSIC_MAP.put(de_033, R.drawable.de_033);
        EMOTION_CLASSIC_MAP.put(de_034, R.drawable.de_034);
        EMOTION_CLASSIC_MAP.put(de_035, R.drawable.de_035);
        EMOTION_CLASSIC_MAP.put(de_036, R.drawable.de_036);
        EMOTION_CLASSIC_MAP.put(de_037, R.drawable.de_037);
        EMOTION_CLASSIC_MAP.put(de_038, R.drawable.de_038);
        EMOTION_CLASSIC_MAP.put(de_039, R.drawable.de_039);
        EMOTION_CLASSIC_MAP.put(de_040, R.drawable.de_040);
        EMOTION_CLASSIC_MAP.put(de_041, R.drawable.de_041);
        EMOTION_CLASSIC_MAP.put(de_042, R.drawable.de_042);
        EMOTION_CLASSIC_MAP.put(de_043, R.drawable.de_043);
        EMOTION_CLASSIC_MAP.put(de_044, R.drawable.de_044);
        EMOTION_CLASSIC_MAP.put(de_045, R.drawable.de_045);
        EMOTION_CLASSIC_MAP.put(de_046, R.drawable.de_046);
        EMOTION_CLASSIC_MAP.put(de_047, R.drawable.de_047);
        EMOTION_CLASSIC_MAP.put(de_048, R.drawable.de_048);
        EMOTION_CLASSIC_MAP.put(de_049, R.drawable.de_049);
        EMOTION_CLASSIC_MAP.put(de_050, R.drawable.de_050);
        EMOTION_CLASSIC_MAP.put(de_051, R.drawable.de_051);
        EMOTION_CLASSIC_MAP.put(de_052, R.drawable.de_052);
        EMOTION_CLASSIC_MAP.put(de_053, R.drawable.de_053);
        EMOTION_CLASSIC_MAP.put(de_054, R.drawable.de_054);
        EMOTION_CLASSIC_MAP.put(de_055, R.drawable.de_055);
        EMOTION_CLASSIC_MAP.put(de_056, R.drawable.de_056);
        EMOTION_CLASSIC_MAP.put(de_057, R.drawable.de_057);
        EMOTION_CLASSIC_MAP.put(de_058, R.drawable.de_058);
        EMOTION_CLASSIC_MAP.put(de_059, R.drawable.de_059);
        EMOTION_CLASSIC_MAP.put(de_060, R.drawable.de_060);
        EMOTION_CLASSIC_MAP.put(de_061, R.drawable.de_061);
        EMOTION_CLASSIC_MAP.put(de_062, R.drawable.de_062);
        EMOTION_CLASSIC_MAP.put(de_063, R.drawable.de_063);
        EMOTION_CLASSIC_MAP.put(de_064, R.drawable.de_064);
        EMOTION_CLASSIC_MAP.put(de_065, R.drawable.de_065);
        EMOTION_CLASSIC_MAP.put(de_066, R.drawable.de_066);
        EMOTION_CLASSIC_MAP.put(de_067, R.drawable.de_067);
        EMOTION_CLASSIC_MAP.put(de_068, R.drawable.de_068);
        EMOTION_CLASSIC_MAP.put(de_069, R.drawable.de_069);
        EMOTION_CLASSIC_MAP.put(de_070, R.drawable.de_070);
        EMOTION_CLASSIC_MAP.put(de_071, R.drawable.de_071);
        EMOTION_CLASSIC_MAP.put(de_072, R.drawable.de_072);
        EMOTION_CLASSIC_MAP.put(de_073, R.drawable.de_073);
        EMOTION_CLASSIC_MAP.put(de_074, R.drawable.de_074);
        EMOTION_CLASSIC_MAP.put(de_075, R.drawable.de_075);
        EMOTION_CLASSIC_MAP.put(de_076, R.drawable.de_076);
        EMOTION_CLASSIC_MAP.put(de_077, R.drawable.de_077);
        EMOTION_CLASSIC_MAP.put(de_078, R.drawable.de_078);
        EMOTION_CLASSIC_MAP.put(de_079, R.drawable.de_079);
        EMOTION_CLASSIC_MAP.put(de_080, R.drawable.de_080);
        EMOTION_CLASSIC_MAP.put(de_081, R.drawable.de_081);
        EMOTION_CLASSIC_MAP.put(de_082, R.drawable.de_082);
        EMOTION_CLASSIC_MAP.put(de_083, R.drawable.de_083);
        EMOTION_CLASSIC_MAP.put(de_084, R.drawable.de_084);
        EMOTION_CLASSIC_MAP.put(de_085, R.drawable.de_085);
        EMOTION_CLASSIC_MAP.put(de_086, R.drawable.de_086);
        EMOTION_CLASSIC_MAP.put(de_087, R.drawable.de_087);
        EMOTION_CLASSIC_MAP.put(de_088, R.drawable.de_088);
        EMOTION_CLASSIC_MAP.put(de_089, R.drawable.de_089);
        EMOTION_CLASSIC_MAP.put(de_090, R.drawable.de_090);
        EMOTION_CLASSIC_MAP.put(de_091, R.drawable.de_091);
        EMOTION_CLASSIC_MAP.put(de_092, R.drawable.de_092);
        EMOTION_CLASSIC_MAP.put(de_093, R.drawable.de_093);
        EMOTION_CLASSIC_MAP.put(de_094, R.drawable.de_094);
        EMOTION_CLASSIC_MAP.put(de_095, R.drawable.de_095);
        EMOTION_CLASSIC_MAP.put(de_096, R.drawable.de_096);
        EMOTION_CLASSIC_MAP.put(de_097, R.drawable.de_097);
        EMOTION_CLASSIC_MAP.put(de_098, R.drawable.de_098);
        // Last classic put. After this line every classic constant has been stored. No list is
        // built for this set, so callers that need the tokens must take them from the map's keys,
        // in ArrayMap's hash-based order.
        EMOTION_CLASSIC_MAP.put(de_099, R.drawable.de_099);

        //emoji表情
        EMOTION_DEFAULT_MAP.put(de_100, R.drawable.emoji_1f604);
        // The default puts do not follow the de_ numbering for drawable names. Each constant is
        // paired with an emoji_-prefixed resource whose suffix is written next to it. For example,
        // the put above stores de_100 with R.drawable.emoji_1f604, and this one stores de_101 with
        // R.drawable.emoji_1f603. Adding a token means adding both a put here and an add further
        // down. Otherwise EMOTION_NAME and this map fall out of step, and a listed token could
        // resolve to -1.
        EMOTION_DEFAULT_MAP.put(de_101, R.drawable.emoji_1f603);
        EMOTION_DEFAULT_MAP.put(de_102, R.drawable.emoji_1f600);
        EMOTION_DEFAULT_MAP.put(de_103, R.drawable.emoji_1f60a);
        // Single-char key de_104 maps to a drawable with a four-digit suffix, emoji_263a. The same
        // pattern holds for the other single-escape constants below, such as de_180 with
        // emoji_270a and de_205 with emoji_2600.
        EMOTION_DEFAULT_MAP.put(de_104, R.drawable.emoji_263a);
        EMOTION_DEFAULT_MAP.put(de_105, R.drawable.emoji_1f609);
        EMOTION_DEFAULT_MAP.put(de_106, R.drawable.emoji_1f60d);
        EMOTION_DEFAULT_MAP.put(de_107, R.drawable.emoji_1f618);
        EMOTION_DEFAULT_MAP.put(de_108, R.drawable.emoji_1f61a);
        EMOTION_DEFAULT_MAP.put(de_109, R.drawable.emoji_1f617);
        EMOTION_DEFAULT_MAP.put(de_110, R.drawable.emoji_1f619);
        EMOTION_DEFAULT_MAP.put(de_111, R.drawable.emoji_1f61c);
        EMOTION_DEFAULT_MAP.put(de_112, R.drawable.emoji_1f61d);
        EMOTION_DEFAULT_MAP.put(de_113, R.drawable.emoji_1f61b);
        EMOTION_DEFAULT_MAP.put(de_114, R.drawable.emoji_1f633);
        EMOTION_DEFAULT_MAP.put(de_115, R.drawable.emoji_1f601);
        EMOTION_DEFAULT_MAP.put(de_116, R.drawable.emoji_1f614);
        EMOTION_DEFAULT_MAP.put(de_117, R.drawable.emoji_1f60c);
        EMOTION_DEFAULT_MAP.put(de_118, R.drawable.emoji_1f612);
        EMOTION_DEFAULT_MAP.put(de_119, R.drawable.emoji_1f61e);
        EMOTION_DEFAULT_MAP.put(de_120, R.drawable.emoji_1f623);
        EMOTION_DEFAULT_MAP.put(de_121, R.drawable.emoji_1f622);
        EMOTION_DEFAULT_MAP.put(de_122, R.drawable.emoji_1f602);
        EMOTION_DEFAULT_MAP.put(de_123, R.drawable.emoji_1f62d);
        EMOTION_DEFAULT_MAP.put(de_124, R.drawable.emoji_1f62a);
        EMOTION_DEFAULT_MAP.put(de_125, R.drawable.emoji_1f625);
        EMOTION_DEFAULT_MAP.put(de_126, R.drawable.emoji_1f630);
        EMOTION_DEFAULT_MAP.put(de_127, R.drawable.emoji_1f605);
        EMOTION_DEFAULT_MAP.put(de_128, R.drawable.emoji_1f613);
        EMOTION_DEFAULT_MAP.put(de_129, R.drawable.emoji_1f629);
        EMOTION_DEFAULT_MAP.put(de_130, R.drawable.emoji_1f62b);
        EMOTION_DEFAULT_MAP.put(de_131, R.drawable.emoji_1f628);
        EMOTION_DEFAULT_MAP.put(de_132, R.drawable.emoji_1f631);
        EMOTION_DEFAULT_MAP.put(de_133, R.drawable.emoji_1f620);
        EMOTION_DEFAULT_MAP.put(de_134, R.drawable.emoji_1f621);
        EMOTION_DEFAULT_MAP.put(de_135, R.drawable.emoji_1f624);
        EMOTION_DEFAULT_MAP.put(de_136, R.drawable.emoji_1f616);
        EMOTION_DEFAULT_MAP.put(de_137, R.drawable.emoji_1f606);
        EMOTION_DEFAULT_MAP.put(de_138, R.drawable.emoji_1f60b);
        EMOTION_DEFAULT_MAP.put(de_139, R.drawable.emoji_1f637);
        EMOTION_DEFAULT_MAP.put(de_140, R.drawable.emoji_1f60e);
        EMOTION_DEFAULT_MAP.put(de_141, R.drawable.emoji_1f634);
        EMOTION_DEFAULT_MAP.put(de_142, R.drawable.emoji_1f635);
        EMOTION_DEFAULT_MAP.put(de_143, R.drawable.emoji_1f632);
        EMOTION_DEFAULT_MAP.put(de_144, R.drawable.emoji_1f61f);
        EMOTION_DEFAULT_MAP.put(de_145, R.drawable.emoji_1f626);
        EMOTION_DEFAULT_MAP.put(de_146, R.drawable.emoji_1f627);
        EMOTION_DEFAULT_MAP.put(de_147, R.drawable.emoji_1f608);
        EMOTION_DEFAULT_MAP.put(de_148, R.drawable.emoji_1f47f);
        EMOTION_DEFAULT_MAP.put(de_149, R.drawable.emoji_1f62e);
        EMOTION_DEFAULT_MAP.put(de_150, R.drawable.emoji_1f62c);
        EMOTION_DEFAULT_MAP.put(de_151, R.drawable.emoji_1f610);
        EMOTION_DEFAULT_MAP.put(de_152, R.drawable.emoji_1f615);
        EMOTION_DEFAULT_MAP.put(de_153, R.drawable.emoji_1f62f);
        EMOTION_DEFAULT_MAP.put(de_154, R.drawable.emoji_1f636);
        EMOTION_DEFAULT_MAP.put(de_155, R.drawable.emoji_1f607);
        EMOTION_DEFAULT_MAP.put(de_156, R.drawable.emoji_1f60f);
        EMOTION_DEFAULT_MAP.put(de_157, R.drawable.emoji_1f611);
        EMOTION_DEFAULT_MAP.put(de_158, R.drawable.emoji_1f63a);
        EMOTION_DEFAULT_MAP.put(de_159, R.drawable.emoji_1f638);
        EMOTION_DEFAULT_MAP.put(de_160, R.drawable.emoji_1f63b);
        EMOTION_DEFAULT_MAP.put(de_161, R.drawable.emoji_1f63d);
        EMOTION_DEFAULT_MAP.put(de_162, R.drawable.emoji_1f63c);
        EMOTION_DEFAULT_MAP.put(de_163, R.drawable.emoji_1f640);
        EMOTION_DEFAULT_MAP.put(de_164, R.drawable.emoji_1f63f);
        EMOTION_DEFAULT_MAP.put(de_165, R.drawable.emoji_1f639);
        EMOTION_DEFAULT_MAP.put(de_166, R.drawable.emoji_1f63e);
        EMOTION_DEFAULT_MAP.put(de_167, R.drawable.emoji_1f648);
        EMOTION_DEFAULT_MAP.put(de_168, R.drawable.emoji_1f649);
        EMOTION_DEFAULT_MAP.put(de_169, R.drawable.emoji_1f64a);
        EMOTION_DEFAULT_MAP.put(de_170, R.drawable.emoji_1f480);
        EMOTION_DEFAULT_MAP.put(de_171, R.drawable.emoji_1f4a9);
        EMOTION_DEFAULT_MAP.put(de_172, R.drawable.emoji_1f525);
        EMOTION_DEFAULT_MAP.put(de_173, R.drawable.emoji_1f4a5);
        EMOTION_DEFAULT_MAP.put(de_174, R.drawable.emoji_1f4a4);
        EMOTION_DEFAULT_MAP.put(de_175, R.drawable.emoji_1f4a8);
        EMOTION_DEFAULT_MAP.put(de_176, R.drawable.emoji_1f44d);
        EMOTION_DEFAULT_MAP.put(de_177, R.drawable.emoji_1f44e);
        EMOTION_DEFAULT_MAP.put(de_178, R.drawable.emoji_1f44c);
        EMOTION_DEFAULT_MAP.put(de_179, R.drawable.emoji_1f44a);
        EMOTION_DEFAULT_MAP.put(de_180, R.drawable.emoji_270a);
        EMOTION_DEFAULT_MAP.put(de_181, R.drawable.emoji_270c);
        EMOTION_DEFAULT_MAP.put(de_182, R.drawable.emoji_1f44b);
        EMOTION_DEFAULT_MAP.put(de_183, R.drawable.emoji_270b);
        EMOTION_DEFAULT_MAP.put(de_184, R.drawable.emoji_1f450);
        EMOTION_DEFAULT_MAP.put(de_185, R.drawable.emoji_1f446);
        EMOTION_DEFAULT_MAP.put(de_186, R.drawable.emoji_1f447);
        EMOTION_DEFAULT_MAP.put(de_187, R.drawable.emoji_1f449);
        EMOTION_DEFAULT_MAP.put(de_188, R.drawable.emoji_1f448);
        EMOTION_DEFAULT_MAP.put(de_189, R.drawable.emoji_1f64c);
        EMOTION_DEFAULT_MAP.put(de_190, R.drawable.emoji_1f64f);
        EMOTION_DEFAULT_MAP.put(de_191, R.drawable.emoji_261d);
        EMOTION_DEFAULT_MAP.put(de_192, R.drawable.emoji_1f44f);
        EMOTION_DEFAULT_MAP.put(de_193, R.drawable.emoji_1f4aa);
        EMOTION_DEFAULT_MAP.put(de_194, R.drawable.emoji_1f484);
        EMOTION_DEFAULT_MAP.put(de_195, R.drawable.emoji_2764);
        EMOTION_DEFAULT_MAP.put(de_196, R.drawable.emoji_1f498);
        EMOTION_DEFAULT_MAP.put(de_197, R.drawable.emoji_1f48c);
        EMOTION_DEFAULT_MAP.put(de_198, R.drawable.emoji_1f48b);
        EMOTION_DEFAULT_MAP.put(de_199, R.drawable.emoji_1f48d);
        EMOTION_DEFAULT_MAP.put(de_200, R.drawable.emoji_1f436);
        EMOTION_DEFAULT_MAP.put(de_201, R.drawable.emoji_1f437);
        EMOTION_DEFAULT_MAP.put(de_202, R.drawable.emoji_1f31e);
        EMOTION_DEFAULT_MAP.put(de_203, R.drawable.emoji_1f31d);
        EMOTION_DEFAULT_MAP.put(de_204, R.drawable.emoji_1f31a);
        EMOTION_DEFAULT_MAP.put(de_205, R.drawable.emoji_2600);
        EMOTION_DEFAULT_MAP.put(de_206, R.drawable.emoji_26c5);
        EMOTION_DEFAULT_MAP.put(de_207, R.drawable.emoji_2601);
        EMOTION_DEFAULT_MAP.put(de_208, R.drawable.emoji_26a1);
        EMOTION_DEFAULT_MAP.put(de_209, R.drawable.emoji_2614);
        EMOTION_DEFAULT_MAP.put(de_210, R.drawable.emoji_2744);
        EMOTION_DEFAULT_MAP.put(de_211, R.drawable.emoji_1f38d);
        EMOTION_DEFAULT_MAP.put(de_212, R.drawable.emoji_1f49d);
        EMOTION_DEFAULT_MAP.put(de_213, R.drawable.emoji_1f391);
        EMOTION_DEFAULT_MAP.put(de_214, R.drawable.emoji_1f383);
        EMOTION_DEFAULT_MAP.put(de_215, R.drawable.emoji_1f47b);
        EMOTION_DEFAULT_MAP.put(de_216, R.drawable.emoji_1f384);
        EMOTION_DEFAULT_MAP.put(de_217, R.drawable.emoji_1f381);
        EMOTION_DEFAULT_MAP.put(de_218, R.drawable.emoji_1f38b);
        EMOTION_DEFAULT_MAP.put(de_219, R.drawable.emoji_1f389);
        EMOTION_DEFAULT_MAP.put(de_220, R.drawable.emoji_1f38a);
        EMOTION_DEFAULT_MAP.put(de_221, R.drawable.emoji_2615);
        EMOTION_DEFAULT_MAP.put(de_222, R.drawable.emoji_1f375);
        EMOTION_DEFAULT_MAP.put(de_223, R.drawable.emoji_1f376);
        EMOTION_DEFAULT_MAP.put(de_224, R.drawable.emoji_1f37c);
        EMOTION_DEFAULT_MAP.put(de_225, R.drawable.emoji_1f37a);
        EMOTION_DEFAULT_MAP.put(de_226, R.drawable.emoji_1f37b);
        EMOTION_DEFAULT_MAP.put(de_227, R.drawable.emoji_1f378);
        EMOTION_DEFAULT_MAP.put(de_228, R.drawable.emoji_1f379);
        EMOTION_DEFAULT_MAP.put(de_229, R.drawable.emoji_1f377);
        EMOTION_DEFAULT_MAP.put(de_230, R.drawable.emoji_1f374);
        EMOTION_DEFAULT_MAP.put(de_231, R.drawable.emoji_1f355);
        EMOTION_DEFAULT_MAP.put(de_232, R.drawable.emoji_1f354);
        EMOTION_DEFAULT_MAP.put(de_233, R.drawable.emoji_1f35f);
        EMOTION_DEFAULT_MAP.put(de_234, R.drawable.emoji_1f357);
        EMOTION_DEFAULT_MAP.put(de_235, R.drawable.emoji_1f356);
        EMOTION_DEFAULT_MAP.put(de_236, R.drawable.emoji_1f35d);
        EMOTION_DEFAULT_MAP.put(de_237, R.drawable.emoji_1f35b);
        EMOTION_DEFAULT_MAP.put(de_238, R.drawable.emoji_1f364);
        EMOTION_DEFAULT_MAP.put(de_239, R.drawable.emoji_1f371);
        EMOTION_DEFAULT_MAP.put(de_240, R.drawable.emoji_1f363);
        EMOTION_DEFAULT_MAP.put(de_241, R.drawable.emoji_1f365);
        EMOTION_DEFAULT_MAP.put(de_242, R.drawable.emoji_1f359);
        EMOTION_DEFAULT_MAP.put(de_243, R.drawable.emoji_1f358);
        EMOTION_DEFAULT_MAP.put(de_244, R.drawable.emoji_1f35a);
        EMOTION_DEFAULT_MAP.put(de_245, R.drawable.emoji_1f35c);
        EMOTION_DEFAULT_MAP.put(de_246, R.drawable.emoji_1f372);
        EMOTION_DEFAULT_MAP.put(de_247, R.drawable.emoji_1f362);
        EMOTION_DEFAULT_MAP.put(de_248, R.drawable.emoji_1f361);
        EMOTION_DEFAULT_MAP.put(de_249, R.drawable.emoji_1f373);
        EMOTION_DEFAULT_MAP.put(de_250, R.drawable.emoji_1f35e);
        EMOTION_DEFAULT_MAP.put(de_251, R.drawable.emoji_1f369);
        EMOTION_DEFAULT_MAP.put(de_252, R.drawable.emoji_1f36e);
        EMOTION_DEFAULT_MAP.put(de_253, R.drawable.emoji_1f366);
        EMOTION_DEFAULT_MAP.put(de_254, R.drawable.emoji_1f368);
        EMOTION_DEFAULT_MAP.put(de_255, R.drawable.emoji_1f367);
        EMOTION_DEFAULT_MAP.put(de_256, R.drawable.emoji_1f382);
        EMOTION_DEFAULT_MAP.put(de_257, R.drawable.emoji_1f370);
        EMOTION_DEFAULT_MAP.put(de_258, R.drawable.emoji_1f36a);
        EMOTION_DEFAULT_MAP.put(de_259, R.drawable.emoji_1f36b);
        EMOTION_DEFAULT_MAP.put(de_260, R.drawable.emoji_1f36c);
        EMOTION_DEFAULT_MAP.put(de_261, R.drawable.emoji_1f36d);
        EMOTION_DEFAULT_MAP.put(de_262, R.drawable.emoji_1f36f);
        EMOTION_DEFAULT_MAP.put(de_263, R.drawable.emoji_1f34e);
        EMOTION_DEFAULT_MAP.put(de_264, R.drawable.emoji_1f34f);
        EMOTION_DEFAULT_MAP.put(de_265, R.drawable.emoji_1f34a);
        EMOTION_DEFAULT_MAP.put(de_266, R.drawable.emoji_1f34b);
        EMOTION_DEFAULT_MAP.put(de_267, R.drawable.emoji_1f352);
        EMOTION_DEFAULT_MAP.put(de_268, R.drawable.emoji_1f347);
        EMOTION_DEFAULT_MAP.put(de_269, R.drawable.emoji_1f349);
        EMOTION_DEFAULT_MAP.put(de_270, R.drawable.emoji_1f353);
        EMOTION_DEFAULT_MAP.put(de_271, R.drawable.emoji_1f351);
        EMOTION_DEFAULT_MAP.put(de_272, R.drawable.emoji_1f348);
        EMOTION_DEFAULT_MAP.put(de_273, R.drawable.emoji_1f34c);
        EMOTION_DEFAULT_MAP.put(de_274, R.drawable.emoji_1f350);
        EMOTION_DEFAULT_MAP.put(de_275, R.drawable.emoji_1f34d);
        EMOTION_DEFAULT_MAP.put(de_276, R.drawable.emoji_1f360);
        EMOTION_DEFAULT_MAP.put(de_277, R.drawable.emoji_1f346);
        EMOTION_DEFAULT_MAP.put(de_278, R.drawable.emoji_1f345);
        // Last default put, pairing de_279 with R.drawable.emoji_1f33d. Every constant from de_100
        // to de_279 has now been stored, which the list filled below depends on.
        EMOTION_DEFAULT_MAP.put(de_279, R.drawable.emoji_1f33d);

        // Fills EMOTION_NAME strictly in ascending constant order, starting from index 0.
        // Reordering these lines changes which token a caller gets for a given index. Code that
        // maps a grid position or page offset to a token through this list relies on this order.
        // The list is built after the maps, but nothing here reads the maps, so the order between
        // the two fills does not matter.
        EMOTION_NAME.add(de_100);
        EMOTION_NAME.add(de_101);
        EMOTION_NAME.add(de_102);
        EMOTION_NAME.add(de_103);
        EMOTION_NAME.add(de_104);
        EMOTION_NAME.add(de_105);
        EMOTION_NAME.add(de_106);
        EMOTION_NAME.add(de_107);
        EMOTION_NAME.add(de_108);
        EMOTION_NAME.add(de_109);
        EMOTION_NAME.add(de_110);
        EMOTION_NAME.add(de_111);
        EMOTION_NAME.add(de_112);
        EMOTION_NAME.add(de_113);
        EMOTION_NAME.add(de_114);
        EMOTION_NAME.add(de_115);
        EMOTION_NAME.add(de_116);
        EMOTION_NAME.add(de_117);
        EMOTION_NAME.add(de_118);
        EMOTION_NAME.add(de_119);
        EMOTION_NAME.add(de_120);
        EMOTION_NAME.add(de_121);
        EMOTION_NAME.add(de_122);
        EMOTION_NAME.add(de_123);
        EMOTION_NAME.add(de_124);
        EMOTION_NAME.add(de_125);
        EMOTION_NAME.add(de_126);
        EMOTION_NAME.add(de_127);
        EMOTION_NAME.add(de_128);
        EMOTION_NAME.add(de_129);
        EMOTION_NAME.add(de_130);
        EMOTION_NAME.add(de_131);
        EMOTION_NAME.add(de_132);
        EMOTION_NAME.add(de_133);
        EMOTION_NAME.add(de_134);
        EMOTION_NAME.add(de_135);
        EMOTION_NAME.add(de_136);
        EMOTION_NAME.add(de_137);
        EMOTION_NAME.add(de_138);
        EMOTION_NAME.add(de_139);
        EMOTION_NAME.add(de_140);
        EMOTION_NAME.add(de_141);
        EMOTION_NAME.add(de_142);
        EMOTION_NAME.add(de_143);
        EMOTION_NAME.add(de_144);
        EMOTION_NAME.add(de_145);
        EMOTION_NAME.add(de_146);
        EMOTION_NAME.add(de_147);
        EMOTION_NAME.add(de_148);
        EMOTION_NAME.add(de_149);
        EMOTION_NAME.add(de_150);
        EMOTION_NAME.add(de_151);
        EMOTION_NAME.add(de_152);
        EMOTION_NAME.add(de_153);
        EMOTION_NAME.add(de_154);
        EMOTION_NAME.add(de_155);
        EMOTION_NAME.add(de_156);
        EMOTION_NAME.add(de_157);
        EMOTION_NAME.add(de_158);
        EMOTION_NAME.add(de_159);
        EMOTION_NAME.add(de_160);
        EMOTION_NAME.add(de_161);
        EMOTION_NAME.add(de_162);
        EMOTION_NAME.add(de_163);
        EMOTION_NAME.add(de_164);
        EMOTION_NAME.add(de_165);
        EMOTION_NAME.add(de_166);
        EMOTION_NAME.add(de_167);
        EMOTION_NAME.add(de_168);
        EMOTION_NAME.add(de_169);
        EMOTION_NAME.add(de_170);
        EMOTION_NAME.add(de_171);
        EMOTION_NAME.add(de_172);
        EMOTION_NAME.add(de_173);
        EMOTION_NAME.add(de_174);
        EMOTION_NAME.add(de_175);
        EMOTION_NAME.add(de_176);
        EMOTION_NAME.add(de_177);
        EMOTION_NAME.add(de_178);
        EMOTION_NAME.add(de_179);
        EMOTION_NAME.add(de_180);
        EMOTION_NAME.add(de_181);
        EMOTION_NAME.add(de_182);
        EMOTION_NAME.add(de_183);
        EMOTION_NAME.add(de_184);
        EMOTION_NAME.add(de_185);
        EMOTION_NAME.add(de_186);
        EMOTION_NAME.add(de_187);
        EMOTION_NAME.add(de_188);
        EMOTION_NAME.add(de_189);
        EMOTION_NAME.add(de_190);
        EMOTION_NAME.add(de_191);
        EMOTION_NAME.add(de_192);
        EMOTION_NAME.add(de_193);
        EMOTION_NAME.add(de_194);
        EMOTION_NAME.add(de_195);
        EMOTION_NAME.add(de_196);
        EMOTION_NAME.add(de_197);
        EMOTION_NAME.add(de_198);
        EMOTION_NAME.add(de_199);
        EMOTION_NAME.add(de_200);
        EMOTION_NAME.add(de_201);
        EMOTION_NAME.add(de_202);
        EMOTION_NAME.add(de_203);
        EMOTION_NAME.add(de_204);
        EMOTION_NAME.add(de_205);
        EMOTION_NAME.add(de_206);
        EMOTION_NAME.add(de_207);
        EMOTION_NAME.add(de_208);
        EMOTION_NAME.add(de_209);
        EMOTION_NAME.add(de_210);
        EMOTION_NAME.add(de_211);
        EMOTION_NAME.add(de_212);
        EMOTION_NAME.add(de_213);
        EMOTION_NAME.add(de_214);
        EMOTION_NAME.add(de_215);
        EMOTION_NAME.add(de_216);
        EMOTION_NAME.add(de_217);
        EMOTION_NAME.add(de_218);
        EMOTION_NAME.add(de_219);
        EMOTION_NAME.add(de_220);
        EMOTION_NAME.add(de_221);
        EMOTION_NAME.add(de_222);
        EMOTION_NAME.add(de_223);
        EMOTION_NAME.add(de_224);
        EMOTION_NAME.add(de_225);
        EMOTION_NAME.add(de_226);
        EMOTION_NAME.add(de_227);
        EMOTION_NAME.add(de_228);
        EMOTION_NAME.add(de_229);
        EMOTION_NAME.add(de_230);
        EMOTION_NAME.add(de_231);
        EMOTION_NAME.add(de_232);
        EMOTION_NAME.add(de_233);
        EMOTION_NAME.add(de_234);
        EMOTION_NAME.add(de_235);
        EMOTION_NAME.add(de_236);
        EMOTION_NAME.add(de_237);
        EMOTION_NAME.add(de_238);
        EMOTION_NAME.add(de_239);
        EMOTION_NAME.add(de_240);
        EMOTION_NAME.add(de_241);
        EMOTION_NAME.add(de_242);
        EMOTION_NAME.add(de_243);
        EMOTION_NAME.add(de_244);
        EMOTION_NAME.add(de_245);
        EMOTION_NAME.add(de_246);
        EMOTION_NAME.add(de_247);
        EMOTION_NAME.add(de_248);
        EMOTION_NAME.add(de_249);
        EMOTION_NAME.add(de_250);
        EMOTION_NAME.add(de_251);
        EMOTION_NAME.add(de_252);
        EMOTION_NAME.add(de_253);
        EMOTION_NAME.add(de_254);
        EMOTION_NAME.add(de_255);
        EMOTION_NAME.add(de_256);
        EMOTION_NAME.add(de_257);
        EMOTION_NAME.add(de_258);
        EMOTION_NAME.add(de_259);
        EMOTION_NAME.add(de_260);
        EMOTION_NAME.add(de_261);
        EMOTION_NAME.add(de_262);
        EMOTION_NAME.add(de_263);
        EMOTION_NAME.add(de_264);
        EMOTION_NAME.add(de_265);
        EMOTION_NAME.add(de_266);
        EMOTION_NAME.add(de_267);
        EMOTION_NAME.add(de_268);
        EMOTION_NAME.add(de_269);
        EMOTION_NAME.add(de_270);
        EMOTION_NAME.add(de_271);
        EMOTION_NAME.add(de_272);
        EMOTION_NAME.add(de_273);
        EMOTION_NAME.add(de_274);
        EMOTION_NAME.add(de_275);
        EMOTION_NAME.add(de_276);
        EMOTION_NAME.add(de_277);
        EMOTION_NAME.add(de_278);
        // Final add. EMOTION_NAME.size() is now 180, and index 179 holds de_279. Code that splits
        // the list into pages, for example 20 per page, gets exactly 9 pages with this size.
        // Adding or removing a token here changes that count.
        EMOTION_NAME.add(de_279);
    }


    /**
     * Resolves a classic bracketed token to its drawable id. It returns -1 when the token is not a
     * key, so callers must check for -1 before passing the result to a resource or image API.
     * Example: "[微笑]" equals de_000 and returns R.drawable.de_000. "微笑" without brackets, or any
     * emoji escape string from the other set, returns -1, because only EMOTION_CLASSIC_MAP is
     * consulted.
     */
    public static int getImgByName(String imgName) {
        // The lookup is an exact, case-sensitive String.equals match through ArrayMap's hash
        // search. No normalisation or trimming happens, so " [微笑]" with a leading space misses.
        Integer resId = EMOTION_CLASSIC_MAP.get(imgName);
        // ArrayMap.get returns an Integer, which is null on a miss. Returning resId directly would
        // auto-unbox it and throw a NullPointerException for unknown tokens. The null check turns
        // a miss into the -1 sentinel instead.
        return resId == null ? -1 : resId;
    }

    /**
     * Same contract as getImgByName, but for the escape-string tokens in EMOTION_DEFAULT_MAP.
     * Example: passing de_100, or EMOTION_NAME.get(0), returns R.drawable.emoji_1f604. Passing a
     * bracketed classic token such as "[微笑]" returns -1, since this method never consults the
     * classic table. For any element of EMOTION_NAME the result is a real id, as long as neither
     * collection has been modified.
     */
    public static int getImageByNameTwo(String imgName) {
        // An exact String match on the full token. A two-char surrogate-pair token must be passed
        // whole. Passing just its first char misses and yields -1.
        Integer resId = EMOTION_DEFAULT_MAP.get(imgName);
        // As in getImgByName, the null check comes before unboxing, so a missing key gives -1
        // rather than a NullPointerException.
        return resId == null ? -1 : resId;
    }

    /**
     * Returns the bracketed-token table EMOTION_CLASSIC_MAP, not EMOTION_DEFAULT_MAP. Code that
     * wants the escape-string table has to read EMOTION_DEFAULT_MAP directly or go through
     * EMOTION_NAME.
     */
    public static ArrayMap<String, Integer> getEmojiMap() {
        // Hands back the live static map itself. Any put or remove a caller makes on it is seen by
        // later getImgByName calls and by every other holder of the reference, for the rest of the
        // process.
        return EMOTION_CLASSIC_MAP;
    }
}

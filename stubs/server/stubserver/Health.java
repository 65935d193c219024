/*
 * Registers handlers for the istate and idevice actions on Main. Their answers are computed from
 * the Store's lists of play reports, Kegel reports, find likes, periods, devices and firmware,
 * rather than kept as running totals. deviceReported and kegelReported add reports, deriving score
 * and level label from the reported values, and the read handlers sum or list those reports
 * through playsOf and Store.where. score compares a user's summed play and Kegel scores with every
 * other user who has a mobile number. Period handlers store only start and end dates, and forecast
 * recomputes the predicted and fertile windows from the user's continued_time and interval_time
 * each time they are read.
 */
package stubserver;

import stubserver.Main.Fail;
import stubserver.Main.Req;
import stubserver.Store.Row;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state pages (istate: scores, play statistics, periods) and the toy (idevice: play and Kegel
 * reports, devices, firmware, online state). Everything is worked out from the stored reports.
 */
final class Health {
    private static final String[] LEVELS = {"待改善", "普通", "很好", "优秀", "杰出", "完美"};

    private Health() {
    }

    static void register(Main m) {
        m.on("istate", "getUserScore", r -> score(r.st, r.me()));
        for (String a : new String[]{"get_physiology_list", "show_score_details", "getLustList", "get_skills_details"})
            m.on("istate", a, r -> {
                List<Row> out = new ArrayList<>();
                for (Row p : playsOf(r.st, r.me().g("uid"))) out.add(physiology(r.st, p));
                return r.page(out);
            });
        for (String a : new String[]{"get_physiology_detail", "get_erotic_list", "lust_share", "get_score_share"})
            m.on("istate", a, r -> physiology(r.st, play(r, r.s("fun_id"))));
        m.on("istate", "getMatchFriendsStatistics", r -> {
            Row u = r.me();
            String me = u.g("uid");
            int likes = 0, matched = 0;
            for (Row l : r.st.findLikes) {
                if (!"1".equals(l.g("type"))) continue;
                if (l.g("uid").equals(me)) likes++;
                if (l.g("uid").equals(me) && "1".equals(l.g("matched"))) matched++;
            }
            int tier = matched == 0 ? 0 : matched < 5 ? 1 : 2;
            String[] labels = "1".equals(u.g("sex"))
                    ? new String[]{"你不行啊", "换头像说段子，一定能约到", "再接再厉", "要相信有缘千里能相遇", "交友高手", "恭喜你"}
                    : new String[]{"心都凉了", "换个照片或头像，追你的人会很多", "高冷女生", "再接再厉，小鲜肉排成队", "人见人爱", "哇你比范冰冰还抢手"};
            return new Row().with("i_likes", "" + likes, "likes_me", "" + likeYou(r.st, me), "matched_counts", "" + matched,
                    "label_title", labels[tier * 2], "label_detail", labels[tier * 2 + 1]);
        });
        m.on("istate", "getMatchFriendsDetails", r -> {
            String me = r.me().g("uid");
            Map<String, int[]> days = new TreeMap<>(Collections.reverseOrder());
            for (Row l : r.st.findLikes) {
                boolean mine = l.g("uid").equals(me), toMe = l.g("m_uid").equals(me), like = "1".equals(l.g("type"));
                if (!mine && !(toMe && like)) continue;
                int[] d = days.get(day(l.g("add_time")));
                if (d == null) days.put(day(l.g("add_time")), d = new int[4]);
                if (mine) d[like ? 0 : 1]++;
                if (toMe) d[2]++;
                if (mine && "1".equals(l.g("matched"))) d[3]++;
            }
            List<Row> out = new ArrayList<>();
            for (Map.Entry<String, int[]> e : days.entrySet())
                out.add(new Row().with("uid", me, "date", e.getKey(), "i_likes", "" + e.getValue()[0], "i_unlikes", "" + e.getValue()[1],
                        "likes_me", "" + e.getValue()[2], "matched_counts", "" + e.getValue()[3]));
            return r.page(out);
        });
        m.on("istate", "getUserDesireStatistics", r -> {
            Row u = r.me();
            List<Row> plays = playsOf(r.st, u.g("uid"));
            int time = 0, praise = 0;
            for (Row p : plays) {
                time += Main.num(p.g("total_duration"), 0);
                praise += Main.num(p.g("point_number"), 0);
            }
            int tier = plays.isEmpty() ? 0 : plays.size() < 5 ? 1 : plays.size() < 20 ? 2 : 3;
            String[] labels = "1".equals(u.g("sex"))
                    ? new String[]{"菜鸟", "没有付出就不会有收获", "入门学徒", "有片就看，有女就撩", "调情高手", "你和加藤鹰就差两只手指", "加藤鹰", "你的手指能让女性疯狂"}
                    : new String[]{"冷漠型", "你这么冷你知道么", "敏感型", "认真做爱是一种态度", "激动型", "就是这么强烈不能自拔", "猛女型", "静如处女动若惊鸿"};
            return new Row().with("play_times", "" + plays.size(), "total_time", "" + time, "total_praise", "" + praise,
                    "label_title", labels[tier * 2], "label_detail", labels[tier * 2 + 1]);
        });
        m.on("istate", "getUserDesireDetails", r -> {
            Row u = r.me();
            List<Row> out = new ArrayList<>();
            for (Row p : playsOf(r.st, u.g("uid")))
                out.add(p.pick("uid", "foreplay_period", "pleasure_stage", "total_duration", "calories", "pressure", "vibration_times",
                        "play_info", "play_orbit", "ambientTemp").with("img_top", Store.head(u), "achievement", p.g("score"),
                        "praise", p.g("point_number"), "private_tight", p.g("pressure"), "add_time", dateTime(p.g("add_time"))));
            return r.page(out);
        });
        m.on("istate", "get_woman_detail", r -> status(r.st, r.me()));
        m.on("istate", "get_status_man", r -> status(r.st, r.me()));
        m.on("istate", "getWomanDetail", r -> {
            Row u = r.me();
            List<Row> ps = periods(r.st, u);
            if (ps.isEmpty()) throw new Fail(2085, "用户没有设置经期");
            Row p = ps.get(ps.size() - 1);
            LocalDate today = LocalDate.now();
            boolean easy = !today.isBefore(LocalDate.parse(p.g("easy_pregnancy_start"))) && !today.isAfter(LocalDate.parse(p.g("easy_pregnancy_end")));
            return p.pick("menstrual_start", "menstrual_end", "forecast_start", "forecast_end", "easy_pregnancy_start", "easy_pregnancy_end")
                    .with("pregnancy_percentage", easy ? "30" : "5", "dysmenorrhea_percentage", "0",
                            "constitution", constitution(r.st, u), "period", u.g("continued_time"));
        });
        m.on("istate", "getMenstruationDetail", r -> periods(r.st, r.me()));
        m.on("istate", "get_menstrual_data", r -> menstrual(r.st, r.me()));
        m.on("istate", "setMenstruationDetail", r -> setPeriod(r));
        m.on("istate", "update_period", r -> {
            setPeriod(r);
            return menstrual(r.st, r.me());
        });
        m.on("istate", "update_menstrual", r -> {
            setPeriod(r);
            return "修改成功";
        });

        m.on("idevice", "deviceReported", r -> {
            Row u = r.me();
            int d = Main.num(r.s("total_duration"), -1), vib = Main.num(r.s("vibration_times"), 0);
            if (d < 0) throw Main.badParam();
            if (!r.s("join_uid").isEmpty() && !r.s("join_uid").equals(u.g("uid"))) r.st.needUser(r.s("join_uid"));
            int score = Math.min(100, d / 30 + vib / 20);
            Row p = new Row().with("id", r.st.id(), "uid", u.g("uid"), "join_uid", r.s("join_uid"), "total_duration", "" + d,
                    "vibration_times", "" + vib, "pressure", r.s("pressure"), "ambientTemp", r.s("ambientTemp"),
                    "play_orbit", r.s("play_orbit"), "play_info", r.s("play_info"), "point_number", "0", "add_time", Store.now(),
                    "score", "" + score, "foreplay_period", "" + d / 4, "pleasure_stage", "" + (d - d / 4),
                    "calories", String.format(Locale.ROOT, "%.1f", d * 0.1), "level_label", LEVELS[Math.min(5, score / 17)]);
            r.st.plays.add(p);
            return p.pick("foreplay_period", "pleasure_stage", "calories", "pressure", "ambientTemp", "vibration_times", "level_label")
                    .with("fun_id", p.g("id"));
        });
        m.on("idevice", "gamePraise", r -> {
            int n = Main.num(r.s("point_number"), -1);
            if (n < 0 || n > 5) throw Main.badParam();
            play(r, r.need("fun_id")).put("point_number", "" + n);
            return null;
        });
        m.on("idevice", "firmwareVersionUpdate", r -> {
            String module = r.s("device_module").isEmpty() ? r.s("deviceModule") : r.s("device_module");
            Row f = r.st.byKey(r.st.firmware, "device_module", module);
            if (f == null) throw new Fail(3003, "设备型号错误");
            return f.pick("firmware_url", "firmware_num", "firmware_md5", "firmware_name");
        });
        m.on("idevice", "kegelReported", r -> {
            Row u = r.me();
            double pressure = Main.num(r.s("pressure"), -1), d = Main.num(r.s("duration"), -1);
            if (pressure < 0 || d < 0) throw Main.badParam();
            int score = r.s("score").isEmpty() ? (int) Math.min(100, pressure * d / 100) : Main.num(r.s("score"), 0);
            Row k = new Row().with("id", r.st.id(), "uid", u.g("uid"), "score", "" + score, "pressure", r.s("pressure"),
                    "duration", r.s("duration"), "ambientTemp", r.s("ambientTemp"), "add_time", Store.now(),
                    "level_label", LEVELS[Math.min(5, score / 17)]);
            r.st.kegels.add(k);
            return k.pick("uid", "level_label", "pressure", "duration", "ambientTemp", "add_time");
        });
        m.on("idevice", "get_last_record", r -> {
            List<Row> out = new ArrayList<>();
            for (Row k : Store.newest(r.st.where(r.st.kegels, "uid", r.me().g("uid"))))
                out.add(k.pick("uid", "score", "pressure", "duration", "ambientTemp", "add_time"));
            return r.page(out);
        });
        m.on("idevice", "get_kegel_record", r -> {
            List<Row> ks = r.st.where(r.st.kegels, "uid", r.me().g("uid"));
            if (ks.isEmpty()) throw new Fail(3010, "找不到你此次的玩乐记录");
            return ks.get(ks.size() - 1).pick("uid", "score", "pressure", "duration", "ambientTemp", "add_time");
        });
        m.on("idevice", "generate_report", r -> {
            List<Row> ks = r.st.where(r.st.kegels, "uid", r.me().g("uid"));
            if (ks.isEmpty()) throw new Fail(3010, "找不到你此次的玩乐记录");
            int sum = 0;
            for (Row k : ks) sum += Main.num(k.g("score"), 0);
            return new Row().with("times", "" + ks.size(), "average_score", "" + sum / ks.size());
        });
        m.on("idevice", "deviceLegalityVerify", r -> {
            Row d = r.st.byKey(r.st.devices, "MAC", mac(r));
            if (d != null && !d.g("uid").equals(r.me().g("uid"))) throw new Fail(3001, "此设备已被绑定或不存在");
            return null;
        });
        m.on("idevice", "bind_device", r -> {
            Row d = r.st.byKey(r.st.devices, "MAC", mac(r));
            if (d != null && !d.g("uid").equals(r.me().g("uid"))) throw new Fail(3002, "已经绑定过此设备");
            device(r);
            return null;
        });
        m.on("idevice", "newMac", r -> device(r).g("MAC"));
        m.on("idevice", "updateDevice", r -> device(r).g("MAC"));
        m.on("idevice", "getUserIotInfo", r -> {
            Row me = r.me(), u = r.s("uid").isEmpty() ? me : r.st.needUser(r.s("uid"));
            return new Row().with("uid", u.g("uid"), "ProductKey", u.g("productKey"), "DeviceName", u.g("deviceName"),
                    "DeviceSecret", u == me ? u.g("deviceSecret") : "", "sex", u.g("sex"), "img_top", Store.head(u), "nickname", u.g("nickname"));
        });
        m.on("idevice", "getAppOnlineByIot", r -> {
            r.me();
            Row u = r.st.needUser(r.need("uid"));
            String state = u.g("token").isEmpty() ? "OFFLINE" : "ONLINE";
            return new Row().with("uid", u.g("uid"), "Status", state, "status", state, "DeviceName", u.g("deviceName"),
                    "DeviceId", u.g("deviceName"), "LastOnlineTime", u.g("last_seen"));
        });
    }

    static List<Row> playsOf(Store st, String uid) {
        return Store.newest(st.where(st.plays, "uid", uid));
    }

    /** A play report of the user (or one they played in); the latest when no id is given. */
    static Row play(Req r, String id) {
        String me = r.me().g("uid");
        List<Row> mine = playsOf(r.st, me);
        if (id.isEmpty() && !mine.isEmpty()) return mine.get(0);
        Row p = r.st.byKey(r.st.plays, "id", id);
        if (p == null || !(p.g("uid").equals(me) || p.g("join_uid").equals(me))) throw new Fail(3010, "找不到你此次的玩乐记录");
        return p;
    }

    private static Row physiology(Store st, Row p) {
        Row u = st.user(p.g("uid"));
        return p.pick("uid", "ambientTemp", "foreplay_period", "pleasure_stage", "total_duration", "calories", "pressure",
                "vibration_times", "add_time", "play_info", "point_number", "play_orbit").with("time", p.g("total_duration"),
                "totalTime", p.g("total_duration"), "foreplay", p.g("foreplay_period"), "pleasure", p.g("pleasure_stage"),
                "calorie", p.g("calories"), "score_physiology", p.g("score"), "score_erotic", p.g("score"), "fraction", p.g("score"),
                "achievement", p.g("level_label"), "together", p.g("join_uid").isEmpty() ? "0" : "1",
                "nickname", u.g("nickname"), "img_top", Store.head(u), "constitution", constitution(st, u));
    }

    /** Score / UserScore: the total of the play and Kegel scores, rank and share of users beaten. */
    static Row score(Store st, Row u) {
        int mine = total(st, u.g("uid")), higher = 0, lower = 0, others = 0;
        for (Row o : st.users) {
            if (o == u || o.g("mobile").isEmpty()) continue;
            others++;
            int t = total(st, o.g("uid"));
            if (t > mine) higher++;
            if (t < mine) lower++;
        }
        int tier = mine < 100 ? 0 : mine < 500 ? 1 : 2;
        String label = ("1".equals(u.g("sex")) ? new String[]{"新手上路", "新晋车神", "我是老司机"} : new String[]{"萌新萝莉", "我是御姐", "万众女神"})[tier];
        List<Row> plays = playsOf(st, u.g("uid"));
        return new Row().with("total_score", "" + mine, "percentage", "" + (others == 0 ? 100 : lower * 100 / others),
                "label", label, "ranking", "" + (higher + 1), "add_time", plays.isEmpty() ? u.g("add_time") : plays.get(0).g("add_time"));
    }

    private static int total(Store st, String uid) {
        int t = 0;
        for (Row p : st.where(st.plays, "uid", uid)) t += Main.num(p.g("score"), 0);
        for (Row k : st.where(st.kegels, "uid", uid)) t += Main.num(k.g("score"), 0);
        return t;
    }

    /** The users who liked this user on the find cards. */
    static int likeYou(Store st, String uid) {
        int n = 0;
        for (Row l : st.findLikes) if (l.g("m_uid").equals(uid) && "1".equals(l.g("type"))) n++;
        return n;
    }

    /** RankingBean / RankingBeanTwo: users of the same sex by total score. */
    static Map<String, Object> ranking(Store st, Row me) {
        List<Row> list = new ArrayList<>();
        for (Row u : st.users)
            if (!u.g("mobile").isEmpty() && u.g("sex").equals(me.g("sex"))) {
                Row s = score(st, u);
                list.add(new Row().with("uid", u.g("uid"), "img_top", Store.head(u), "nickname", u.g("nickname"), "sex", u.g("sex"),
                        "like_you", "" + likeYou(st, u.g("uid")), "ranking", s.g("ranking"), "total_score", s.g("total_score")));
            }
        list.sort((a, b) -> Main.num(b.g("total_score"), 0) - Main.num(a.g("total_score"), 0));
        Row detail = null;
        for (Row x : list) if (x.g("uid").equals(me.g("uid"))) detail = x;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("detail", detail);
        out.put("user_data", new ArrayList<>(list.subList(0, Math.min(100, list.size()))));
        return out;
    }

    private static Row status(Store st, Row u) {
        List<Row> plays = playsOf(st, u.g("uid"));
        int time = 0, vib = 0, praise = 0, together = 0;
        double cal = 0;
        for (Row p : plays) {
            time += Main.num(p.g("total_duration"), 0);
            vib += Main.num(p.g("vibration_times"), 0);
            praise += Main.num(p.g("point_number"), 0);
            cal += Double.parseDouble(p.g("calories"));
            if (!p.g("join_uid").isEmpty()) together++;
        }
        Row s = score(st, u);
        List<Row> ps = periods(st, u);
        int n = Math.max(1, plays.size());
        return new Row().with("uid", u.g("uid"), "achievement", s.g("total_score"), "rabid", "" + vib / n, "percentage", s.g("percentage"),
                "pregnancyRate", "5", "dysmenorrhea", "0", "calories", String.format(Locale.ROOT, "%.1f", cal), "love_total", "" + plays.size(),
                "menstrual_start", ps.isEmpty() ? "0000-00-00" : ps.get(ps.size() - 1).g("menstrual_start"),
                "continued_time", u.g("continued_time"), "interval_time", u.g("interval_time"), "add_time", s.g("add_time"),
                "duration", "" + time, "like_you", "" + likeYou(st, u.g("uid")), "pairing_success", "" + st.friendsOf(u.g("uid")).size(),
                "together", "" + together, "average_time_length", "" + time / n, "point_number", "" + praise,
                "constitution", constitution(st, u), "score_type", u.g("sex"));
    }

    /** From the ambient temperature of the latest play: 宫寒 below 36, 异常 above 38, else 强壮. */
    private static String constitution(Store st, Row u) {
        List<Row> plays = playsOf(st, u == null ? "" : u.g("uid"));
        if (plays.isEmpty() || plays.get(0).g("ambientTemp").isEmpty()) return "强壮";
        double t = Double.parseDouble(plays.get(0).g("ambientTemp"));
        return t < 36 ? "宫寒" : t > 38 ? "异常" : "强壮";
    }

    /** NewPeriodData of the user, oldest first, with the forecasts from the period setting. */
    private static List<Row> periods(Store st, Row u) {
        List<Row> out = new ArrayList<>();
        for (Row p : st.where(st.periods, "uid", u.g("uid"))) out.add(forecast(p, u));
        out.sort((a, b) -> a.g("menstrual_start").compareTo(b.g("menstrual_start")));
        return out;
    }

    private static Row forecast(Row p, Row u) {
        int cont = Main.num(u.g("continued_time"), 5), interval = Main.num(u.g("interval_time"), 28);
        LocalDate start = LocalDate.parse(p.g("menstrual_start"));
        // An ongoing period has no end yet; the app reads "0000-00-00" as unset
        String end = p.g("menstrual_end").isEmpty() ? "0000-00-00" : LocalDate.parse(p.g("menstrual_end")).toString();
        LocalDate next = start.plusDays(interval), ovulation = next.minusDays(14);
        return new Row().with("id", p.g("id"), "uid", p.g("uid"), "menstrual_start", start.toString(), "menstrual_end", end,
                "forecast_start", next.toString(), "forecast_end", next.plusDays(cont - 1).toString(), "ovulation", ovulation.toString(),
                "easy_pregnancy_start", ovulation.minusDays(5).toString(), "easy_pregnancy_end", ovulation.plusDays(4).toString());
    }

    /** Adds (no id) or changes a period record of the user. */
    private static Row setPeriod(Req r) {
        Row u = r.me();
        String start = r.need("menstrual_start"), end = r.s("menstrual_end").replace("0000-00-00", "");
        try {
            if (!end.isEmpty() && LocalDate.parse(end).isBefore(LocalDate.parse(start))) throw Main.badParam();
            LocalDate.parse(start);
        } catch (DateTimeParseException e) {
            throw Main.badParam();
        }
        Row p = r.s("id").isEmpty() ? null : r.st.byKey(r.st.periods, "id", r.s("id"));
        if (p != null && !p.g("uid").equals(u.g("uid"))) throw Main.badParam();
        if (p == null) r.st.periods.add(p = new Row().with("id", r.st.id(), "uid", u.g("uid")));
        p.with("menstrual_start", start, "menstrual_end", end);
        return forecast(p, u);
    }

    /** Menstrual: the periods, and the days with a play report as love days. */
    private static Map<String, Object> menstrual(Store st, Row u) {
        List<Row> love = new ArrayList<>();
        for (Row p : playsOf(st, u.g("uid"))) love.add(new Row().with("id", p.g("id"), "love_day", day(p.g("add_time"))));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("period", periods(st, u));
        m.put("dysmenorrhea_day", new ArrayList<Row>());
        m.put("love_day", love);
        return m;
    }

    private static String mac(Req r) {
        return r.s("MAC").isEmpty() ? r.need("mac") : r.s("MAC");
    }

    /** Registers the toy (by MAC) to the signed-in user. */
    private static Row device(Req r) {
        String mac = mac(r), me = r.me().g("uid");
        Row d = r.st.byKey(r.st.devices, "MAC", mac);
        if (d == null) r.st.devices.add(d = new Row().with("MAC", mac, "device_module", ""));
        d.put("uid", me);
        if (!r.s("deviceModule").isEmpty()) d.put("device_module", r.s("deviceModule"));
        return d;
    }

    static String day(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** Seconds as the app reads a UserDesireDetail's add_time (ShareMyStateNewActivity: "yyyy-MM-dd hh:mm:ss"). */
    static String dateTime(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}

package stubserver;

import stubserver.Main.Fail;
import stubserver.Main.Req;
import stubserver.Store.Row;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Sign-up / sign-in (iuser), the personal centre (icenter) and uploads (ipublic).
 */
final class Accounts {
    /** SignUpOrInActivity sends "mobile" AES/ECB/PKCS5-encrypted (Base64) with this key, beside real_mobile. */
    private static final String SMS_KEY = "AES_KEY_16_BYTES";
    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final Random RANDOM = new Random();
    static final String[] USER_FIELDS = {"token", "nickname", "mobile", "sex", "identity", "img_top", "percentage",
            "achievement", "password", "add_time", "uid", "deviceName", "deviceSecret", "productKey", "pa_id",
            "comment_permit", "post_permit"};

    private Accounts() {
    }

    static void register(Main m) {
        m.on("iuser", "sendSMSCode", Accounts::sendSMSCode);
        m.on("iuser", "checkVerifyCode", r -> {
            String mobile = r.need("mobile");
            Row u = r.st.byKey(r.st.users, "mobile", mobile);
            if (u == null) throw new Fail(2002, "用户不存在");
            if (!r.token.isEmpty() && !r.me().g("mobile").equals(mobile)) throw new Fail(2013, "手机号码非该账号登录号码");
            return new Row().with("code", verify(r, mobile));
        });
        m.on("iuser", "signIn", r -> {
            String mobile = r.s("mobile");
            if (mobile.isEmpty()) throw new Fail(2001, "请输入手机号码");
            verify(r, mobile);
            Row u = r.st.byKey(r.st.users, "mobile", mobile);
            r.msg = u == null ? "注册成功" : "登录成功";
            if (u == null) {
                u = r.st.newUser(mobile, r.s("country_code"));
                welcome(r.st, u);
            }
            // a new sign-in ends the session of any other device (its token gives 1004)
            u.with("token", token(u), "clientId", r.s("clientId"));
            return user(u);
        });
        m.on("iuser", "autoLogin", r -> {
            Row u = r.st.byKey(r.st.users, "mobile", r.s("mobile"));
            if (u == null) throw new Fail(1004, "登录超时或已在其他设备登录");
            String code = u.g("password");
            if (code.isEmpty() || "0".equals(code)) throw new Fail(2005, "安全码不能为空");
            if (!code.equals(r.s("security_code"))) throw new Fail(1004, "登录超时或已在其他设备登录");
            if (u.g("token").isEmpty()) u.put("token", token(u));
            if (!r.s("clientId").isEmpty()) u.put("clientId", r.s("clientId"));
            r.msg = "登录成功";
            return user(u);
        });
        m.on("iuser", "setSecurityCode", r -> {
            Row u = r.me();
            String code = r.s("security_code");
            if (code.isEmpty()) throw new Fail(2005, "安全码不能为空");
            if (!"0".equals(code) && !code.matches("\\d{4}")) throw new Fail(2006, "安全码长度不合法");
            u.put("password", code);
            return null;
        });
        m.on("iuser", "checkSex", r -> {
            String sex = r.s("sex");
            if (!"1".equals(sex) && !"2".equals(sex)) throw new Fail(2014, "未选择性别");
            r.me().put("sex", sex);
            r.msg = "修改成功";
            return null;
        });
        m.on("iuser", "updateClientID", r -> {
            Row u = r.me();
            if (r.s("clientId").isEmpty()) throw new Fail(2090, "获取不到个推的ClientID");
            u.put("clientId", r.s("clientId"));
            r.msg = "更新个推id成功";
            return null;
        });
        m.on("iuser", "logout", r -> {
            r.me().with("token", "", "clientId", "");
            return null;
        });
        m.on("iuser", "update_user_img", r -> {
            r.me().put("img_top", r.need("img"));
            r.msg = "修改成功";
            return null;
        });
        m.on("iuser", "iuser_score", r -> user(score(r.st, r.me())));
        m.on("iuser", "getUnreadMessages", r -> {
            String me = r.me().g("uid");
            int chat = 0, sys = 0, inter = 0, apply = 0;
            for (Row c : r.st.where(r.st.chats, "m_uid", me)) if ("0".equals(c.g("is_read"))) chat++;
            for (Row s : r.st.where(r.st.sysmsgs, "uid", me)) if ("0".equals(s.g("is_read")) && "0".equals(s.g("is_del"))) sys++;
            for (Row i : r.st.where(r.st.interactions, "owner", me)) if ("0".equals(i.g("is_read"))) inter++;
            for (Row a : r.st.where(r.st.applies, "m_uid", me)) if ("0".equals(a.g("accept"))) apply++;
            return new Row().with("chat", "" + chat, "system", "" + sys, "community", "" + inter, "friend_add", "" + apply,
                    "total", "" + (chat + sys + inter + apply));
        });

        m.on("icenter", "get_personal_detail", r -> detail(r.st, r.me()));
        m.on("icenter", "getPersonalCenterDetail", r -> detail(r.st, r.me()));
        m.on("icenter", "get_period_setting", r -> {
            Row u = r.me();
            for (String k : new String[]{"continued_time", "interval_time"})
                if (!r.s(k).isEmpty()) {
                    if (Main.num(r.s(k), 0) <= 0) throw Main.badParam();
                    u.put(k, "" + Main.num(r.s(k), 0));
                }
            if (!r.s("state").isEmpty()) u.put("state", r.s("state"));
            return u.pick("continued_time", "interval_time", "state");
        });
        m.on("icenter", "modify_basic_info", r -> {
            Row u = r.me();
            String[] imgs = r.s("img_url").isEmpty() ? new String[0] : r.s("img_url").split(",");
            if (imgs.length > 5) throw new Fail(1006, "上传图片数量过多");
            for (String k : new String[]{"nickname", "signature", "birthday", "province", "age"})
                if (r.data.has(k)) u.put(k, r.s(k));
            for (int i = 0; i < 5; i++) u.put("img_" + i, i < imgs.length ? imgs[i].trim() : "");
            r.msg = "修改成功";
            return null;
        });
        m.on("icenter", "hide_device", r -> {
            String v = r.s("hide_device");
            if (!"0".equals(v) && !"1".equals(v)) throw Main.badParam();
            r.me().put("hide_device", v);
            return null;
        });
        m.on("icenter", "get_fun_record", r -> {
            Row me = r.me();
            List<Row> out = new ArrayList<>();
            for (Row p : Health.playsOf(r.st, me.g("uid"))) {
                Row who = r.st.user(p.g("join_uid"));
                if (who == null) who = me;
                out.add(p.pick("id", "uid", "add_time", "play_orbit", "play_info", "point_number")
                        .with("duration", p.g("total_duration"), "img_top", Store.head(who), "nickname", who.g("nickname"),
                                "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(p.g("add_time")) * 1000))));
            }
            return r.page(out);
        });
        m.on("icenter", "get_ranking_info", r -> Health.ranking(r.st, r.me()));
        m.on("icenter", "getRanking", r -> Health.ranking(r.st, r.me()));
        m.on("icenter", "leaveMessage", r -> {
            Row u = r.me();
            if (r.s("leave_message").isEmpty() && r.s("img_url").isEmpty()) throw Main.badParam();
            r.st.feedback.add(new Row().with("id", r.st.id(), "uid", u.g("uid"), "leave_message", r.s("leave_message"),
                    "contact_info", r.s("contact_info"), "img_url", r.s("img_url"), "add_time", Store.now()));
            return null;
        });

        m.on("ipublic", "upload", r -> {
            r.me();
            return upload(r.st, r.need("upload_data"));
        });
        m.on("ipublic", "multi_upload", r -> {
            r.me();
            List<String> data = r.list("upload_data");
            if (data.size() > 9) throw new Fail(1006, "上传图片数量过多");
            List<Row> out = new ArrayList<>();
            for (String d : data) out.add(upload(r.st, d));
            return out;
        });
    }

    private static Object sendSMSCode(Req r) {
        String mobile = r.s("real_mobile");
        if (mobile.isEmpty()) throw new Fail(2001, "请输入手机号码");
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SMS_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            if (!mobile.equals(new String(c.doFinal(Base64.getDecoder().decode(r.s("mobile"))), StandardCharsets.UTF_8)))
                throw new Fail(2003, "请输入正确的手机号码");
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw Main.badParam();
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Row s = r.st.sms.get(mobile);
        int count = s != null && day.equals(s.g("day")) ? Main.num(s.g("count"), 0) : 0;
        if (count >= 5) throw new Fail(2016, "您触发日发送5条短信的限额");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        r.st.sms.put(mobile, new Row().with("code", code, "time", "" + System.currentTimeMillis(), "day", day, "count", "" + (count + 1)));
        return new Row().with("code", code);
    }

    /** Checks and uses up the SMS code sent to the mobile. */
    private static String verify(Req r, String mobile) {
        String code = r.s("code");
        if (code.isEmpty()) throw new Fail(2010, "请输入验证码");
        Row s = r.st.sms.get(mobile);
        if (s == null || s.g("code").isEmpty() || System.currentTimeMillis() - Long.parseLong(s.g("time")) > CODE_TTL)
            throw new Fail(2011, "验证码已失效");
        if (!s.g("code").equals(code)) throw new Fail(2012, "验证码不正确");
        s.put("code", "");
        return code;
    }

    private static String token(Row u) {
        return Long.toHexString(RANDOM.nextLong()) + u.g("uid");
    }

    private static void welcome(Store st, Row u) {
        Row msg = new Row().with("id", st.id(), "uid", u.g("uid"), "title", "Patoo", "intro", "注册成功", "content", "注册成功",
                "cover", "", "pic_url", "", "target_type", "1", "target_content", "", "detail", "注册成功", "type", "1",
                "add_time", Store.now(), "is_read", "0", "is_del", "0");
        st.sysmsgs.add(msg);
        st.push(u.g("uid"), msg.pick("id", "uid", "title", "intro", "content", "cover", "target_type", "target_content", "add_time")
                .with("notif_type", "1"));
    }

    /** The User entity of the sign-in replies (password is the security code). */
    static Row user(Row u) {
        return u.pick(USER_FIELDS);
    }

    /** UserInfor / UserInforTwo. */
    static Row detail(Store st, Row u) {
        score(st, u);
        Row d = u.pick("uid", "nickname", "sex", "age", "birthday", "province", "signature", "hide_info", "hide_device",
                "continued_time", "interval_time", "img_0", "img_1", "img_2", "img_3", "img_4");
        return d.with("img_top", Store.head(u), "like_you", "" + Health.likeYou(st, u.g("uid")),
                "friend_number", "" + st.friendsOf(u.g("uid")).size(), "ranking", u.g("ranking"));
    }

    /** Brings the user's score fields (percentage, achievement, ranking) up to date. */
    static Row score(Store st, Row u) {
        Row s = Health.score(st, u);
        return u.with("percentage", s.g("percentage"), "achievement", s.g("total_score"), "ranking", s.g("ranking"));
    }

    /** Stores one Base64 image (optionally "data:...;base64,") under uploadfile/ and gives its ImageBean. */
    private static Row upload(Store st, String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Fail(1005, "图片错误");
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (!it.hasNext()) throw new Fail(1007, "文件类型错误");
            ImageReader reader = it.next();
            String ext = reader.getFormatName().toLowerCase().replace("jpeg", "jpg");
            reader.setInput(in);
            int w = reader.getWidth(0), h = reader.getHeight(0);
            String path = "uploadfile/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + st.id() + "." + ext;
            st.saveImage(path, bytes, w, h);
            return new Row().with("url", path, "width", "" + w, "height", "" + h);
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(1008, "文件上传失败");
        }
    }
}

package stubserver;

import stubserver.Main.Fail;
import stubserver.Main.Req;
import stubserver.Store.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The community (icommunity), finding and managing friends (idiscover) and messages (ichat).
 * Whatever the real server would push to the other user's client is recorded with Store.push.
 */
final class Social {
    private static final String[] PUSH_TYPES = {"", "PRIVATE_MSG", "PRIVATE_MSG", "PRIVATE_CON", "PRIVATE_CANCEL",
            "PRIVATE_REFUSE", "PRIVATE_BUSY", "PRIVATE_AGREE", "PRIVATE_MSG", "PRIVATE_MSG"};

    private Social() {
    }

    static void register(Main m) {
        m.on("icommunity", "getStartupAds", r -> new ArrayList<>(r.st.ads));
        m.on("icommunity", "getAdvertising", r -> new ArrayList<>(r.st.banners));
        m.on("icommunity", "getPostsType", r -> {
            if (r.st.postTypes.isEmpty()) throw new Fail(7014, "后台管理员还没有添加贴子类别数据");
            return new ArrayList<>(r.st.postTypes);
        });
        m.on("icommunity", "getPostsList", r -> {
            String me = r.me().g("uid");
            List<Row> out = new ArrayList<>();
            for (Row p : Store.newest(r.st.posts))
                if (!r.st.blocked(me, p.g("uid")) && !r.st.blocked(p.g("uid"), me)) out.add(post(r.st, p, me));
            return nonEmpty(r.page(out));
        });
        m.on("icommunity", "getUserList", r -> {
            String me = r.me().g("uid");
            List<Row> out = new ArrayList<>();
            for (Row p : Store.newest(r.st.where(r.st.posts, "uid", me))) out.add(post(r.st, p, me));
            return nonEmpty(r.page(out));
        });
        m.on("icommunity", "categoryLists", r -> {
            String me = r.me().g("uid");
            List<Row> out = new ArrayList<>();
            for (Row p : Store.newest(r.st.where(r.st.posts, "category_id", r.need("category_id")))) out.add(post(r.st, p, me));
            return nonEmpty(r.page(out));
        });
        m.on("icommunity", "getPostsDetail", r -> {
            String me = r.me().g("uid");
            Row p = post(r);
            p.put("browse_count", "" + (Main.num(p.g("browse_count"), 0) + 1));
            Row play = r.st.byKey(r.st.plays, "id", p.g("p_id"));
            Row detail = post(r.st, p, me).pick("id", "uid", "content", "add_time", "likes", "img_nums", "comment_count",
                    "browse_count", "is_record", "img_top", "nickname", "is_like").with("p_id", p.g("p_id"));
            if (play != null) detail.with("play_info", play.g("play_info"), "play_orbit", play.g("play_orbit"), "duration", play.g("total_duration"));
            List<Row> imgs = new ArrayList<>(), comments = new ArrayList<>();
            for (String url : images(p)) {
                String[] wh = size(r.st, url);
                imgs.add(new Row().with("img_url", url, "width", wh[0], "height", wh[1], "content", ""));
            }
            for (Row c : r.st.where(r.st.comments, "pid", p.g("id"))) {
                Row u = r.st.user(c.g("uid"));
                comments.add(c.pick("id", "uid", "pid", "comment_content", "add_time").with("img_top", Store.head(u),
                        "nickname", u.g("nickname"), "signature", u.g("signature"), "is_delete", "0",
                        "comment_count", "" + r.st.where(r.st.replies, "comment_id", c.g("id")).size()));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("detail", detail);
            out.put("img_data", imgs);
            out.put("comments", comments);
            return out;
        });
        m.on("icommunity", "addPost", r -> {
            Row u = r.me();
            if ("0".equals(u.g("post_permit"))) throw new Fail(7018, "帖子发布功能已关闭");
            if (r.s("content").isEmpty() && r.s("img_url").isEmpty()) throw new Fail(7010, "缺少贴子内容");
            if (r.s("img_url").split(",").length > 4) throw new Fail(1006, "上传图片数量过多");
            if (!r.s("p_id").isEmpty()) Health.play(r, r.s("p_id"));
            r.st.posts.add(new Row().with("id", r.st.id(), "uid", u.g("uid"), "category_id", "", "title", "", "content", r.s("content"),
                    "p_id", r.s("p_id"), "img_url", r.s("img_url"), "add_time", Store.now(), "browse_count", "0"));
            return "发帖成功";
        });
        m.on("icommunity", "deletePost", r -> {
            Row p = post(r);
            if (!p.g("uid").equals(r.me().g("uid"))) throw new Fail(7013, "无权删除不属于您的贴子");
            r.st.posts.remove(p);
            for (Row c : r.st.where(r.st.comments, "pid", p.g("id"))) r.st.replies.removeAll(r.st.where(r.st.replies, "comment_id", c.g("id")));
            r.st.comments.removeAll(r.st.where(r.st.comments, "pid", p.g("id")));
            r.st.likes.removeAll(r.st.where(r.st.likes, "post_id", p.g("id")));
            r.st.interactions.removeAll(r.st.where(r.st.interactions, "post_id", p.g("id")));
            return null;
        });
        m.on("icommunity", "submitLike", r -> {
            String me = r.me().g("uid");
            Row p = post(r), like = r.st.byKey(r.st.likes, "post_id", p.g("id"), "uid", me);
            if ("1".equals(r.s("is_like"))) {
                if (like != null) throw new Fail(7015, "此用户对此贴子己经点过赞了");
                r.st.likes.add(new Row().with("id", r.st.id(), "post_id", p.g("id"), "uid", me, "add_time", Store.now()));
                interaction(r.st, p.g("uid"), me, p.g("id"), "1", "", "");
            } else {
                if (like == null) throw new Fail(7017, "此用户对此贴子还没有点过赞");
                r.st.likes.remove(like);
            }
            return null;
        });
        m.on("icommunity", "submitComment", r -> {
            Row u = r.me(), p = post(r);
            if ("0".equals(u.g("comment_permit"))) throw new Fail(7019, "评论功能已关闭");
            Row c = new Row().with("id", r.st.id(), "pid", p.g("id"), "uid", u.g("uid"), "comment_content", r.s("comment_content"), "add_time", Store.now());
            if (c.g("comment_content").isEmpty()) throw new Fail(7002, "缺少评论内容");
            r.st.comments.add(c);
            interaction(r.st, p.g("uid"), u.g("uid"), p.g("id"), "2", c.g("id"), "");
            return c.g("id");
        });
        m.on("icommunity", "getSecondaryComments", r -> replies(r.st, comment(r)));
        m.on("icommunity", "submitSecondaryComment", r -> {
            Row u = r.me(), c = comment(r);
            if ("0".equals(u.g("comment_permit"))) throw new Fail(7019, "评论功能已关闭");
            if (r.s("reply_content").isEmpty()) throw new Fail(7004, "缺少回复内容");
            String type = "1".equals(r.s("type")) ? "1" : "0", to = type.equals("1") ? r.st.needUser(r.need("c_uid")).g("uid") : c.g("uid");
            Row reply = new Row().with("id", r.st.id(), "comment_id", c.g("id"), "uid", u.g("uid"), "type", type, "c_uid", to,
                    "reply_content", r.s("reply_content"), "add_time", Store.now());
            r.st.replies.add(reply);
            interaction(r.st, c.g("uid"), u.g("uid"), c.g("pid"), "3", c.g("id"), reply.g("id"));
            if (!to.equals(c.g("uid"))) interaction(r.st, to, u.g("uid"), c.g("pid"), "3", c.g("id"), reply.g("id"));
            return replies(r.st, c);
        });

        m.on("idiscover", "getFindFriends", r -> {
            Row u = r.me();
            String me = u.g("uid");
            List<Row> out = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Row l : r.st.where(r.st.findLikes, "uid", me)) seen.add(l.g("m_uid"));
            for (Row o : Store.newest(r.st.users)) {
                String uid = o.g("uid");
                if (o.g("mobile").isEmpty() || uid.equals(me) || r.st.friendsOf(me).contains(uid) || r.st.blocked(me, uid)
                        || r.st.blocked(uid, me) || (!"0".equals(u.g("sex")) && u.g("sex").equals(o.g("sex")))) continue;
                if (!seen.contains(uid)) out.add(friend(r.st, o));
            }
            return r.page(out);
        });
        m.on("idiscover", "likeFriend", r -> {
            Row u = r.me(), o = r.st.user(r.s("m_uid"));
            String type = r.s("type"), me = u.g("uid");
            if (o == null || o.g("mobile").isEmpty()) throw new Fail(2040, "用户喜欢的用户不存在");
            if (!"1".equals(type) && !"0".equals(type)) throw Main.badParam();
            if (o == u) throw new Fail(2021, "无法添加自己为好友");
            Row mine = new Row().with("id", r.st.id(), "uid", me, "m_uid", o.g("uid"), "type", type, "look", "0", "add_time", Store.now());
            for (Row l : r.st.where(r.st.findLikes, "uid", me, "m_uid", o.g("uid"))) r.st.findLikes.remove(l);
            r.st.findLikes.add(mine);
            Row theirs = r.st.byKey(r.st.findLikes, "uid", o.g("uid"), "m_uid", me, "type", "1");
            if (!"1".equals(type) || theirs == null) return null;
            mine.put("matched", "1");
            theirs.put("matched", "1");
            r.st.friendsOf(me).add(o.g("uid"));
            r.st.friendsOf(o.g("uid")).add(me);
            r.st.push(o.g("uid"), sender(u).with("id", mine.g("id"), "notif_type", "3", "type", "PRIVATE_AGREE", "content", u.g("nickname"),
                    "time", mine.g("add_time")));
            return new Row().with("muid", o.g("uid"), "mnickname", o.g("nickname"), "msex", o.g("sex"), "mimg_top", Store.head(o),
                    "mdevicename", o.g("deviceName"));
        });
        m.on("idiscover", "searchFriends", r -> friend(r.st, byPaId(r)));
        m.on("idiscover", "applyFriend", r -> {
            Row u = r.me(), f = byPaId(r);
            String me = u.g("uid"), to = f.g("uid");
            if (me.equals(to)) throw new Fail(2021, "无法添加自己为好友");
            if (r.st.friendsOf(me).contains(to)) throw new Fail(2022, "该用户已经是您的好友");
            notBlocked(r.st, me, to);
            if (r.st.byKey(r.st.applies, "accept", "0", "uid", me, "m_uid", to) != null) throw new Fail(2023, "正在等待好友通过邀请");
            if (r.st.byKey(r.st.applies, "accept", "0", "uid", to, "m_uid", me) != null) throw new Fail(2024, "此用户已向您发送好友邀请");
            Row a = new Row().with("id", r.st.id(), "uid", me, "m_uid", to, "accept", "0", "add_time", Store.now());
            r.st.applies.add(a);
            r.st.push(to, sender(u).with("id", a.g("id"), "mobile", u.g("mobile"), "pa_id", u.g("pa_id"), "notif_type", "3",
                    "type", "PRIVATE_APPLY", "content", u.g("nickname"), "accept", "0", "time", a.g("add_time"), "add_time", a.g("add_time")));
            return friend(r.st, f);
        });
        m.on("idiscover", "getFriendDetail", r -> {
            r.me();
            Row u = r.st.needUser(r.need("uid"));
            Map<String, String> img = new LinkedHashMap<>();
            int n = 0;
            for (int i = 0; i < 5; i++) {
                img.put("img_" + i, u.g("img_" + i));
                if (!u.g("img_" + i).isEmpty()) n++;
            }
            img.put("img_num", "" + n);
            List<Row> toys = new ArrayList<>();
            if (!"1".equals(u.g("hide_device")))
                for (Row d : r.st.where(r.st.devices, "uid", u.g("uid"))) toys.add(d.pick("device_module"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("img", img);
            out.put("detail", friend(r.st, u));
            out.put("toys_list", toys);
            return out;
        });
        m.on("idiscover", "deleteFriend", r -> {
            String me = r.me().g("uid"), other = r.need("m_uid");
            if (!r.st.friendsOf(me).remove(other)) throw new Fail(2028, "查找不到对应的好友关系，删除失败");
            r.st.friendsOf(other).remove(me);
            StringBuilder list = new StringBuilder();
            for (String f : r.st.friendsOf(me)) list.append(list.length() > 0 ? "," : "").append(f);
            r.msg = "联系人删除成功";
            return new Row().with("id", me, "uid", me, "friend_lists", list.toString());
        });
        m.on("idiscover", "deleteMessage", r -> {
            String me = r.me().g("uid");
            Row c = r.st.byKey(r.st.chats, "id", r.need("id"));
            if (c == null || !(c.g("uid").equals(me) || c.g("m_uid").equals(me))) throw Main.badParam();
            String other = c.g("uid").equals(me) ? c.g("m_uid") : c.g("uid");
            for (Row x : conversation(r.st, me, other)) x.put("deleted_for", x.g("deleted_for") + "," + me + ",");
            return null;
        });
        m.on("idiscover", "addBlackUser", r -> {
            String me = r.me().g("uid"), other = r.st.needUser(r.need("black_uid")).g("uid");
            if (me.equals(other)) throw Main.badParam();
            if (r.st.blocked(me, other)) throw new Fail(2030, "此用户已在您的黑名单列表中");
            Row b = new Row().with("id", r.st.id(), "uid", me, "black_uid", other, "add_time", Store.now());
            r.st.blacks.add(b);
            return b;
        });
        m.on("idiscover", "deleteBlackUser", r -> {
            String me = r.me().g("uid"), other = r.need("black_uid");
            Row b = r.st.byKey(r.st.blacks, "uid", me, "black_uid", other);
            if (b == null) throw Main.badParam();
            r.st.blacks.remove(b);
            return null;
        });
        m.on("idiscover", "reportFriend", r -> {
            String me = r.me().g("uid");
            if (r.s("type").isEmpty()) throw new Fail(2031, "缺少举报类型");
            if (r.s("b_uid").isEmpty()) throw new Fail(2032, "缺少被举报的用户ID");
            r.st.needUser(r.s("b_uid"));
            if (r.st.byKey(r.st.reports, "uid", me, "b_uid", r.s("b_uid"), "type", r.s("type")) != null)
                throw new Fail(2029, "您已举报过此用户，请等待核查");
            r.st.reports.add(new Row().with("id", r.st.id(), "uid", me, "b_uid", r.s("b_uid"), "type", r.s("type"),
                    "content", r.s("content"), "add_time", Store.now()));
            return "举报成功";
        });

        m.on("ichat", "sendMessage", Social::send);
        m.on("ichat", "pushImMessage", Social::send);
        m.on("ichat", "getUserChatMessagesDetail", r -> {
            Row u = r.me(), other = r.st.needUser(r.need("m_uid"));
            List<Row> out = new ArrayList<>();
            for (Row c : conversation(r.st, u.g("uid"), other.g("uid"))) {
                if (c.g("deleted_for").contains("," + u.g("uid") + ",")) continue;
                boolean sent = c.g("uid").equals(u.g("uid"));
                Row from = sent ? u : other, to = sent ? other : u;
                out.add(chat(c, from, to).with("is_sender", sent ? "1" : "0"));
                if (!sent) c.put("is_read", "1");
            }
            return out;
        });
        m.on("ichat", "getLatestNews", r -> {
            String me = r.me().g("uid");
            Map<String, Row> latest = new LinkedHashMap<>();
            for (Row c : Store.newest(r.st.chats)) {
                if (!(c.g("uid").equals(me) || c.g("m_uid").equals(me)) || c.g("deleted_for").contains("," + me + ",")) continue;
                String other = c.g("uid").equals(me) ? c.g("m_uid") : c.g("uid");
                if (!latest.containsKey(other))
                    latest.put(other, bean(r.st, r.st.user(other), "4").with("id", c.g("id"), "add_time", c.g("add_time"), "content", c.g("content")));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("message_list", r.page(new ArrayList<>(latest.values())));
            return out;
        });
        m.on("ichat", "getUserFriend", r -> {
            String me = r.me().g("uid");
            List<Row> out = new ArrayList<>();
            if ("1".equals(r.s("is_black_user"))) {
                for (Row b : r.st.where(r.st.blacks, "uid", me)) out.add(bean(r.st, r.st.user(b.g("black_uid")), "6").with("add_time", b.g("add_time")));
            } else {
                for (String f : r.st.friendsOf(me)) if (!r.st.blocked(me, f)) out.add(bean(r.st, r.st.user(f), "6"));
            }
            return r.page(out);
        });
        m.on("ichat", "setFriendApply", r -> {
            Row u = r.me();
            Row a = r.st.byKey(r.st.applies, "id", r.need("id"));
            if (a == null || !a.g("m_uid").equals(u.g("uid"))) throw new Fail(2025, "该申请已失效");
            String accept = r.s("accept");
            if (!Arrays.asList("1", "2", "3").contains(accept)) throw new Fail(2026, "accept参数错误");
            if (!"0".equals(a.g("accept"))) throw new Fail(2027, "未处于申请状态中");
            a.put("accept", accept);
            Row note = sender(u).with("id", a.g("id"), "notif_type", "3", "time", Store.now(), "content", u.g("nickname"));
            if ("1".equals(accept)) {
                r.st.friendsOf(u.g("uid")).add(a.g("uid"));
                r.st.friendsOf(a.g("uid")).add(u.g("uid"));
                r.st.push(a.g("uid"), note.with("type", "PRIVATE_AGREE"));
            } else if ("2".equals(accept)) {
                r.st.push(a.g("uid"), note.with("type", "PRIVATE_REJECT"));
            }
            return null;
        });
        m.on("ichat", "getUserPostMessagesDetail", r -> {
            String me = r.me().g("uid");
            List<Row> out = new ArrayList<>();
            for (Row i : Store.newest(r.st.where(r.st.interactions, "owner", me))) {
                Row p = r.st.byKey(r.st.posts, "id", i.g("post_id")), who = r.st.user(i.g("uid"));
                Row c = r.st.byKey(r.st.comments, "id", i.g("comment_id")), reply = r.st.byKey(r.st.replies, "id", i.g("reply_id"));
                if (p == null) continue;
                List<String> imgs = images(p);
                Row x = i.pick("post_id", "type", "add_time", "is_read", "comment_id").with("content", p.g("content"),
                        "other_img_0", imgs.isEmpty() ? "" : imgs.get(0), "img_top", Store.head(who), "nickname", who.g("nickname"),
                        "cid", i.g("comment_id"), "comment_content", c == null ? "" : c.g("comment_content"));
                if (reply != null) x.with("reply_img_top", Store.head(who), "reply_nickname", who.g("nickname"), "reply_content", reply.g("reply_content"));
                else x.with("reply_img_top", "", "reply_nickname", "", "reply_content", ""); // Interaction's fields are all non-null
                out.add(x);
                i.put("is_read", "1");
            }
            return r.page(out);
        });
        m.on("ichat", "setSystemMessagesRead", r -> {
            for (Row s : r.st.where(r.st.sysmsgs, "uid", r.me().g("uid"))) s.put("is_read", "1");
            return null;
        });
        m.on("ichat", "setSystemMessagesDeleted", r -> {
            for (Row s : r.st.where(r.st.sysmsgs, "uid", r.me().g("uid"))) s.put("is_del", "1");
            return null;
        });
    }

    /** sendMessage / pushImMessage: stores the message and pushes it to m_uid; gives it as a ChatMessage list. */
    private static Object send(Req r) {
        Row u = r.me();
        String me = u.g("uid"), to = r.s("m_uid"), type = r.s("type"), content = r.s("content");
        if (to.isEmpty()) throw new Fail(4001, "缺少被发送用户的UID");
        if (type.isEmpty()) throw new Fail(4002, "缺少消息类型");
        int t = Main.num(type, 0);
        if (t < 1 || t >= PUSH_TYPES.length) throw new Fail(4006, "消息类型不对");
        String contentType = r.s("content_type").isEmpty() ? type : r.s("content_type");
        if (content.isEmpty()) throw "2".equals(contentType) ? new Fail(4004, "缺少图片消息") : new Fail(4003, "缺少文字内容");
        if (content.length() > 500) throw new Fail(1009, "您发送的消息过长，我会迷茫的");
        Row other = r.st.needUser(to);
        notBlocked(r.st, me, to);
        if (!r.st.friendsOf(me).contains(to)) throw new Fail(4005, "你还不是对方好友");
        boolean image = "2".equals(contentType);
        Row c = new Row().with("id", r.st.id(), "uid", me, "m_uid", to, "content", content, "img_url", image ? content : "",
                "type", type, "notif_type", "4", "content_type", contentType, "is_read", "0", "is_del", "0", "status", "1",
                "add_time", Store.now());
        r.st.chats.add(c);
        String deviceName = r.s("deviceName").isEmpty() ? u.g("deviceName") : r.s("deviceName");
        r.st.push(to, sender(u).with("id", c.g("id"), "m_uid", to, "type", PUSH_TYPES[t], "notif_type", "4",
                "content_type", contentType, "content", u.g("nickname") + ":" + (image ? "" : content), "content_img", image ? content : "",
                "img_url", c.g("img_url"), "deviceName", deviceName, "productKey", u.g("productKey"), "is_read", "0", "is_del", "0",
                "time", c.g("add_time")));
        List<Row> out = new ArrayList<>();
        out.add(chat(c, u, other).with("is_sender", "1"));
        return out;
    }

    /** ChatMessage of a stored message. */
    private static Row chat(Row c, Row from, Row to) {
        return c.pick("id", "img_url", "notif_type", "content_type", "is_del", "is_read", "uid", "m_uid", "content", "status", "type",
                "add_time").with("sex", from.g("sex"), "nickname", from.g("nickname"), "img_top", Store.head(from),
                "m_img_top", Store.head(to), "m_nickname", to.g("nickname"), "message", c.g("content"));
    }

    /** 4007 when the other user has blocked me, 4008 when I have blocked them. */
    private static void notBlocked(Store st, String me, String other) {
        if (st.blocked(other, me)) throw new Fail(4007, "您已被该好友拉入黑名单");
        if (st.blocked(me, other)) throw new Fail(4008, "该好友已被您拉入黑名单");
    }

    /** An empty page of posts is code 7016 (CommunityActivity clears its list on it while loading more). */
    private static List<Row> nonEmpty(List<Row> page) {
        if (page.isEmpty()) throw new Fail(7016, "暂无贴子数据");
        return page;
    }

    private static Row post(Req r) {
        String id = r.s("post_id");
        if (id.isEmpty()) throw new Fail(7011, "缺少贴子ID");
        Row p = r.st.byKey(r.st.posts, "id", id);
        if (p == null) throw new Fail(7012, "贴子不存在");
        return p;
    }

    private static Row comment(Req r) {
        r.me();
        String id = r.s("comment_id");
        if (id.isEmpty()) throw new Fail(7020, "缺少贴评论ID");
        Row c = r.st.byKey(r.st.comments, "id", id);
        if (c == null) throw new Fail(7003, "错误的评论id");
        return c;
    }

    private static List<String> images(Row p) {
        List<String> out = new ArrayList<>();
        for (String s : p.g("img_url").split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static String[] size(Store st, String url) {
        String s = st.sizes.get(url.replaceAll("^/+", ""));
        return s == null ? new String[]{"0", "0"} : s.split(",");
    }

    /** CommunityBean / Category of a post as seen by me. */
    private static Row post(Store st, Row p, String me) {
        Row u = st.user(p.g("uid"));
        List<String> imgs = images(p);
        String[] wh = imgs.isEmpty() ? new String[]{"0", "0"} : size(st, imgs.get(0));
        int likes = 0;
        boolean mine = false;
        for (Row l : st.where(st.likes, "post_id", p.g("id"))) {
            likes++;
            mine |= l.g("uid").equals(me);
        }
        return p.pick("id", "uid", "title", "add_time", "content", "browse_count").with("comment_count",
                "" + st.where(st.comments, "pid", p.g("id")).size(), "likes", "" + likes, "img_nums", "" + imgs.size(),
                "is_record", p.g("p_id").isEmpty() ? "0" : "1", "img_top", Store.head(u), "nickname", u.g("nickname"),
                "other_img_0", imgs.isEmpty() ? "" : imgs.get(0), "is_like", mine ? "1" : "0", "width", wh[0], "height", wh[1]);
    }

    /** Lists the interaction for the post's (or comment's) owner and pushes it to them as a community notice (notif_type 2). */
    private static void interaction(Store st, String owner, String uid, String postId, String type, String commentId, String replyId) {
        if (owner.equals(uid)) return;
        Row i = new Row().with("id", st.id(), "owner", owner, "uid", uid, "post_id", postId, "type", type,
                "comment_id", commentId, "reply_id", replyId, "add_time", Store.now(), "is_read", "0");
        st.interactions.add(i);
        st.push(owner, sender(st.user(uid)).with("id", i.g("id"), "notif_type", "2", "type", type, "post_id", postId, "cid", commentId,
                "rid", replyId, "c_uid", uid, "is_read", "0", "is_del", "0", "time", i.g("add_time")));
    }

    private static List<Row> replies(Store st, Row c) {
        List<Row> out = new ArrayList<>();
        for (Row x : st.where(st.replies, "comment_id", c.g("id"))) {
            Row u = st.user(x.g("uid")), to = st.user(x.g("c_uid"));
            out.add(x.pick("id", "uid", "type", "c_uid", "reply_content", "add_time").with("img_top", Store.head(u),
                    "nickname", u.g("nickname"), "reply_nickname", to == null ? "" : to.g("nickname")));
        }
        return out;
    }

    private static List<Row> conversation(Store st, String a, String b) {
        List<Row> out = new ArrayList<>();
        for (Row c : st.chats)
            if ((c.g("uid").equals(a) && c.g("m_uid").equals(b)) || (c.g("uid").equals(b) && c.g("m_uid").equals(a))) out.add(c);
        return out;
    }

    private static Row byPaId(Req r) {
        r.me();
        String paId = r.s("pa_id");
        if (!paId.matches("\\d{8}")) throw new Fail(2020, "输入的啪号不是8位");
        Row u = r.st.byKey(r.st.users, "pa_id", paId);
        if (u == null || u.g("mobile").isEmpty()) throw new Fail(2002, "用户不存在");
        return u;
    }

    /** FriendBean. */
    private static Row friend(Store st, Row u) {
        boolean imgs = false;
        for (int i = 0; i < 5; i++) imgs |= !u.g("img_" + i).isEmpty();
        return u.pick("uid", "nickname", "sex", "age", "province", "signature", "pa_id").with("img_0", imgs ? "1" : "0",
                "like_you", "" + Health.likeYou(st, u.g("uid")), "ranking", Health.score(st, u).g("ranking"),
                "is_online", u.g("token").isEmpty() ? "0" : "1", "page", "1", "img_top", Store.head(u));
    }

    /** MessageList.MessageBean of a user. */
    private static Row bean(Store st, Row u, String itemType) {
        return u.pick("uid", "nickname", "deviceName", "sex", "age").with("id", u.g("uid"), "img_top", Store.head(u),
                "is_online", u.g("token").isEmpty() ? "0" : "1", "add_time", u.g("add_time"), "content", "", "itemType", itemType);
    }

    /** The sender's fields of a push payload. */
    private static Row sender(Row u) {
        return new Row().with("uid", u.g("uid"), "nickname", u.g("nickname"), "img_top", Store.head(u), "sex", u.g("sex"),
                "user_role", u.g("identity"));
    }
}

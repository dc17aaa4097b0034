// Stand-in for the app's API server: the /api.php?map=... endpoints, answered from State.
package com.dormeza.stubserver;

import com.dormeza.stubserver.State.Comment;
import com.dormeza.stubserver.State.Entry;
import com.dormeza.stubserver.State.Member;
import com.dormeza.stubserver.State.Post;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Api {
    static final String VERSION = "1.0.4", APK = "/download/app-" + VERSION + ".apk";
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("api_index_open_img", "api_user_login",
            "api_user_sms", "api_user_find_pwd", "api_user_category", "api_user_register", "api_index_client",
            "api_img_upload", "api_img_uploads"));
    private static final String MOBILE = "[1][358]\\d{9}";
    private static final Map<String, String> LABELS = new LinkedHashMap<String, String>();

    static {
        LABELS.put("company", "单位");
        LABELS.put("name", "联系人");
        LABELS.put("date", "时间");
        LABELS.put("address", "地址");
        LABELS.put("des", "详情");
    }

    private final State s;
    private final StubServer server;
    private final Random random = new Random();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    Api(State s, StubServer server) {
        this.s = s;
        this.server = server;
    }

    StubServer.Reply call(StubServer.Req r) {
        String map = r.get("map"), session = r.get("plum_session_api");
        Member me = s.member(s.sessions.get(session));
        boolean anonymous = session == null || session.isEmpty() || "null".equals(session);
        boolean open = OPEN.contains(map) || ("api_friends_search".equals(map) && "0".equals(r.get("flag")))
                || ("api_post_list".equals(map) && "3".equals(r.get("type")) && session == null)
                || ("api_post_comment_list".equals(map) && anonymous);
        if (me == null && !open) return json(fail(408, "登录已失效，请重新登录"));
        Object reply = answer(map == null ? "" : map, r, me);
        return reply instanceof StubServer.Reply ? (StubServer.Reply) reply : json(reply);
    }

    private Object answer(String map, StubServer.Req r, Member me) {
        switch (map) {
            case "api_index_open_img":
                return ok(url(s.launch));
            case "api_index_client":
                return ok(obj("version", VERSION, "address", url(APK)));
            case "api_user_category":
                return ok(s.categories);
            case "api_user_login": {
                Member m = s.byMobile(r.get("mobile"));
                if (m == null) return fail(400, "该手机号未注册");
                if (!m.pwd.equals(r.get("pwd"))) return fail(400, "密码错误");
                return ok(obj("plum_session_api", newSession(m), "login_msg", "登录成功"));
            }
            case "api_user_sms": {
                String mobile = r.get("mobile");
                if (mobile == null || !mobile.matches(MOBILE)) return fail(400, "手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                s.smsCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return ok(obj("mobile", mobile, "timestamp", timestamp, "signature", twoMd5(mobile + timestamp + code)));
            }
            case "api_user_find_pwd": {
                String mobile = r.get("keyword"), timestamp = r.get("timestamp"), pwd = r.get("pwd");
                if (timestamp == null || !twoMd5(timestamp + mobile).equals(r.get("signature"))) return fail(400, "签名错误");
                if (!smsCode(mobile, r)) return fail(400, "验证码错误");
                Member m = s.byMobile(mobile);
                if (m == null) return fail(400, "该手机号未注册");
                if (empty(pwd)) return fail(400, "密码不能为空");
                m.pwd = pwd;
                return ok(obj("msg", "密码已重置"));
            }
            case "api_user_register":
                return register(r);
            case "api_img_upload":
                if (r.files.isEmpty() || r.files.get(0).length == 0) return fail(400, "没有收到图片");
                return ok(obj("path", s.store(r.files.get(0), ".jpg")));
            case "api_img_uploads": {
                List<String> paths = new ArrayList<String>();
                for (byte[] f : r.files) if (f.length > 0) paths.add(s.store(f, ".jpg"));
                if (paths.isEmpty()) return fail(400, "没有收到图片");
                return ok(obj("path", paths));
            }
            case "api_member_change_avatar":
                if (r.files.isEmpty() || r.files.get(0).length == 0) return fail(400, "没有收到图片");
                me.avatar = s.store(r.files.get(0), ".jpg");
                return ok(obj("avatar", url(me.avatar)));
            case "api_member_get_info":
                return ok(person(me));
            case "api_member_service": {
                String token = "tk" + UUID.randomUUID().toString().replace("-", "");
                s.tokens.put(token, me.id);
                return ok(obj("token", token));
            }
            case "api_member_modify":
                return modify(r, me);
            case "api_member_pwd":
                if (!me.pwd.equals(r.get("pwd"))) return fail(400, "原密码错误");
                if (empty(r.get("npwd"))) return fail(400, "新密码不能为空");
                me.pwd = r.get("npwd");
                return ok("密码修改成功，请重新登录");
            case "api_member_mobile": {
                String mobile = r.get("mobile");
                if (mobile == null || !mobile.matches(MOBILE)) return fail(400, "手机号格式不正确");
                if (!smsCode(mobile, r)) return fail(400, "验证码错误");
                Member other = s.byMobile(mobile);
                if (other != null && other != me) return fail(400, "该手机号已被注册");
                me.mobile = mobile;
                return ok(obj("msg", "手机号已更换"));
            }
            case "api_friends_get_customer_service": {
                Member k = s.member(s.service);
                return ok(obj("id", k.id, "name", k.nickname, "avatar", url(k.avatar)));
            }
            case "api_friends_list": {
                List<Object> list = new ArrayList<Object>();
                for (int id : s.friendsOf(me.id).keySet())
                    if (s.status(me.id, id) == 0 && s.member(id) != null) list.add(member(s.member(id), me));
                return ok(list);
            }
            case "api_friends_search": {
                if (r.get("mid") != null) {
                    Member m = s.member(r.num("mid"));
                    if (m == null) return fail(400, "该用户不存在");
                    return ok(Collections.singletonList(member(m, me)));
                }
                List<Object> list = new ArrayList<Object>();
                for (Member m : page(s.members, r)) list.add(member(m, me));
                return list.isEmpty() ? fail(400, "没有更多用户了") : ok(list);
            }
            case "api_friends_handle":
                return friendHandle(r, me);
            case "api_defriend_handle": {
                Member f = s.member(r.num("fid"));
                if (f == null || f == me) return fail(400, "该用户不存在");
                if (r.num("sta") == 0) {
                    s.blocked(me.id).add(f.id);
                    return ok(obj("msg", "已加入黑名单"));
                }
                s.blocked(me.id).remove(f.id);
                s.addFriends(me.id, f.id);
                return ok(obj("msg", "已移出黑名单"));
            }
            case "api_defriend_list": {
                List<Member> blocked = new ArrayList<Member>();
                for (Member m : s.members) if (s.blocked(me.id).contains(m.id)) blocked.add(m);
                List<Object> list = new ArrayList<Object>();
                for (Member m : page(blocked, r)) list.add(member(m, me));
                return ok(list);
            }
            case "api_friends_add_note_name": {
                int mid = r.num("mid");
                if (s.status(me.id, mid) != 0) return fail(400, "你们还不是好友，不能修改备注");
                s.friendsOf(me.id).put(mid, r.get("nickname_note") == null ? "" : r.get("nickname_note"));
                return ok(obj("msg", "备注成功"));
            }
            case "api_friends_mobile":
                return matchNumbers(r, me);
            case "api_post_list":
            case "api_post_search":
                return posts(map, r, me);
            case "api_post_have_common_list": {
                List<Object> list = new ArrayList<Object>();
                for (Post p : newestFirst()) if (p.mid == me.id && s.unread(p) > 0) list.add(post(p, me));
                return list.isEmpty() ? fail(400, "暂无评论回复") : ok(list);
            }
            case "api_post_noRead": {
                int n = 0;
                for (Post p : s.posts) if (p.mid == me.id) n += s.unread(p);
                return ok(obj("number", n));
            }
            case "api_post_changeRead": {
                Post p = s.post(r.num("pid"));
                if (p == null) return fail(400, "帖子不存在");
                if (p.mid == me.id) for (Comment c : s.comments) if (c.pid == p.id) c.read = true;
                return ok(obj("msg", "已读"));
            }
            case "api_post_like": {
                Post p = s.post(r.num("pid"));
                if (p == null) return fail(400, "帖子不存在");
                p.likes.remove((Integer) me.id);
                if (r.num("like") == 1) p.likes.add(me.id);
                return ok(obj("count", p.likes.size()));
            }
            case "api_post_comment":
                return comment(r, me);
            case "api_post_comment_list":
                return comments(r);
            case "api_post_delete": {
                Post p = s.post(r.num("pid"));
                if (p == null) return fail(400, "帖子不存在");
                if (p.mid != me.id) return fail(400, "只能删除自己的帖子");
                s.posts.remove(p);
                for (Comment c : new ArrayList<Comment>(s.comments)) if (c.pid == p.id) s.comments.remove(c);
                return ok(obj("msg", "删除成功"));
            }
            case "api_post_public": {
                String content = r.get("content") == null ? "" : r.get("content").trim();
                List<String> pics = r.all("pimg[]");
                if (content.isEmpty() && pics.isEmpty()) return fail(400, "内容和图片不能都为空");
                Post p = new Post();
                p.id = s.nextPost++;
                p.mid = me.id;
                p.time = System.currentTimeMillis();
                p.title = r.get("ldes") == null ? "" : r.get("ldes");
                p.content = content;
                p.pimg.addAll(pics);
                s.posts.add(p);
                return ok(obj("msg", "发布成功"));
            }
            case "api_member_recruit":
                return page("招聘信息", s.recruits, r.num("aid"), r.get("keyword"));
            case "api_member_supply_web":
                return page("供求信息", s.supplies, 0, null);
            case "api_member_activity_web":
                return page("活动", s.activities, 0, null);
            case "api_member_recruit_public":
            case "api_member_supply_public":
                return publish(map.contains("recruit") ? s.recruits : s.supplies, r, me, "title", "name", "mobile", "des");
            case "api_member_activity_public":
                return publish(s.activities, r, me, "title", "date", "mobile", "address", "des", "company");
            default:
                return fail(404, "未知接口");
        }
    }

    private Object register(StubServer.Req r) {
        String mobile = r.get("mobile");
        if (mobile == null || !mobile.matches(MOBILE)) return fail(400, "手机号格式不正确");
        if (s.byMobile(mobile) != null) return new StubServer.Reply(500, StubServer.JSON, server.toJson(fail(500, "该手机号已被注册")));
        if (empty(r.get("pwd")) || empty(r.get("name")) || empty(r.get("company")) || empty(r.get("avatar")))
            return fail(400, "注册信息不完整");
        if (!s.categories.containsKey(r.get("category"))) return fail(400, "请选择经营类别");
        if (!region(r)) return fail(400, "省市区需填写完整");
        Member m = new Member();
        m.id = s.nextMember++;
        m.mobile = mobile;
        m.pwd = r.get("pwd");
        m.nickname = r.get("name");
        m.sex = r.num("sex");
        m.company = r.get("company");
        m.category = r.num("category");
        m.des = "";
        m.pro = r.num("pro");
        m.city = r.num("city");
        m.area = r.num("area");
        m.avatar = r.get("avatar");
        s.members.add(m);
        return ok(obj("plum_session_api", newSession(m), "msg", "注册成功"));
    }

    /** The request's code is the one last sent to this mobile. */
    private boolean smsCode(String mobile, StubServer.Req r) {
        return r.get("code") != null && r.get("code").equals(s.smsCodes.get(mobile));
    }

    private boolean region(StubServer.Req r) {
        return s.regions.containsKey(r.get("pro")) && s.regions.containsKey(r.get("city")) && s.regions.containsKey(r.get("area"));
    }

    private Object modify(StubServer.Req r, Member me) {
        if (r.get("name") != null && r.get("name").trim().isEmpty()) return fail(400, "姓名不能为空");
        if (r.get("company") != null && r.get("company").trim().isEmpty()) return fail(400, "公司名称不能为空");
        if (r.get("cate") != null && !s.categories.containsKey(r.get("cate"))) return fail(400, "经营类别不存在");
        if ((r.get("pro") != null || r.get("city") != null || r.get("area") != null) && !region(r))
            return fail(400, "请填写完整的省市区信息");
        if (r.get("name") != null) me.nickname = r.get("name").trim();
        if (r.get("company") != null) me.company = r.get("company").trim();
        if (r.get("des") != null) me.des = r.get("des");
        if (r.get("sex") != null) me.sex = r.num("sex");
        if (r.get("cate") != null) me.category = r.num("cate");
        if (r.get("pro") != null) {
            me.pro = r.num("pro");
            me.city = r.num("city");
            me.area = r.num("area");
        }
        return obj("ec", 200, "em", "修改成功", "msg", "修改成功");
    }

    private Object friendHandle(StubServer.Req r, Member me) {
        Member f = s.member(r.num("fid"));
        if (f == null) return fail(400, "该用户不存在");
        if (f == me) return fail(400, "不能添加自己为好友");
        if (r.num("sta") == 1) {
            s.removeFriends(me.id, f.id);
            return ok(obj("msg", "已删除好友"));
        }
        int status = s.status(me.id, f.id);
        if (status == 1) return fail(400, "对方已被您拉黑");
        if (status == 2) return fail(400, "您已被对方拉黑，不能添加对方为好友");
        s.addFriends(me.id, f.id);
        return ok(obj("msg", "已加为好友"));
    }

    private Object matchNumbers(StubServer.Req r, Member me) {
        Set<String> mobiles = new HashSet<String>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.get("friends")).getAsJsonObject().entrySet()) {
                String digits = e.getValue().getAsString().replaceAll("\\D", "");
                mobiles.add(digits.length() > 11 ? digits.substring(digits.length() - 11) : digits);
            }
        } catch (RuntimeException e) {
            return fail(400, "通讯录数据有误");
        }
        List<Object> list = new ArrayList<Object>();
        for (Member m : s.members) if (m != me && mobiles.contains(m.mobile)) list.add(member(m, me));
        return list.isEmpty() ? fail(400, "通讯录中没有已注册的用户") : ok(list);
    }

    private Object posts(String map, StubServer.Req r, Member me) {
        int type = r.num("type"), mid = r.num("mid"), category = r.num("category"), pro = r.num("pro"), city = r.num("city");
        List<Post> found = new ArrayList<Post>();
        for (Post p : newestFirst()) {
            Member a = s.member(p.mid);
            boolean take;
            if (map.equals("api_post_search")) {
                take = r.get("mid") != null ? p.mid == mid
                        : (category == 0 || a.category == category) && (pro == 0 || a.pro == pro) && (city == 0 || a.city == city);
            } else if (type == 0) {
                take = p.mid == me.id;
            } else if (type == 1) {
                take = p.mid == me.id || s.status(me.id, p.mid) == 0;
            } else if (type == 2) {
                take = a.city == me.city;
            } else {
                take = true;
            }
            if (take) found.add(p);
        }
        List<Object> list = new ArrayList<Object>();
        for (Post p : page(found, r)) list.add(post(p, me));
        return list.isEmpty() ? fail(400, "暂无帖子") : ok(list);
    }

    private Object comment(StubServer.Req r, Member me) {
        Post p = s.post(r.num("p_id"));
        if (p == null) return fail(400, "帖子不存在");
        String text = r.get("comment") == null ? "" : r.get("comment").trim();
        if (text.isEmpty()) return fail(400, "评论内容不能为空");
        int cid = r.num("c_id");
        if (cid > 0 && (s.comment(cid) == null || s.comment(cid).pid != p.id)) return fail(400, "回复的评论不存在");
        Comment c = new Comment();
        c.id = s.nextComment++;
        c.pid = p.id;
        c.mid = me.id;
        c.cid = cid;
        c.content = text;
        c.time = System.currentTimeMillis();
        c.read = p.mid == me.id;
        s.comments.add(c);
        return ok(obj("msg", "评论成功"));
    }

    private Object comments(StubServer.Req r) {
        Post p = s.post(r.num("pid"));
        if (p == null) return fail(400, "帖子不存在");
        List<Object> list = new ArrayList<Object>();
        for (Comment c : s.comments) {
            if (c.pid != p.id) continue;
            Member a = s.member(c.mid);
            List<Object> replies = new ArrayList<Object>();
            for (Comment x : s.comments)
                if (x.cid == c.id) replies.add(obj("reply_name", s.member(x.mid).nickname, "nickname", a.nickname, "reply_content", x.content));
            Comment parent = c.cid > 0 ? s.comment(c.cid) : null;
            list.add(obj("id", c.id, "nikename", a.nickname, "c_id", c.cid, "content", c.content, "createtime", format.format(new Date(c.time)),
                    "mid", c.mid, "head", url(a.avatar), "replyName", parent == null ? "" : s.member(parent.mid).nickname, "reply", replies));
        }
        return ok(list);
    }

    private StubServer.Reply page(String title, List<Entry> entries, int city, String keyword) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        int shown = 0;
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            String t = e.fields.get("title");
            if ((city > 0 && e.city != city) || (!empty(keyword) && (t == null || !t.contains(keyword)))) continue;
            shown++;
            h.append("<div class=\"entry\"><h4>").append(esc(t)).append("</h4><p>地区：").append(esc(s.regions.get("" + e.pro)))
                    .append(" ").append(esc(s.regions.get("" + e.city))).append("</p>");
            for (Map.Entry<String, String> l : LABELS.entrySet())
                if (!empty(e.fields.get(l.getKey())))
                    h.append("<p>").append(l.getValue()).append("：").append(esc(e.fields.get(l.getKey()))).append("</p>");
            String tel = esc(e.fields.get("mobile"));
            h.append("<p>电话：<a href=\"tel:").append(tel).append("\">").append(tel).append("</a></p><p>发布于 ")
                    .append(format.format(new Date(e.time))).append("</p></div><hr>");
        }
        if (shown == 0) h.append("<p>暂无信息</p>");
        return new StubServer.Reply(200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object publish(List<Entry> list, StubServer.Req r, Member me, String... keys) {
        String refused = empty(r.get("title")) ? "标题不能为空" : empty(r.get("mobile")) ? "联系电话不能为空"
                : r.num("pro") <= 0 || r.num("city") <= 0 ? "请选择省份和城市" : null;
        if (refused != null) return obj("ec", 400, "em", refused, "data", obj("em", refused));
        Entry e = new Entry();
        e.id = s.nextEntry++;
        e.mid = me.id;
        e.pro = r.num("pro");
        e.city = r.num("city");
        e.time = System.currentTimeMillis();
        for (String k : keys) e.fields.put(k, r.get(k) == null ? "" : r.get(k));
        list.add(e);
        return ok(obj("id", e.id, "msg", "发布成功"));
    }

    private Map<String, Object> member(Member m, Member viewer) {
        return obj("mid", m.id, "nickname", m.nickname, "avatar", url(m.avatar), "sex", m.sex, "company", m.company,
                "address", address(m), "status", viewer == null ? 3 : s.status(viewer.id, m.id), "category", category(m),
                "desc", m.des, "nickname_note", viewer == null ? "" : s.note(viewer.id, m.id));
    }

    private Map<String, Object> person(Member m) {
        return obj("id", m.id, "nickname", m.nickname, "avatar", url(m.avatar), "sex", m.sex, "pro", m.pro, "city", m.city,
                "area", m.area, "company", m.company, "des", m.des, "category", m.category, "p_name", s.regions.get("" + m.pro),
                "c_name", s.regions.get("" + m.city), "a_name", s.regions.get("" + m.area), "category_name", category(m));
    }

    private Map<String, Object> post(Post p, Member viewer) {
        Member a = s.member(p.mid);
        List<String> names = new ArrayList<String>();
        StringBuilder html = new StringBuilder();
        for (int id : p.likes) {
            Member l = s.member(id);
            if (l == null) continue;
            names.add(l.nickname);
            html.append(html.length() > 0 ? "、" : "").append("<a href=\"id:").append(id).append("\">").append(esc(l.nickname)).append("</a>");
        }
        int comments = 0;
        for (Comment c : s.comments) if (c.pid == p.id) comments++;
        String show = p.content.length() > 50 ? p.content.substring(0, 50) : p.content;
        return obj("pid", p.id, "mid", String.valueOf(p.mid), "nickname", a.nickname,
                "nickname_note", viewer == null ? "" : s.note(viewer.id, a.id), "avatar", url(a.avatar),
                "time", format.format(new Date(p.time)), "content", p.content, "show", show, "comment", String.valueOf(comments),
                "like", String.valueOf(p.likes.size()), "mylike", viewer != null && p.likes.contains(viewer.id) ? 1 : 0,
                "no_read", viewer != null && viewer.id == p.mid ? s.unread(p) : 0, "category", category(a), "company", a.company,
                "address", address(a), "pimg", p.pimg, "like_name", names, "like_str", html.toString());
    }

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<Post>(s.posts);
        Collections.reverse(list);
        return list;
    }

    private static <T> List<T> page(List<T> list, StubServer.Req r) {
        int from = Math.max(0, r.num("page")) * 10;
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + 10));
    }

    private String newSession(Member m) {
        String session = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(session, m.id);
        return session;
    }

    private String address(Member m) {
        return s.regions.get("" + m.pro) + " " + s.regions.get("" + m.city);
    }

    private String category(Member m) {
        String name = s.categories.get("" + m.category);
        return name == null ? "" : name;
    }

    private String url(String path) {
        return path == null || path.startsWith("http") ? path : server.baseUrl() + path;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return obj("ec", 200, "em", "ok", "data", data);
    }

    static Map<String, Object> fail(int ec, String em) {
        return obj("ec", ec, "em", em);
    }

    private StubServer.Reply json(Object o) {
        return new StubServer.Reply(200, StubServer.JSON, server.toJson(o));
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String twoMd5(String v) {
        return md5(md5(v));
    }

    private static String md5(String v) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (see Server). In-memory state of the backend stand-in (fresh for every {@link Server#start}), the JSON views
 * shared by several handlers, and the system messages (kept for GET /messages and sent through
 * the IM as RC:TxtMsg into the SYSTEM conversation systemType<type>, from "100" for likes and from
 * systemType<type> otherwise, with a MyMessage
 * JSON in "extra").
 * Ids are numeric strings per kind: users from 10001, everything else from 1. The record fields
 * are public so a test can read them; callers lock on the store.
 */
public class Store {
    public static class User {
        public String id, phone = "", name, sex = "1", sign = "", birthday = "", faceUrl = "";
        public String qqOpenid = "", wxId = "", token = "";
        public int usable, historyAmount;
        public boolean gotStartCandy;
        public final Set<String> missions = new HashSet<>();
        /** Goods ids this user liked, oldest first. */
        public final List<String> praised = new ArrayList<>();
    }

    /** status 1 waiting / 2 given (recipient chosen) / 3 shipped / 4 received; opStatus 3 = taken down. */
    public static class Goods {
        public String id, ownerId, title, description, pics, mainPic, categoryId, category;
        public String province, city, county;
        public int status = 1, opStatus, offType, offAt, createdAt;
        /** 0 not shipped, 1 express, 2 face to face. */
        public int shareType;
        /** The giver's reward for express / face-to-face delivery, fixed when the recipient is chosen. */
        public int rewardExpress, rewardFace;
        public String offReason = "", toUserId = "", thanks = "", companyCode = "", companyName = "", expressNo = "";
        public final Set<String> praise = new LinkedHashSet<>();
        /** Logistics trace entries {acceptStation, acceptTime}, oldest first. */
        public final List<JSONObject> traces = new ArrayList<>();
    }

    /** A comment (parentId "") or a reply to one (parentId = the comment's id). */
    public static class Comment {
        public String id, goodsId, userId, parentId = "", replyUserId = "", content;
        public int createdAt;
    }

    public static class Address {
        public String id, userId, name, phone, province, city, county, address, provinceId, cityId, countyId;
        public int df;
    }

    /** status 1 applying / 2 failed / 3 succeeded / 4 received / 0 cancelled. */
    public static class Apply {
        public String id, goodsId, userId, reason, name, phone, province, city, county, address, provinceId, cityId, countyId;
        public int giftType, candy, status = 1, createdAt, decidedAt;
    }

    /** Frozen candy: kind 1 an applicant's gift (until fail/cancel/receipt), 2 a giver's reward (until receipt). */
    public static class Freeze {
        public String id, userId, goodsId, toUserId;
        public int kind, amount, createdAt;
    }

    public static class Message {
        public String id, toUserId, title, content, picUrl, subTitle, op, opName, opId;
        public int type, time;
    }

    /** type 1 goods, 2 user, 3 deal (targetId = goods id, user id or application id). */
    public static class Complaint {
        public String id, userId, reasonId, pics, targetId, content;
        public int type;
    }

    public static class Feedback {
        public String id, userId, content;
    }

    public static class Share {
        public String id, userId, platform, goodsId, type;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Goods> goods = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Address> addresses = new LinkedHashMap<>();
    public final Map<String, Apply> applies = new LinkedHashMap<>();
    public final List<Freeze> freezes = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    /** user id → ids of the users they follow, in follow order. */
    public final Map<String, LinkedHashSet<String>> follows = new HashMap<>();
    /** phone → latest SMS code. */
    public final Map<String, String> smsCodes = new HashMap<>();

    final String url;
    final Im im;
    /** data.json: reference data the app only reads (a test may change it). */
    public final JSONObject ref;
    private final Map<String, Integer> seq = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(String url, Im im, JSONObject ref) {
        this.url = url;
        this.im = im;
        this.ref = ref;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    String nextId(String kind) {
        int n = seq.merge(kind, 1, Integer::sum);
        return String.valueOf(kind.equals("user") ? 10000 + n : n);
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** A reference picture or page path from data.json made absolute on this server. */
    String abs(String path) {
        return path != null && path.startsWith("/") ? url + path : path;
    }

    User auth(String uid, String token) {
        User u = users.get(uid);
        return u != null && !token.isEmpty() && token.equals(u.token) ? u : null;
    }

    User newUser() {
        User u = new User();
        u.id = nextId("user");
        u.name = "用户" + u.id;
        u.faceUrl = abs(ref.getString("defaultFace"));
        users.put(u.id, u);
        return u;
    }

    /** The starting candy, once per user, when they first have a phone number. */
    void giveStartCandy(User u) {
        if (u.gotStartCandy) return;
        u.gotStartCandy = true;
        int candy = ref.getIntValue("startCandy");
        u.usable += candy;
        notify(u.id, 4, null, null, "欢迎加入，送你" + candy + "个糖果", "糖果可以用来申请喜欢的物品", "", "E03", "我的糖果", "");
    }

    // ---------------------------------------------------------------- candy

    int frozen(String userId) {
        int sum = 0;
        for (Freeze f : freezes) if (f.userId.equals(userId)) sum += f.amount;
        return sum;
    }

    Freeze freeze(String userId, String goodsId, String toUserId, int kind, int amount) {
        Freeze f = new Freeze();
        f.id = nextId("freeze");
        f.userId = userId;
        f.goodsId = goodsId;
        f.toUserId = toUserId;
        f.kind = kind;
        f.amount = amount;
        f.createdAt = now();
        freezes.add(f);
        return f;
    }

    Freeze findFreeze(String userId, String goodsId, int kind) {
        for (Freeze f : freezes) if (f.userId.equals(userId) && f.goodsId.equals(goodsId) && f.kind == kind) return f;
        return null;
    }

    /** Ends an application that did not go through: its frozen gift goes back to usable. */
    void endApply(Apply a, int status) {
        a.status = status;
        a.decidedAt = now();
        Freeze f = findFreeze(a.userId, a.goodsId, 1);
        if (f != null) {
            freezes.remove(f);
            users.get(a.userId).usable += f.amount;
        }
    }

    void reward(User u, int candy) {
        u.usable += candy;
        u.historyAmount += candy;
    }

    /** Awards a candy mission the first time its event happens for the user. */
    void mission(User u, String event) {
        for (JSONObject m : ref.getJSONArray("missions").toJavaList(JSONObject.class)) {
            if (event.equals(m.getString("event")) && u.missions.add(m.getString("id"))) {
                reward(u, m.getIntValue("candy"));
                notify(u.id, 4, null, null, "完成任务「" + m.getString("title") + "」，获得" + m.getIntValue("candy") + "个糖果",
                        m.getString("description"), "", "E03", "我的糖果", "");
            }
        }
    }

    JSONObject gift(int type) {
        JSONArray gifts = ref.getJSONArray("gifts");
        return type >= 1 && type <= gifts.size() ? gifts.getJSONObject(type - 1) : null;
    }

    /**
     * The candy a giver gets for choosing this applicant: their gift, plus (express) a share of
     * the gifts of the others still applying. Fixed on the goods at the time of giving.
     */
    int rewardFor(Apply chosen, boolean express) {
        int others = 0;
        for (Apply a : applies.values()) if (a.goodsId.equals(chosen.goodsId) && a != chosen && a.status == 1) others += a.candy;
        return chosen.candy + (express ? others * ref.getIntValue("expressBonusPercent") / 100 : 0);
    }

    // ---------------------------------------------------------------- counts

    int applyCount(Goods g) {
        int n = 0;
        for (Apply a : applies.values()) if (a.goodsId.equals(g.id) && a.status != 0) n++;
        return n;
    }

    int msgCount(Goods g) {
        int n = 0;
        for (Comment c : comments.values()) if (c.goodsId.equals(g.id)) n++;
        return n;
    }

    /** The user's open application for the goods (applying, succeeded or received), or null. */
    Apply applyOf(String goodsId, String userId) {
        for (Apply a : applies.values())
            if (a.goodsId.equals(goodsId) && a.userId.equals(userId) && (a.status == 1 || a.status == 3 || a.status == 4)) return a;
        return null;
    }

    Apply chosenApply(Goods g) {
        return g.toUserId.isEmpty() ? null : applyOf(g.id, g.toUserId);
    }

    /** User centre tabs: 1 waiting, 2 given away (status 2..4), 3 got (recipient, status 2..4). */
    List<Goods> userGoods(String userId, int type) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : newestFirst()) {
            if (g.opStatus == 3) continue;
            if (type == 1 && g.ownerId.equals(userId) && g.status == 1
                    || type == 2 && g.ownerId.equals(userId) && g.status >= 2
                    || type == 3 && g.toUserId.equals(userId) && g.status >= 2) out.add(g);
        }
        return out;
    }

    List<Goods> newestFirst() {
        List<Goods> out = new ArrayList<>(goods.values());
        Collections.reverse(out);
        return out;
    }

    boolean follows(String userId, String friendId) {
        return userId != null && follows.getOrDefault(userId, new LinkedHashSet<>()).contains(friendId);
    }

    // ---------------------------------------------------------------- views

    JSONObject userBrief(User u) {
        return Server.obj("userId", u.id, "name", u.name, "faceUrl", u.faceUrl);
    }

    /** UserInfoBean with the counts the user centre shows; relationship 1 = the viewer follows them. */
    JSONObject userInfo(User u, User viewer) {
        JSONObject o = userBrief(u);
        o.put("sex", u.sex);
        o.put("sign", u.sign);
        o.put("birthday", u.birthday);
        o.put("historyAmount", String.valueOf(u.historyAmount));
        o.put("goodsWaitCount", String.valueOf(userGoods(u.id, 1).size()));
        o.put("goodsSendOutCount", String.valueOf(userGoods(u.id, 2).size()));
        o.put("goodsGetCount", String.valueOf(userGoods(u.id, 3).size()));
        o.put("relationship", viewer != null && follows(viewer.id, u.id) ? 1 : 0);
        return o;
    }

    /** GoodsBean as the lists and the details page read it. */
    JSONObject goodsJson(Goods g, User viewer) {
        JSONObject o = Server.obj("id", g.id, "title", g.title, "description", g.description, "pics", g.pics,
                "mainPic", g.mainPic, "webUrl", webUrl(g), "province", g.province, "city", g.city, "county", g.county,
                "categoryId", g.categoryId, "category", g.category, "status", g.status, "opStatus", g.opStatus,
                "applyCount", applyCount(g), "msgCount", msgCount(g), "praiseCount", g.praise.size(),
                "hasPraise", viewer != null && g.praise.contains(viewer.id),
                "hasApply", viewer != null && applyOf(g.id, viewer.id) != null,
                "shareType", g.shareType, "createdAt", g.createdAt);
        return o;
    }

    /** ApiGoodsListBean: GoodsBean plus the owner. */
    JSONObject goodsItem(Goods g, User viewer) {
        JSONObject o = goodsJson(g, viewer);
        o.put("user", userBrief(users.get(g.ownerId)));
        return o;
    }

    String webUrl(Goods g) {
        return url + "/web/goods-" + g.id + ".html";
    }

    // ---------------------------------------------------------------- messages

    /** A system message sent from its conversation's own sender, systemType<type>. */
    void notify(String toUserId, int type, User actor, Goods g, String title, String content, String subTitle,
                String op, String opName, String opId) {
        notify("systemType" + type, toUserId, type, actor, g, title, content, subTitle, op, opName, opId);
    }

    /**
     * Records a system message of the given type for a user and sends it through the IM from
     * sender from ("100" for likes only: the app raises its likes notification for that sender).
     * actor may be null (the system), g may be null.
     */
    void notify(String from, String toUserId, int type, User actor, Goods g, String title, String content, String subTitle,
                String op, String opName, String opId) {
        if (actor != null && actor.id.equals(toUserId)) return;
        Message m = new Message();
        m.id = nextId("message");
        m.toUserId = toUserId;
        m.type = type;
        m.time = now();
        m.title = title;
        m.content = content;
        m.subTitle = subTitle;
        m.picUrl = g != null ? g.mainPic : abs(systemUser("systemType" + type).getString("faceUrl"));
        m.op = op;
        m.opName = opName;
        m.opId = opId;
        messages.add(m);

        JSONObject extra = Server.obj("messageId", Integer.parseInt(m.id), "type", type,
                "user", actor != null ? userBrief(actor) : systemUser("100"),
                "object", g != null ? goodsJson(g, null) : null, "content", content);
        JSONObject text = Server.obj("content", title, "extra", JSON.toJSONString(extra));
        im.send(from, toUserId, "systemType" + type, "RC:TxtMsg", text);
    }

    JSONObject systemUser(String id) {
        for (JSONObject s : ref.getJSONArray("systemUsers").toJavaList(JSONObject.class))
            if (s.getString("userId").equals(id)) return Server.obj("userId", id, "name", s.getString("name"), "faceUrl", abs(s.getString("faceUrl")));
        return null;
    }
}

package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import static backend.Server.bad;
import static backend.Server.err;
import static backend.Server.list;
import static backend.Server.notFound;
import static backend.Server.obj;
import static backend.Server.ok;
import static backend.Server.page;

/**
 * Part of the backend stand-in (see Server). Users: SMS sign-in (a new phone makes a new user with the starting candy), QQ / WeChat sign-in
 * and phone binding, profile, user pages, follows, delivery addresses, system messages,
 * complaints, feedback, version check, share reports and the IM token.
 * WeChat sign-in takes the "code" the client got as the WeChat identity (the stand-in for
 * WeChat's code exchange); QQ takes "openid". A third-party user gets the starting candy when a
 * phone number is first bound.
 */
class UserApi {
    static boolean phoneOk(String phone) {
        return phone.matches("1\\d{10}");
    }

    static void register(Server s, Store st) {
        s.pub("POST", "/sms/code", r -> {
            String phone = r.p("phone").trim();
            if (!phoneOk(phone)) return err(418, "手机号码格式不正确");
            String code = st.newSmsCode();
            st.smsCodes.put(phone, code);
            // The code is only printed to standard output. No text message is sent, though the
            // reply says it was.
            System.out.println("SMS code for " + phone + ": " + code);
            return ok(null, "验证码已发送");
        });
        s.pub("POST", "/login/phone", r -> {
            String phone = r.p("phone").trim();
            JSONObject refused = checkCode(st, phone, r.p("code"));
            if (refused != null) return refused;
            Store.User u = byPhone(st, phone);
            if (u == null) {
                u = st.newUser();
                u.phone = phone;
                u.name = "用户" + phone.substring(7);
                st.giveStartCandy(u);
            }
            return ok(signIn(st, u), "登录成功");
        });
        s.pub("POST", "/login/third", r -> {
            int type = r.i("type", -1);
            // In WeChat's own sign-in, the one-time code is exchanged on the server for a stable
            // openid. Here the code itself is stored as the identity, so a client that sends a
            // fresh code each time gets a new user on every WeChat sign-in.
            String identity = type == 0 ? r.p("code") : type == 1 ? r.p("openid") : "";
            if (identity.isEmpty()) return bad("登录失败");
            Store.User u = null;
            for (Store.User x : st.users.values()) if (identity.equals(type == 0 ? x.wxId : x.qqOpenid)) u = x;
            if (u == null) {
                u = st.newUser();
                if (type == 0) u.wxId = identity;
                else u.qqOpenid = identity;
                if (!r.p("nickname").isEmpty()) u.name = r.p("nickname");
                if (!r.p("headimgurl").isEmpty()) u.faceUrl = r.p("headimgurl");
                if (!r.p("sex").isEmpty()) u.sex = r.p("sex");
            }
            JSONObject data = signIn(st, u);
            data.put("hasPhone", u.phone.isEmpty() ? 0 : 1);
            return ok(data, "登录成功");
        });
        s.pub("POST", "/login/third/check", r -> {
            // exist: 0 no account with this phone, 1 an account without this kind of
            // third-party sign-in, 2 an account already bound to one.
            String phone = r.p("phone").trim();
            if (!phoneOk(phone)) return err(418, "手机号码格式不正确");
            Store.User u = byPhone(st, phone);
            int exist = u == null ? 0 : (r.i("type", 0) == 0 ? u.wxId : u.qqOpenid).isEmpty() ? 1 : 2;
            return ok(obj("exist", exist));
        });
        s.auth("POST", "/login/third/bind", r -> {
            String phone = r.p("phone").trim();
            JSONObject refused = checkCode(st, phone, r.p("code"));
            if (refused != null) return refused;
            Store.User me = r.user, owner = byPhone(st, phone);
            if (owner == null || owner == me) {
                me.phone = phone;
                st.giveStartCandy(me);
                return ok(obj("userId", me.id, "accessToken", me.token), "绑定成功");
            }
            if (!me.wxId.isEmpty() && !owner.wxId.isEmpty() || !me.qqOpenid.isEmpty() && !owner.qqOpenid.isEmpty())
                return bad("该手机号已绑定其他账号");
            if (!me.wxId.isEmpty()) owner.wxId = me.wxId;
            if (!me.qqOpenid.isEmpty()) owner.qqOpenid = me.qqOpenid;
            me.wxId = "";
            me.qqOpenid = "";
            me.token = "";
            return ok(signIn(st, owner), "绑定成功");
        });
        s.auth("POST", "/user/update", r -> {
            Store.User u = r.user;
            if (r.params.containsKey("name")) {
                String name = r.p("name").trim();
                if (name.isEmpty() || name.length() > 20) return bad("昵称为1-20个字");
                u.name = name;
            }
            if (r.params.containsKey("sex")) u.sex = r.p("sex");
            // The profile text comes as "signature": "sign" is the request signature.
            if (r.params.containsKey("signature")) u.sign = r.p("signature");
            if (r.params.containsKey("faceUrl")) u.faceUrl = r.p("faceUrl");
            if (r.params.containsKey("birthday")) u.birthday = r.p("birthday");
            return ok(profile(st, u), "修改成功");
        });
        s.auth("GET", "/my", r -> ok(profile(st, r.user)));
        s.pub("GET", "/user/index/{userId}", r -> {
            Store.User u = st.users.get(r.v(0));
            return u == null ? notFound() : ok(st.userInfo(u, r.user));
        });
        s.pub("POST", "/users/info", r -> {
            JSONArray out = new JSONArray();
            for (String id : r.p("ids").split(",")) {
                Store.User u = st.users.get(id.trim());
                JSONObject sys = st.systemUser(id.trim());
                if (u != null) out.add(st.userBrief(u));
                else if (sys != null) out.add(sys);
            }
            return ok(out);
        });
        s.auth("GET", "/auth/rongCloud", r -> ok(obj("userId", r.user.id, "token", st.im.tokenFor(r.user.id))));

        s.auth("POST", "/follow", r -> {
            Store.User f = st.users.get(r.p("friendUserId"));
            if (f == null) return notFound();
            if (f == r.user) return bad("不能关注自己");
            st.follows.computeIfAbsent(r.user.id, k -> new LinkedHashSet<>()).add(f.id);
            return ok(null, "关注成功");
        });
        s.auth("DELETE", "/follow", r -> {
            Store.User f = st.users.get(r.p("friendUserId"));
            if (f == null) return notFound();
            st.follows.getOrDefault(r.user.id, new LinkedHashSet<>()).remove(f.id);
            return ok(null, "已取消关注");
        });
        s.auth("GET", "/follow/users", r -> {
            // relationship 1 followed, 2 following each other.
            List<String> ids = new ArrayList<>(st.follows.getOrDefault(r.user.id, new LinkedHashSet<>()));
            return ok(list(ids, id -> {
                Store.User f = st.users.get(id);
                return obj("friendUserId", f.id, "friendName", f.name, "friendFaceUrl", f.faceUrl,
                        "relationship", st.follows(f.id, r.user.id) ? 2 : 1);
            }));
        });

        s.auth("GET", "/deliveryAddress", r -> ok(list(addresses(st, r.user), a -> address(a))));
        s.auth("POST", "/deliveryAddress", r -> {
            Store.Address a = new Store.Address();
            a.id = st.nextId("address");
            a.userId = r.user.id;
            JSONObject refused = fillAddress(a, r);
            if (refused != null) return refused;
            st.addresses.put(a.id, a);
            fixDefault(st, r.user, a);
            return ok(address(a), "添加成功");
        });
        s.auth("PUT", "/deliveryAddress/{id}", r -> {
            Store.Address a = st.addresses.get(r.v(0));
            if (a == null || !a.userId.equals(r.user.id)) return notFound();
            JSONObject refused = fillAddress(a, r);
            if (refused != null) return refused;
            fixDefault(st, r.user, a);
            return ok(address(a), "修改成功");
        });
        s.auth("PUT", "/deliveryAddress/default/{id}", r -> {
            Store.Address a = st.addresses.get(r.v(0));
            if (a == null || !a.userId.equals(r.user.id)) return notFound();
            a.df = 1;
            fixDefault(st, r.user, a);
            return ok(null, "设置成功");
        });
        s.auth("DELETE", "/deliveryAddress/{id}", r -> {
            Store.Address a = st.addresses.get(r.v(0));
            if (a == null || !a.userId.equals(r.user.id)) return notFound();
            st.addresses.remove(a.id);
            List<Store.Address> left = addresses(st, r.user);
            if (a.df == 1 && !left.isEmpty()) left.get(0).df = 1;
            return ok(null, "删除成功");
        });

        s.auth("GET", "/messages", r -> {
            int type = r.i("type", 0);
            List<Store.Message> mine = new ArrayList<>();
            for (Store.Message m : st.messages) if (m.toUserId.equals(r.user.id) && (type == 0 || m.type == type)) mine.add(0, m);
            return ok(page(r.page(), mine, m -> obj("toUserId", m.toUserId, "type", m.type, "content",
                    obj("id", m.id, "title", m.title, "time", m.time, "content", m.content, "picUrl", m.picUrl,
                            "subTitle", m.subTitle, "op", m.op, "opName", m.opName, "opId", m.opId))));
        });

        s.pub("GET", "/complain/reasons/{type}", r -> {
            JSONArray reasons = st.ref.getJSONObject("complainReasons").getJSONArray(r.v(0));
            return reasons == null ? notFound() : ok(reasons);
        });
        s.auth("POST", "/goods/complain", r -> complain(st, r, 1, r.p("goodsId"), st.goods.containsKey(r.p("goodsId"))));
        s.auth("POST", "/complain/user", r -> complain(st, r, 2, r.p("toUserId"), st.users.containsKey(r.p("toUserId"))));
        s.auth("POST", "/complain/deal", r -> {
            Store.Apply a = st.applies.get(r.p("dealId"));
            return complain(st, r, 3, r.p("dealId"), a != null && a.userId.equals(r.user.id));
        });
        s.pub("POST", "/feedback", r -> { // the app sends feedback signed in or not
            String content = r.p("content").trim();
            if (content.isEmpty() || content.length() > 1000) return bad("反馈内容为1-1000个字");
            Store.Feedback f = new Store.Feedback();
            f.id = st.nextId("feedback");
            f.userId = r.user == null ? "" : r.user.id;
            f.content = content;
            st.feedback.add(f);
            return ok(null, "感谢你的反馈");
        });

        s.pub("POST", "/check/version", r -> {
            JSONObject v = st.ref.getJSONObject("version");
            return ok(obj("cloudVer", System.getProperty("backend.version", v.getString("cloudVer")),
                    "title", v.getString("title"), "des", v.getString("des"), "force", v.getIntValue("force"),
                    "alert", v.getIntValue("alert"), "fileUrl", st.url + "/apk/" + v.getString("apk") + ".apk"));
        });
        s.pub("POST", "/share/thirdParty", r -> {
            if (!r.p("goodsId").isEmpty() && !st.goods.containsKey(r.p("goodsId"))) return notFound();
            Store.Share sh = new Store.Share();
            sh.id = st.nextId("share");
            sh.userId = r.user == null ? "" : r.user.id;
            sh.platform = r.p("platform");
            sh.goodsId = r.p("goodsId");
            sh.type = r.p("type");
            st.shares.add(sh);
            if (r.user != null) st.mission(r.user, "share");
            return ok(null, "分享成功");
        });
    }

    /** 418 for a bad phone, 400 "验证码错误" unless the code is the latest sent to it (used up on success). */
    static JSONObject checkCode(Store st, String phone, String code) {
        if (!phoneOk(phone)) return err(418, "手机号码格式不正确");
        if (code.isEmpty() || !code.equals(st.smsCodes.get(phone))) return err(400, "验证码错误");
        st.smsCodes.remove(phone);
        return null;
    }

    static Store.User byPhone(Store st, String phone) {
        for (Store.User u : st.users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** A new access token for the user (earlier ones stop working). */
    static JSONObject signIn(Store st, Store.User u) {
        u.token = st.newToken();
        return obj("userId", u.id, "accessToken", u.token);
    }

    /** ApiMyBean plus the profile fields. */
    static JSONObject profile(Store st, Store.User u) {
        int goodsCount = 0, applyCount = 0;
        for (Store.Goods g : st.goods.values()) if (g.ownerId.equals(u.id) && g.opStatus != 3) goodsCount++;
        for (Store.Apply a : st.applies.values()) if (a.userId.equals(u.id) && a.status != 0) applyCount++;
        int praiseCount = 0;
        for (String id : u.praised) if (st.goods.containsKey(id)) praiseCount++;
        JSONObject o = st.userBrief(u);
        o.put("phone", u.phone);
        o.put("sex", u.sex);
        o.put("sign", u.sign);
        o.put("birthday", u.birthday);
        o.put("hasBindWx", u.wxId.isEmpty() ? 0 : 1);
        o.put("hasBindQQ", u.qqOpenid.isEmpty() ? 0 : 1);
        o.put("usable", u.usable);
        o.put("frozen", st.frozen(u.id));
        o.put("historyAmount", u.historyAmount);
        o.put("goodsCount", goodsCount);
        o.put("goodsSendOutCount", st.userGoods(u.id, 2).size());
        o.put("applyCount", applyCount);
        o.put("praiseCount", praiseCount);
        return o;
    }

    static List<Store.Address> addresses(Store st, Store.User u) {
        List<Store.Address> out = new ArrayList<>();
        for (Store.Address a : st.addresses.values()) if (a.userId.equals(u.id)) out.add(a);
        return out;
    }

    static JSONObject fillAddress(Store.Address a, Server.Req r) {
        if (!phoneOk(r.p("phone").trim())) return err(418, "手机号码格式不正确");
        if (r.p("name").trim().isEmpty() || r.p("address").trim().isEmpty() || r.p("province").isEmpty())
            return bad("请填写完整的收货地址");
        a.name = r.p("name").trim();
        a.phone = r.p("phone").trim();
        a.province = r.p("province");
        a.city = r.p("city");
        a.county = r.p("county");
        a.address = r.p("address").trim();
        a.provinceId = r.p("provinceId");
        a.cityId = r.p("cityId");
        a.countyId = r.p("countyId");
        a.df = r.i("df", 0) == 1 ? 1 : 0;
        return null;
    }

    /** Exactly one default address: the one just set, or the first when none is. */
    static void fixDefault(Store st, Store.User u, Store.Address changed) {
        List<Store.Address> all = addresses(st, u);
        if (changed.df == 1) {
            for (Store.Address a : all) if (a != changed) a.df = 0;
        } else if (all.stream().noneMatch(a -> a.df == 1)) {
            all.get(0).df = 1;
        }
    }

    static JSONObject address(Store.Address a) {
        return obj("id", a.id, "name", a.name, "phone", a.phone, "province", a.province, "city", a.city, "county", a.county,
                "address", a.address, "provinceId", a.provinceId, "cityId", a.cityId, "countyId", a.countyId, "df", a.df);
    }

    static JSONObject complain(Store st, Server.Req r, int type, String targetId, boolean targetOk) {
        if (!targetOk) return notFound();
        boolean reasonOk = false;
        for (Object o : st.ref.getJSONObject("complainReasons").getJSONArray(String.valueOf(type)))
            reasonOk |= ((JSONObject) o).getString("id").equals(r.p("reasonId"));
        if (!reasonOk) return bad("请选择举报原因");
        String content = r.p("content").trim();
        if (content.isEmpty() || content.length() > 1000) return bad("举报内容为1-1000个字");
        Store.Complaint c = new Store.Complaint();
        c.id = st.nextId("complaint");
        c.userId = r.user.id;
        c.type = type;
        c.reasonId = r.p("reasonId");
        c.pics = r.p("pics");
        c.targetId = targetId;
        c.content = content;
        st.complaints.add(c);
        return ok(obj("id", c.id), "举报已提交");
    }
}

package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static backend.Server.bad;
import static backend.Server.err;
import static backend.Server.list;
import static backend.Server.notFound;
import static backend.Server.obj;
import static backend.Server.ok;
import static backend.Server.page;

/**
 * Part of the backend stand-in (see Server). The deal flow and candy. Applying freezes the chosen gift's candy (usable → frozen); the owner
 * gives to one applicant (their application succeeds, the other open ones fail and get their
 * candy back), ships (express or face to face: the owner's reward is frozen for them), and the
 * recipient confirms receipt with thanks (the recipient's frozen gift is spent, the owner's
 * reward becomes usable and counts in historyAmount). An applicant may cancel an open
 * application 24 h after applying, and give up a succeeded one when the owner has not shipped
 * 72 h after giving; both return the candy. Owner's reward: the recipient's gift, plus for
 * express expressBonusPercent (data.json) of the gifts of the other applicants at the time of
 * giving.
 */
class DealApi {
    static final int CANCEL_AFTER = 24 * 3600;
    static final int GIVE_UP_AFTER = 72 * 3600;

    static void register(Server s, Store st) {
        s.pub("GET", "/gifts", r -> ok(obj("usable", r.user == null ? 0 : r.user.usable,
                "gifts", list(GoodsApi.refList(st, "gifts"), g -> obj("id", g.getString("id"), "name", g.getString("name"),
                        "candy", g.getIntValue("candy"), "pic", st.abs(g.getString("pic")))))));
        s.auth("POST", "/goods/apply", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null || g.opStatus == 3) return notFound();
            if (g.ownerId.equals(r.user.id)) return bad("不能申请自己的物品");
            if (g.status != 1) return bad("物品已有赠送对象");
            if (st.applyOf(g.id, r.user.id) != null) return bad("已经申请过了");
            JSONObject gift = st.gift(r.i("giftType", 0));
            if (gift == null) return bad("请选择礼物");
            int candy = gift.getIntValue("candy");
            if (r.user.usable < candy) return bad("当前可用糖果不足");
            if (!UserApi.phoneOk(r.p("phone"))) return err(418, "手机号码格式不正确");
            if (r.p("name").trim().isEmpty() || r.p("address").trim().isEmpty()) return bad("请填写收货地址");
            Store.Apply a = new Store.Apply();
            a.id = st.nextId("apply");
            a.goodsId = g.id;
            a.userId = r.user.id;
            a.giftType = r.i("giftType", 0);
            a.candy = candy;
            a.reason = r.p("reason").trim();
            a.name = r.p("name").trim();
            a.phone = r.p("phone");
            a.province = r.p("province");
            a.city = r.p("city");
            a.county = r.p("county");
            a.address = r.p("address").trim();
            a.provinceId = r.p("provinceId");
            a.cityId = r.p("cityId");
            a.countyId = r.p("countyId");
            a.createdAt = Store.now();
            st.applies.put(a.id, a);
            r.user.usable -= candy;
            st.freeze(r.user.id, g.id, g.ownerId, 1, candy);
            st.notify(g.ownerId, 2, r.user, g, r.user.name + "申请了你的物品", a.reason, g.title, "E04-02", "管理申请", g.id);
            return ok(obj("id", a.id), "申请成功");
        });
        s.auth("GET", "/goods/apply", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null) return notFound();
            if (!g.ownerId.equals(r.user.id)) return err(403, "不是你的物品");
            List<Store.Apply> all = new ArrayList<>();
            for (Store.Apply a : st.applies.values()) if (a.goodsId.equals(g.id)) all.add(0, a);
            String alert = g.status == 2 ? "填写发货信息后即可获得" + g.rewardExpress + "个糖果，超过3天未填写，对方可以取消交易" : "";
            return ok(obj("goods", obj("id", g.id, "status", g.status, "mainPic", g.mainPic, "title", g.title),
                    "weakAlertText", alert, "data", list(all, a -> applicant(st, g, a))));
        });
        s.auth("GET", "/my/apply", r -> {
            int status = r.i("status", 0);
            List<Store.Apply> mine = new ArrayList<>();
            for (Store.Apply a : st.applies.values())
                if (a.userId.equals(r.user.id) && a.status != 0 && (status == 0 || a.status == status) && st.goods.containsKey(a.goodsId))
                    mine.add(0, a);
            return ok(page(r.page(), mine, a -> myApply(st, a)));
        });
        s.auth("POST", "/cancel/apply", r -> {
            Store.Apply a = st.applyOf(r.p("goodsId"), r.user.id);
            if (a == null) return notFound();
            if (a.status != 1) return ok(obj("code", 400, "title", "不能取消", "tips", "物主已经决定了赠送对象"));
            if (Store.now() - a.createdAt < CANCEL_AFTER)
                return ok(obj("code", 400, "title", "暂不能取消申请", "tips", "发起申请24小时后，物主仍未决定赠送对象则可以取消申请"));
            Store.Goods g = st.goods.get(a.goodsId);
            st.endApply(a, 0);
            st.notify(g.ownerId, 2, r.user, g, r.user.name + "取消了对你物品的申请", "", g.title, "E04-02", "管理申请", g.id);
            return ok(obj("code", 200, "title", "", "tips", ""), "取消成功");
        });
        s.auth("POST", "/cancel/succeed/apply", r -> {
            Store.Apply a = st.applyOf(r.p("goodsId"), r.user.id);
            Store.Goods g = a == null ? null : st.goods.get(a.goodsId);
            if (g == null) return notFound();
            if (a.status != 3 || g.status != 2) return bad("物主已发货，不能取消");
            if (Store.now() - a.decidedAt < GIVE_UP_AFTER) return bad("申请72小时后，物主仍未发货则可以取消此次交易");
            st.endApply(a, 0);
            g.status = 1;
            g.toUserId = "";
            g.rewardExpress = 0;
            g.rewardFace = 0;
            st.notify(g.ownerId, 3, r.user, g, r.user.name + "放弃了你赠送的物品", "物品已回到待赠送状态", g.title, "E04", "我发布的", g.id);
            return ok(null, "已取消，糖果已退回");
        });
        s.auth("POST", "/give/goods", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null || g.opStatus == 3) return notFound();
            if (!g.ownerId.equals(r.user.id)) return err(403, "不是你的物品");
            if (g.status != 1) return bad("物品已有赠送对象");
            Store.Apply chosen = st.applyOf(g.id, r.p("toUserId"));
            if (chosen == null || chosen.status != 1) return notFound();
            g.rewardExpress = st.rewardFor(chosen, true);
            g.rewardFace = st.rewardFor(chosen, false);
            chosen.status = 3;
            chosen.decidedAt = Store.now();
            g.status = 2;
            g.toUserId = chosen.userId;
            for (Store.Apply a : st.applies.values()) {
                if (a.goodsId.equals(g.id) && a.status == 1) {
                    st.endApply(a, 2);
                    st.notify(a.userId, 2, null, g, "很遗憾，物主选择了其他申请者", "附赠的" + a.candy + "个糖果已退回", g.title, "C02", "查看物品", g.id);
                }
            }
            st.notify(chosen.userId, 3, r.user, g, r.user.name + "把物品赠送给了你", "等待物主发货", g.title, "E05", "我的申请", g.id);
            return ok(null, "赠送成功");
        });
        s.auth("GET", "/apply/succeed/info", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null) return notFound();
            if (!g.ownerId.equals(r.user.id)) return err(403, "不是你的物品");
            Store.Apply a = st.chosenApply(g);
            if (a == null) return bad("还没有选择赠送对象");
            return ok(obj("name", a.name, "phone", a.phone, "province", a.province, "city", a.city, "county", a.county,
                    "address", a.address, "shareExpressType", g.rewardExpress, "shareFaceType", g.rewardFace, "candyCount", a.candy));
        });
        s.auth("POST", "/complete/logistics/info", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null) return notFound();
            if (!g.ownerId.equals(r.user.id)) return err(403, "不是你的物品");
            if (g.status != 2) return bad("当前不能发货");
            int type = r.i("shareType", 0);
            if (type != 1 && type != 2) return bad("请选择发货方式");
            if (type == 1 && (r.p("expressNo").trim().isEmpty() || r.p("companyName").trim().isEmpty())) return bad("请填写快递信息");
            g.shareType = type;
            g.status = 3;
            if (type == 1) {
                g.expressNo = r.p("expressNo").trim();
                g.companyCode = r.p("companyCode");
                g.companyName = r.p("companyName").trim();
                trace(g, "【" + g.companyName + "】物主已发货，运单号 " + g.expressNo);
            } else {
                trace(g, "物主选择当面交付");
            }
            st.freeze(g.ownerId, g.id, g.toUserId, 2, type == 1 ? g.rewardExpress : g.rewardFace);
            st.mission(r.user, "ship");
            if (type == 1)
                st.notify(g.toUserId, 3, r.user, g, "你的物品已发货", g.companyName + " 运单号 " + g.expressNo, g.title, "E05-02", "查看物流", g.id);
            else
                st.notify(g.toUserId, 3, r.user, g, "物主选择当面交付", "收到物品后请确认收货", g.title, "E05", "我的申请", g.id);
            return ok(null, "发货成功");
        });
        s.auth("POST", "/receive/goods", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null) return notFound();
            if (!g.toUserId.equals(r.user.id)) return err(403, "不是你收取的物品");
            if (g.status != 3) return bad("物品还未发货");
            String content = r.p("content").trim();
            if (content.length() < 5 || content.length() > 200) return bad("感谢内容为5-200个字");
            g.status = 4;
            g.thanks = content;
            trace(g, "收件人已确认收货");
            Store.Apply a = st.chosenApply(g);
            a.status = 4;
            st.freezes.remove(st.findFreeze(r.user.id, g.id, 1));
            Store.Freeze reward = st.findFreeze(g.ownerId, g.id, 2);
            if (reward != null) {
                st.freezes.remove(reward);
                st.reward(st.users.get(g.ownerId), reward.amount);
            }
            st.notify(g.ownerId, 3, r.user, g, r.user.name + "收到了你送出的物品并表示感谢", content, g.title, "E04-03", "查看心意", g.id);
            return ok(null, "确认收货成功");
        });
        s.pub("GET", "/goods/gratitude/{goodsId}", r -> {
            Store.Goods g = st.goods.get(r.v(0));
            if (g == null || g.status != 4) return notFound();
            return ok(obj("goodsId", g.id, "title", g.title, "mainPic", g.mainPic, "content", g.thanks,
                    "toUserInfo", st.userBrief(st.users.get(g.toUserId)), "userInfo", st.userBrief(st.users.get(g.ownerId))));
        });
        s.pub("GET", "/logistics/company", r -> ok(st.ref.getJSONArray("couriers")));
        s.auth("GET", "/logistics/info", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null) return notFound();
            if (!g.ownerId.equals(r.user.id) && !g.toUserId.equals(r.user.id)) return err(403, "无权查看");
            if (g.status < 3) return bad("物品尚未发货");
            Store.Apply a = st.chosenApply(g);
            JSONObject info = obj("name", a.name, "phone", a.phone, "province", a.province, "city", a.city, "county", a.county,
                    "address", a.address, "companyName", g.shareType == 1 ? g.companyName : "当面交付");
            List<Object> traces = new ArrayList<>(g.traces);
            Collections.reverse(traces); // newest first: the app marks the first row as the latest
            return ok(obj("info", info, "ShipperCode", g.companyCode, "LogisticCode", g.expressNo, "Traces", new JSONArray(traces)));
        });

        s.auth("GET", "/my/candy", r -> {
            int canGet = 0;
            JSONArray missions = new JSONArray();
            for (JSONObject m : GoodsApi.refList(st, "missions")) {
                boolean done = r.user.missions.contains(m.getString("id"));
                if (!done) canGet += m.getIntValue("candy");
                missions.add(obj("id", m.getString("id"), "pic", st.abs(m.getString("pic")), "title", m.getString("title"),
                        "candy", m.getIntValue("candy"), "description", m.getString("description"),
                        "buttonName", done ? "已完成" : m.getString("buttonName"), "op", done ? "NONE" : m.getString("op")));
            }
            return ok(obj("usable", String.valueOf(r.user.usable), "frozen", String.valueOf(st.frozen(r.user.id)),
                    "canGetCandy", String.valueOf(canGet), "historyAmount", String.valueOf(r.user.historyAmount), "missions", missions));
        });
        s.auth("GET", "/my/freeze/records", r -> {
            List<Store.Freeze> mine = new ArrayList<>();
            for (Store.Freeze f : st.freezes) if (f.userId.equals(r.user.id)) mine.add(0, f);
            return ok(list(mine, f -> {
                Store.Goods g = st.goods.get(f.goodsId);
                boolean apply = f.kind == 1;
                return obj("condition", apply ? "申请物品冻结" : "等待对方确认收货",
                        "description", (apply ? " 申请《" : " 赠送《") + g.title + "》",
                        "buttonName", apply ? "查看物品" : "联系TA", "op", apply ? "C02" : "D01-05",
                        "unfreezeCondition", f.kind, "frozenCandy", f.amount, "createdAt", f.createdAt,
                        "goodsId", g.id, "mainPic", g.mainPic, "toUserId", Integer.parseInt(f.toUserId));
            }));
        });
    }

    static void trace(Store.Goods g, String station) {
        g.traces.add(obj("acceptStation", station, "acceptTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    /** ApplyManageGoodsBean: receiver name and phone only once the applicant is chosen. */
    static JSONObject applicant(Store st, Store.Goods g, Store.Apply a) {
        boolean chosen = a.status == 3 || a.status == 4;
        JSONObject gift = st.gift(a.giftType);
        return obj("id", a.id, "userId", a.userId, "user", st.userInfo(st.users.get(a.userId), null),
                "gift", obj("id", String.valueOf(a.giftType), "name", gift.getString("name"), "candy", a.candy),
                "name", chosen ? a.name : "", "phone", chosen ? a.phone : "", "province", a.province, "city", a.city,
                "county", a.county, "address", chosen ? a.address : "", "reason", a.reason,
                "choseHimGetCandy", chosen ? g.rewardExpress : st.rewardFor(a, true), "status", a.status, "createdAt", a.createdAt);
    }

    /** ApiMyGoodsBean: my application with its goods and owner. */
    static JSONObject myApply(Store st, Store.Apply a) {
        Store.Goods g = st.goods.get(a.goodsId);
        JSONObject gift = st.gift(a.giftType);
        int now = Store.now();
        return obj("id", a.id, "goodsId", a.goodsId, "status", a.status, "createdAt", a.createdAt,
                "gift", gift.getString("name") + "（" + a.candy + "糖果）",
                "canCancel", a.status == 1 && now - a.createdAt >= CANCEL_AFTER ? 1 : 0,
                "canGobackon", a.status == 3 && g.status == 2 && now - a.decidedAt >= GIVE_UP_AFTER ? 1 : 0,
                "goods", obj("id", g.id, "title", g.title, "mainPic", g.mainPic, "applyCount", st.applyCount(g),
                        "status", g.status, "shareType", g.shareType),
                "owner", st.userBrief(st.users.get(g.ownerId)));
    }
}

package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static backend.Server.bad;
import static backend.Server.err;
import static backend.Server.list;
import static backend.Server.notFound;
import static backend.Server.obj;
import static backend.Server.ok;
import static backend.Server.page;

/**
 * Part of the backend stand-in (see Server). Goods: feeds (GET /goods by lastGoodsId, follow feed, search, prefectures, specials, a user's
 * tabs, my likes, my published goods), details, publish, like, take down, delete, and the
 * read-only categories and banners. Feeds show goods that are not taken down, newest first.
 */
class GoodsApi {
    static void register(Server s, Store st) {
        s.pub("GET", "/goods", r -> {
            // opStatus is the shelf state; the app asks for 1, on the shelf: every goods not taken down.
            List<Store.Goods> all = feed(st, g -> true);
            int lastId = r.i("lastGoodsId", 0);
            if (lastId > 0) all.removeIf(g -> Integer.parseInt(g.id) >= lastId);
            return ok(page(lastId > 0 ? 1 : r.page(), all, g -> st.goodsItem(g, r.user)));
        });
        s.auth("GET", "/follow/goods", r -> ok(page(r.page(),
                feed(st, g -> st.follows(r.user.id, g.ownerId)), g -> st.goodsItem(g, r.user))));
        s.pub("POST", "/search/goods", r -> {
            String kw = r.p("keyword").trim().toLowerCase();
            if (kw.isEmpty()) return bad("请输入关键字");
            int status = r.i("status", 0);
            return ok(page(r.page(), feed(st, g -> (status == 0 || g.status == status)
                    && (g.title.toLowerCase().contains(kw) || g.description.toLowerCase().contains(kw))), g -> st.goodsItem(g, r.user)));
        });
        s.pub("GET", "/goods/category", r -> ok(list(refList(st, "categories"), c -> {
            JSONObject o = (JSONObject) c.clone();
            o.put("pic", st.abs(o.getString("pic")));
            return o;
        })));
        s.pub("GET", "/prefectures", r -> ok(list(refList(st, "prefectures"),
                p -> obj("id", p.getString("id"), "title", p.getString("title"), "pic", st.abs(p.getString("pic"))))));
        s.pub("GET", "/prefectures/goods", r -> {
            JSONObject p = byId(refList(st, "prefectures"), r.p("prefectureId"));
            if (p == null) return notFound();
            List<String> cats = p.getJSONArray("categoryIds").toJavaList(String.class);
            int status = r.i("status", 0);
            return ok(page(r.page(), feed(st, g -> cats.contains(g.categoryId) && (status == 0 || g.status == status)),
                    g -> st.goodsItem(g, r.user)));
        });
        s.pub("GET", "/specials", r -> ok(page(r.page(), refList(st, "specials"), sp -> special(st, sp))));
        s.pub("GET", "/specials/{id}", r -> {
            JSONObject sp = byId(refList(st, "specials"), r.v(0));
            if (sp == null) return notFound();
            JSONObject data = page(r.page(), feed(st, g -> g.categoryId.equals(sp.getString("categoryId"))), g -> st.goodsJson(g, r.user));
            data.put("special", special(st, sp));
            return ok(data);
        });
        s.pub("GET", "/banners", r -> ok(list(refList(st, "banners"), b -> obj("id", b.getString("id"), "title", b.getString("title"),
                "op", b.getString("op"), "picUrl", st.abs(b.getString("picUrl")), "webUrl", st.abs(b.getString("webUrl")),
                "opDetail", b.getString("opDetail")))));
        s.pub("POST", "/user/goods", r -> {
            Store.User u = st.users.get(r.p("lookUserId"));
            if (u == null) return notFound();
            JSONObject data = page(r.page(), st.userGoods(u.id, r.i("type", 1)), g -> st.goodsJson(g, r.user));
            data.put("goodsWaitCount", st.userGoods(u.id, 1).size());
            data.put("goodsSendOutCount", st.userGoods(u.id, 2).size());
            data.put("goodsGetCount", st.userGoods(u.id, 3).size());
            return ok(data);
        });
        s.auth("GET", "/my/praise", r -> {
            List<Store.Goods> liked = new ArrayList<>();
            for (String id : r.user.praised) {
                Store.Goods g = st.goods.get(id);
                if (g != null && g.opStatus != 3) liked.add(g);
            }
            Collections.reverse(liked);
            return ok(page(r.page(), liked, g -> st.goodsItem(g, r.user)));
        });
        s.auth("GET", "/my/share", r -> {
            // opStatus=3: my taken-down goods; otherwise my other goods, status 1..4 or all.
            boolean off = r.i("opStatus", 0) == 3;
            int status = r.i("status", 0);
            List<Store.Goods> mine = new ArrayList<>();
            for (Store.Goods g : st.newestFirst())
                if (g.ownerId.equals(r.user.id) && (off ? g.opStatus == 3 : g.opStatus != 3 && (status == 0 || g.status == status)))
                    mine.add(g);
            return ok(page(r.page(), mine, g -> myShare(st, g)));
        });

        s.pub("GET", "/goods/{id}", r -> {
            Store.Goods g = st.goods.get(r.v(0));
            if (g == null) return notFound();
            JSONObject o = st.goodsJson(g, r.user);
            o.put("user", st.userInfo(st.users.get(g.ownerId), r.user));
            Store.Apply chosen = st.chosenApply(g);
            if (chosen != null) {
                JSONObject to = st.userBrief(st.users.get(chosen.userId));
                to.put("content", chosen.reason);
                to.put("gift", obj("id", String.valueOf(chosen.giftType)));
                o.put("toUser", to);
            }
            return ok(o);
        });
        s.auth("POST", "/goods/publish", r -> {
            String title = r.p("title").trim(), description = r.p("description").trim(), pics = r.p("pics").trim();
            if (title.length() < 1 || title.length() > 20) return bad("标题为1-20个字");
            if (description.isEmpty() || description.length() > 1000) return bad("描述为1-1000个字");
            if (pics.isEmpty()) return bad("请上传物品图片");
            JSONObject cat = byId(refList(st, "categories"), r.p("categoryId"));
            if (cat == null) return bad("请选择物品类型");
            Store.Goods g = new Store.Goods();
            g.id = st.nextId("goods");
            g.ownerId = r.user.id;
            g.title = title;
            g.description = description;
            g.pics = pics;
            g.mainPic = r.p("mainPic").isEmpty() ? pics.split(",")[0] : r.p("mainPic");
            g.categoryId = cat.getString("id");
            g.category = cat.getString("title");
            g.province = r.p("province");
            g.city = r.p("city");
            g.county = r.p("county");
            g.createdAt = Store.now();
            st.goods.put(g.id, g);
            s.objects.putPage("web/goods-" + g.id + ".html", g.title, g.description, g.mainPic);
            st.mission(r.user, "publish");
            return ok(obj("goodsId", g.id, "webUrl", st.webUrl(g)), "发布成功");
        });
        s.auth("POST", "/goods/praise", r -> {
            Store.Goods g = st.goods.get(r.p("goodsId"));
            if (g == null) return notFound();
            if (!g.praise.add(r.user.id)) return bad("已经赞过了");
            r.user.praised.add(g.id);
            st.notify("100", g.ownerId, 1, r.user, g, r.user.name + "觉得你的物品很赞", g.title, g.title, "C02", "查看物品", g.id);
            return ok(obj("praiseCount", g.praise.size()));
        });
        s.auth("PUT", "/goods/under/{id}", r -> {
            Store.Goods g = st.goods.get(r.v(0));
            if (g == null) return notFound();
            if (!g.ownerId.equals(r.user.id)) return err(403, "不是你的物品");
            if (g.opStatus == 3) return bad("物品已下架");
            if (g.status != 1) return bad("物品已有赠送对象，不能下架");
            g.opStatus = 3;
            g.offType = 1;
            g.offReason = "物主自行下架";
            g.offAt = Store.now();
            for (Store.Apply a : st.applies.values()) {
                if (a.goodsId.equals(g.id) && a.status == 1) {
                    st.endApply(a, 2);
                    st.notify(a.userId, 2, null, g, "你申请的物品已下架", "附赠的" + a.candy + "个糖果已退回", g.title, "C02", "查看物品", g.id);
                }
            }
            return ok(null, "下架成功");
        });
        s.auth("DELETE", "/goods/{id}", r -> {
            Store.Goods g = st.goods.get(r.v(0));
            if (g == null) return notFound();
            if (!g.ownerId.equals(r.user.id)) return err(403, "不是你的物品");
            if (g.opStatus != 3) return bad("请先下架物品");
            st.goods.remove(g.id);
            st.comments.values().removeIf(c -> c.goodsId.equals(g.id));
            return ok(null, "删除成功");
        });
    }

    /** Goods not taken down that match, newest first. */
    static List<Store.Goods> feed(Store st, Predicate<Store.Goods> keep) {
        List<Store.Goods> out = new ArrayList<>();
        for (Store.Goods g : st.newestFirst()) if (g.opStatus != 3 && keep.test(g)) out.add(g);
        return out;
    }

    static List<JSONObject> refList(Store st, String name) {
        JSONArray arr = st.ref.getJSONArray(name);
        return arr.toJavaList(JSONObject.class);
    }

    static JSONObject byId(List<JSONObject> items, String id) {
        for (JSONObject o : items) if (o.getString("id").equals(id)) return o;
        return null;
    }

    static JSONObject special(Store st, JSONObject sp) {
        return obj("id", sp.getString("id"), "title", sp.getString("title"), "pic", st.abs(sp.getString("pic")),
                "description", sp.getString("description"));
    }

    /** MyShareGoodsBean: one of my goods with its recipient and take-down details. */
    static JSONObject myShare(Store st, Store.Goods g) {
        JSONObject o = obj("id", g.id, "title", g.title, "description", g.description, "pics", g.pics, "mainPic", g.mainPic,
                "publishTime", g.createdAt, "status", g.status, "applyCount", st.applyCount(g),
                "offAt", String.valueOf(g.offAt), "offType", g.offType, "offReason", g.offReason);
        if (!g.toUserId.isEmpty()) {
            JSONObject to = st.userBrief(st.users.get(g.toUserId));
            to.put("thanks", g.thanks);
            o.put("toUserInfo", to);
        }
        return o;
    }
}

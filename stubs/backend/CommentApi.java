package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.Server.bad;
import static backend.Server.err;
import static backend.Server.list;
import static backend.Server.notFound;
import static backend.Server.obj;
import static backend.Server.ok;

/**
 * Part of the backend stand-in (see Server). Comments on goods and replies to them: comments come newest first, each with its reply count
 * ("total") and its first two replies; replies come oldest first. A comment notifies the goods
 * owner, a reply notifies the comment's author (notifyUserId) and the user replied to
 * (replyUserId), all as type-1 messages. Deleting (own comment or reply only) takes a comment's
 * replies with it.
 */
class CommentApi {
    static void register(Server s, Store st) {
        s.pub("GET", "/goods/comments/{goodsId}", r -> {
            List<Store.Comment> top = new ArrayList<>();
            for (Store.Comment c : st.comments.values()) if (c.goodsId.equals(r.v(0)) && c.parentId.isEmpty()) top.add(0, c);
            List<Store.Comment> page = new ArrayList<>();
            int from = (r.page() - 1) * Server.PAGE_SIZE;
            for (int i = from; i < Math.min(top.size(), from + Server.PAGE_SIZE); i++) page.add(top.get(i));
            return ok(list(page, c -> {
                List<Store.Comment> replies = replies(st, c.id);
                JSONObject o = comment(st, c);
                o.put("total", replies.size());
                o.put("replies", list(replies.subList(0, Math.min(2, replies.size())), x -> comment(st, x)));
                return o;
            }));
        });
        s.pub("GET", "/goods/comments/{id}/replies", r -> {
            Store.Comment c = st.comments.get(r.v(0));
            if (c == null) return notFound();
            return ok(r.page() == 1 ? list(replies(st, c.id), x -> comment(st, x)) : new JSONArray());
        });
        s.auth("POST", "/goods/{goodsId}/comment", r -> {
            Store.Goods g = st.goods.get(r.v(0));
            if (g == null) return notFound();
            String content = r.p("content").trim();
            if (content.isEmpty() || content.length() > 200) return bad("评论为1-200个字");
            Store.Comment parent = r.p("parentId").isEmpty() ? null : st.comments.get(r.p("parentId"));
            if (!r.p("parentId").isEmpty() && (parent == null || !parent.goodsId.equals(g.id))) return notFound();
            if (parent != null && !parent.parentId.isEmpty()) parent = st.comments.get(parent.parentId);
            Store.Comment c = new Store.Comment();
            c.id = st.nextId("comment");
            c.goodsId = g.id;
            c.userId = r.user.id;
            c.content = content;
            c.createdAt = Store.now();
            if (parent != null) {
                c.parentId = parent.id;
                c.replyUserId = st.users.containsKey(r.p("replyUserId")) ? r.p("replyUserId") : "";
            }
            st.comments.put(c.id, c);
            if (parent == null) {
                st.notify(g.ownerId, 1, r.user, g, r.user.name + "评论了你的物品", content, g.title, "C02", "查看物品", g.id);
            } else {
                Set<String> to = new LinkedHashSet<>();
                to.add(st.users.containsKey(r.p("notifyUserId")) ? r.p("notifyUserId") : parent.userId);
                if (!c.replyUserId.isEmpty()) to.add(c.replyUserId);
                for (String id : to) st.notify(id, 1, r.user, g, r.user.name + "回复了你的评论", content, g.title, "C02", "查看物品", g.id);
            }
            return ok(obj("id", c.id), "评论成功");
        });
        // The app sends this one unsigned.
        s.add("DELETE", "/goods/comments/{id}", true, false, r -> {
            Store.Comment c = st.comments.get(r.v(0));
            if (c == null) return notFound();
            if (!c.userId.equals(r.user.id)) return err(403, "只能删除自己的评论");
            st.comments.remove(c.id);
            st.comments.values().removeIf(x -> x.parentId.equals(c.id));
            return ok(null, "删除成功");
        });
    }

    static List<Store.Comment> replies(Store st, String commentId) {
        List<Store.Comment> out = new ArrayList<>();
        for (Store.Comment c : st.comments.values()) if (c.parentId.equals(commentId)) out.add(c);
        return out;
    }

    /** ApiGoodsCommentsBean / ApiGoodsCommentsRepliesBean (replyUser only when replying to someone). */
    static JSONObject comment(Store st, Store.Comment c) {
        Store.User u = st.users.get(c.userId);
        JSONObject o = obj("id", c.id, "userId", c.userId, "goodsId", c.goodsId, "parentId", c.parentId,
                "content", c.content, "createdAt", c.createdAt, "user", st.userBrief(u));
        if (!c.replyUserId.isEmpty()) {
            Store.User ru = st.users.get(c.replyUserId);
            o.put("replyUser", obj("userId", ru.id, "name", ru.name));
        }
        return o;
    }
}

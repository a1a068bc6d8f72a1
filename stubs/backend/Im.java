/**
 * IM server side of the backend stand-in: plays the RongCloud IM server for the app's RongIM
 * client stand-in (io.rong.*), in memory. Users are known by IM tokens handed out with
 * {@link #tokenFor}; every message gets the next id and is kept in the receiver's list (and, for a
 * private message, in the sender's list too), from where the client syncs it; each user has a
 * blacklist, and a private message to someone who blacklisted the sender is refused (code 405).
 *
 * HTTP (every path under /im/, which {@link Server} hands to {@link #serve}; form or query
 * parameters, every call with the caller's {@code token}; answers {"code","msg","data"}, 401 for
 * an unknown token):
 * connect → data {userId}; send (toUserId, objectName, content = JSON text) → data = the message;
 * sync (since = a message id) → data = the caller's messages with a larger id, in id order;
 * blacklist/add, blacklist/remove (userId); blacklist/status (userId) → data {inBlacklist};
 * blacklist/list → data = [userId...]. A message is
 * {messageId, fromUserId, toUserId, conversationType PRIVATE|SYSTEM, objectName, content, sentTime},
 * a SYSTEM one also with targetId, the receiver's conversation it lands in.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Im {
    private final Map<String, String> tokenOfUser = new HashMap<>();
    private final Map<String, String> userOfToken = new HashMap<>();
    /** Each user's messages, sent and received, in id order. */
    private final Map<String, List<JSONObject>> boxes = new HashMap<>();
    /** The users each user has blacklisted. */
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    private int lastId;

    /** The user's IM token, made on first use and the same afterwards. */
    public synchronized String tokenFor(String userId) {
        String token = tokenOfUser.get(userId);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokenOfUser.put(userId, token);
            userOfToken.put(token, userId);
        }
        return token;
    }

    /**
     * A message from the server itself (e.g. from "100"): it lands in the receiver's SYSTEM
     * conversation targetId (e.g. "systemType2"); blacklists do not apply.
     */
    public synchronized void send(String fromUserId, String toUserId, String targetId, String objectName, JSONObject content) {
        store(fromUserId, toUserId, "SYSTEM", objectName, content).put("targetId", targetId);
    }

    private JSONObject store(String from, String to, String type, String objectName, JSONObject content) {
        JSONObject message = new JSONObject(true);
        message.put("messageId", ++lastId);
        message.put("fromUserId", from);
        message.put("toUserId", to);
        message.put("conversationType", type);
        message.put("objectName", objectName);
        message.put("content", content);
        message.put("sentTime", System.currentTimeMillis());
        box(to).add(message);
        if ("PRIVATE".equals(type) && !from.equals(to)) {
            box(from).add(message);
        }
        return message;
    }

    private List<JSONObject> box(String userId) {
        return boxes.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private Set<String> blacklist(String userId) {
        return blacklists.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Answers a request under /im/: its path, raw query string and (form) body. */
    public NanoHTTPD.Response serve(String path, String rawQuery, byte[] body) {
        JSONObject answer;
        try {
            Map<String, String> params = Server.parseForm(rawQuery);
            params.putAll(Server.parseForm(new String(body, StandardCharsets.UTF_8)));
            answer = answer(path, params);
        } catch (RuntimeException e) {
            answer = Server.bad("参数错误");
        }
        return Server.reply(200, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) {
        String user = userOfToken.get(p.get("token"));
        if (user == null) {
            return Server.err(401, "token无效");
        }
        switch (path) {
            case "/im/connect":
                return Server.ok(Server.obj("userId", user));
            case "/im/send": {
                String to = p.get("toUserId");
                String objectName = p.get("objectName");
                if (empty(to) || empty(objectName)) {
                    return Server.bad("参数错误");
                }
                if (blacklist(to).contains(user)) {
                    return Server.err(405, "消息已发出，但被对方拒收");
                }
                JSONObject content = empty(p.get("content")) ? new JSONObject() : JSON.parseObject(p.get("content"));
                return Server.ok(store(user, to, "PRIVATE", objectName, content));
            }
            case "/im/sync": {
                int since = empty(p.get("since")) ? 0 : Integer.parseInt(p.get("since"));
                JSONArray list = new JSONArray();
                for (JSONObject message : box(user)) {
                    if (message.getIntValue("messageId") > since) {
                        list.add(message);
                    }
                }
                return Server.ok(list);
            }
            case "/im/blacklist/add":
                if (empty(p.get("userId"))) {
                    return Server.bad("参数错误");
                }
                blacklist(user).add(p.get("userId"));
                return Server.ok(null);
            case "/im/blacklist/remove":
                blacklist(user).remove(p.get("userId"));
                return Server.ok(null);
            case "/im/blacklist/status":
                return Server.ok(Server.obj("inBlacklist", blacklist(user).contains(p.get("userId"))));
            case "/im/blacklist/list":
                return Server.ok(new JSONArray(new ArrayList<Object>(blacklist(user))));
            default:
                return Server.notFound();
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}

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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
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

    public Im() {
    }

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
            answer = answer(path, params(rawQuery, body));
        } catch (IOException | RuntimeException e) {
            answer = envelope(400, "参数错误", null);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json;charset=utf-8",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) {
        String user = userOfToken.get(p.get("token"));
        if (user == null) {
            return envelope(401, "token无效", null);
        }
        switch (path) {
            case "/im/connect": {
                JSONObject data = new JSONObject();
                data.put("userId", user);
                return envelope(200, "ok", data);
            }
            case "/im/send": {
                String to = p.get("toUserId");
                String objectName = p.get("objectName");
                if (empty(to) || empty(objectName)) {
                    return envelope(400, "参数错误", null);
                }
                if (blacklist(to).contains(user)) {
                    return envelope(405, "消息已发出，但被对方拒收", null);
                }
                JSONObject content = empty(p.get("content")) ? new JSONObject() : JSON.parseObject(p.get("content"));
                return envelope(200, "ok", store(user, to, "PRIVATE", objectName, content));
            }
            case "/im/sync": {
                int since = empty(p.get("since")) ? 0 : Integer.parseInt(p.get("since"));
                JSONArray list = new JSONArray();
                for (JSONObject message : box(user)) {
                    if (message.getIntValue("messageId") > since) {
                        list.add(message);
                    }
                }
                return envelope(200, "ok", list);
            }
            case "/im/blacklist/add":
                if (empty(p.get("userId"))) {
                    return envelope(400, "参数错误", null);
                }
                blacklist(user).add(p.get("userId"));
                return envelope(200, "ok", null);
            case "/im/blacklist/remove":
                blacklist(user).remove(p.get("userId"));
                return envelope(200, "ok", null);
            case "/im/blacklist/status": {
                JSONObject data = new JSONObject();
                data.put("inBlacklist", blacklist(user).contains(p.get("userId")));
                return envelope(200, "ok", data);
            }
            case "/im/blacklist/list":
                return envelope(200, "ok", new JSONArray(new ArrayList<Object>(blacklist(user))));
            default:
                return envelope(404, "not found", null);
        }
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Query parameters plus those of a form body. */
    private static Map<String, String> params(String rawQuery, byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(rawQuery, params);
        parse(new String(body, StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (empty(encoded)) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}

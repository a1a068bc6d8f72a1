/**
 * Stand-in for okhttpfinal's HttpRequest (okhttpfinal is not served): sends a request on the
 * shared OkHttp client and delivers onStart, onSuccess/onFailure and onFinish on the main thread.
 * When the backend setting (system property xianzhi.backend, else env XIANZHI_BACKEND) is set, it
 * replaces scheme, host and port of every URL; path and query are kept as written.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {

    public static void get(String url, RequestParams params, JsonHttpRequestCallback callback) {
        execute("GET", url, params, callback);
    }

    public static void post(String url, RequestParams params, JsonHttpRequestCallback callback) {
        execute("POST", url, params, callback);
    }

    public static void put(String url, RequestParams params, JsonHttpRequestCallback callback) {
        execute("PUT", url, params, callback);
    }

    public static void delete(String url, RequestParams params, JsonHttpRequestCallback callback) {
        execute("DELETE", url, params, callback);
    }

    private static void execute(String method, String url, RequestParams params,
                                final JsonHttpRequestCallback callback) {
        OkHttpFinal okHttpFinal = OkHttpFinal.getInstance();
        OkHttpFinalConfiguration config = okHttpFinal.getConfiguration();
        List<Part> parts = new ArrayList<>(config.commonParams);
        parts.addAll(params.getFormParams());
        // The URL's scheme, host and port are swapped for the backend setting here when that
        // setting is present; okhttpfinal itself sends each request to the URL exactly as the
        // caller wrote it.
        url = withBackend(url);
        Request.Builder builder = new Request.Builder();
        Headers headers = config.commonHeaders;
        for (int i = 0; i < headers.size(); i++) {
            builder.addHeader(headers.name(i), headers.value(i));
        }
        if (method.equals("POST") || method.equals("PUT")) {
            FormBody.Builder body = new FormBody.Builder();
            for (Part p : parts) {
                body.add(p.getKey(), p.getValue());
            }
            builder.url(url).method(method, body.build());
        } else {
            StringBuilder query = new StringBuilder();
            for (Part p : parts) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(encode(p.getKey())).append('=').append(encode(p.getValue()));
            }
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            builder.url(url).method(method, null);
        }

        final Call call = okHttpFinal.getOkHttpClient().newCall(builder.build());
        HttpCycleContext cycleContext = params.getHttpCycleContext();
        final String taskKey = cycleContext == null ? null : cycleContext.getHttpTaskKey();
        if (taskKey != null) {
            HttpTaskHandler.getInstance().addTask(taskKey, call);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onStart();
                }
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(mainHandler, call, taskKey, callback, null, 0, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                int status = response.code();
                String body;
                try (ResponseBody b = response.body()) {
                    body = b == null ? "" : b.string();
                } catch (IOException e) {
                    deliver(mainHandler, call, taskKey, callback, null, 0, e.getMessage());
                    return;
                }
                if (!response.isSuccessful()) {
                    deliver(mainHandler, call, taskKey, callback, null, status, "请求失败: " + status);
                    return;
                }
                JSONObject json = null;
                try {
                    json = JSON.parseObject(body);
                } catch (RuntimeException ignored) {
                }
                if (json == null) {
                    deliver(mainHandler, call, taskKey, callback, null, status, "数据解析失败");
                } else {
                    deliver(mainHandler, call, taskKey, callback, json, status, null);
                }
            }
        });
    }

    /** Posts the outcome to the main thread; nothing is delivered once the call is cancelled. */
    private static void deliver(Handler mainHandler, final Call call, final String taskKey,
                                final JsonHttpRequestCallback callback, final JSONObject json,
                                final int status, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                if (taskKey != null) {
                    HttpTaskHandler.getInstance().finishTask(taskKey, call);
                }
                if (json != null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(status, message);
                }
                callback.onFinish();
            }
        });
    }

    /** Replaces scheme, host and port with the backend setting, by string, keeping path and query. */
    static String withBackend(String url) {
        String backend = System.getProperty("xianzhi.backend");
        if (backend == null || backend.isEmpty()) {
            backend = System.getenv("XIANZHI_BACKEND");
        }
        int scheme = url.indexOf("://");
        if (backend == null || backend.isEmpty() || scheme < 0) {
            return url;
        }
        int end = scheme + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        while (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        return backend + url.substring(end);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.lorvorix.xianzhi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Server;
import cn.finalteam.okhttpfinal.OkHttpFinal;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.userinfo.UserManage;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportActivity;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the backend stand-in, started fresh in this JVM for each
 * test, and gives the tests ways to wait for the app's requests and to find what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Server server;

    @Before
    public void startBackend() throws Exception {
        server = Server.start(0);
        System.setProperty("xianzhi.backend", server.url());
        resetProcessState();
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        System.clearProperty("xianzhi.backend");
        resetProcessState();
    }

    /** The app keeps these singletons in statics, which Robolectric keeps from one test to the next. */
    private static void resetProcessState() throws Exception {
        setStatic(UserManage.class, "userManage", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the main screen the way Welcome hands on to it. */
    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitIdle();
        return activity;
    }

    /** Runs the main looper until the app's requests are answered and nothing is left to run. */
    protected void waitIdle() {
        Dispatcher dispatcher = OkHttpFinal.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            sleep(20);
        }
        fail("the app's requests did not finish");
    }

    /** Waits for something that comes from another thread (IM sync, uploads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            waitIdle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The fragment on top of the activity's Fragmentation stack. */
    @SuppressWarnings("unchecked")
    protected <T> T top(SupportActivity activity) {
        List<android.support.v4.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden()) {
                return (T) fragments.get(i);
            }
        }
        return null;
    }

    /** Every TextView (buttons included) shown under root. */
    protected static List<TextView> shownTexts(View root) {
        List<TextView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The shown TextView whose text is exactly text. */
    protected static TextView text(View root, String text) {
        for (TextView view : shownTexts(root)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    protected static boolean shows(View root, String text) {
        for (TextView view : shownTexts(root)) {
            if (view.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected void click(View root, String text) {
        TextView view = text(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        view.performClick();
        waitIdle();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A user of the backend, signed in by phone as the sign-in screen does it. */
    protected class Account {
        public final String uid;
        public final String token;

        Account(String phone) {
            post(null, "/sms/code", "phone", phone, "type", "2");
            String code = server.store().smsCodes.get(phone);
            JSONObject data = post(null, "/login/phone", "phone", phone, "code", code).getJSONObject("data");
            uid = data.getString("userId");
            token = data.getString("accessToken");
        }

        public JSONObject call(String method, String path, String... keyValues) {
            return request(this, method, path, keyValues);
        }
    }

    protected Account account(String phone) {
        return new Account(phone);
    }

    /** Stores the account as the app's signed-in user, as the sign-in screen leaves it. */
    protected Account signInApp(String phone) {
        Account account = account(phone);
        UserManage userManage = UserManage.getUserManage(org.robolectric.RuntimeEnvironment.getApplication());
        userManage.userInfo.setUid(account.uid);
        userManage.userInfo.setToken(account.token);
        userManage.userInfo.setLogin(true);
        userManage.saveUserInfo();
        return account;
    }

    protected JSONObject post(Account who, String path, String... keyValues) {
        return request(who, "POST", path, keyValues);
    }

    /** A signed request to the backend, built as the app's MyRequestParams builds it. */
    protected JSONObject request(Account who, String method, String path, String... keyValues) {
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        if (who != null) {
            params.put("uid", who.uid);
            params.put("token", who.token);
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        params.put("sign", md5(signed.toString()));
        try {
            Request.Builder builder = new Request.Builder();
            if (method.equals("GET") || method.equals("DELETE")) {
                HttpUrl.Builder url = HttpUrl.get(server.url() + path).newBuilder();
                params.forEach(url::addQueryParameter);
                builder.url(url.build()).method(method, null);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                params.forEach(form::add);
                RequestBody body = form.build();
                builder.url(server.url() + path).method(method, body);
            }
            try (okhttp3.Response response = new OkHttpClient().newCall(builder.build()).execute()) {
                return JSON.parseObject(response.body().string());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view with this id in the fragment on top of the stack (hidden screens below have their own). */
    protected View topView(SupportActivity activity, int id) {
        return ((android.support.v4.app.Fragment) top(activity)).getView().findViewById(id);
    }

    /** A goods item of owner's, published through the backend; returns its id. */
    protected String publishGoods(Account owner, String title) {
        return owner.call("POST", "/goods/publish", "title", title, "description", "九成新", "pics", server.url() + "/objects/ref/category-1.png",
                "categoryId", "1", "province", "浙江", "city", "杭州", "county", "西湖区", "provinceId", "1", "cityId", "2", "countyId", "3")
                .getJSONObject("data").getString("goodsId");
    }

    /** Taps the nearest view that listens for clicks holding the shown text (a list row, a tab). */
    protected void tapText(View root, String text) {
        View view = text(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitIdle();
    }

    /** who applies for the goods with this gift level through the backend, with a made-up address. */
    protected JSONObject applyFor(Account who, String goodsId, int giftType) {
        return who.call("POST", "/goods/apply", "goodsId", goodsId, "giftType", "" + giftType, "reason", "想要", "name", "小王",
                "phone", "13900000000", "province", "浙江", "city", "杭州", "county", "西湖区", "address", "文三路1号",
                "provinceId", "1", "cityId", "2", "countyId", "3");
    }
}

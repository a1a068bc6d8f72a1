package com.lorvorix.xianzhi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
        // Port 0 lets the server take any free port; its URL reaches the app through the
        // xianzhi.backend property.
        server = Server.start(0);
        System.setProperty("xianzhi.backend", server.url());
        // Also reset here, in case state was left before the first test ran.
        resetProcessState();
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        System.clearProperty("xianzhi.backend");
        // Cleared as well, so a version a test set does not carry into the next one.
        System.clearProperty("backend.version");
        resetProcessState();
    }

    /** The app keeps these singletons in statics, which Robolectric keeps from one test to the next. */
    private static void resetProcessState() throws Exception {
        // Nulling them drops the previous test's signed-in user and event subscribers.
        setStatic(UserManage.class, "userManage", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Needs the exact private field name; a renamed field throws NoSuchFieldException here.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the main screen the way Welcome hands on to it. */
    protected MainActivity startMain() {
        // Built with no intent extras.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitIdle();
        return activity;
    }

    /** Runs the main looper until the app's requests are answered and nothing is left to run. */
    protected void waitIdle() {
        // Only the app's OkHttpFinal client is watched; calls made through other clients are not
        // waited for.
        Dispatcher dispatcher = OkHttpFinal.getInstance().getOkHttpClient().dispatcher();
        // At most 300 rounds: 15 s of looper time and about 6 s of real sleep before failing.
        for (int i = 0; i < 300; i++) {
            // idleFor moves the looper clock, so delayed posts run too, not only those due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A finished call posts its callback to the main looper, so the looper must be idle as
            // well as the dispatcher.
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            // Real time for OkHttp's own threads to finish their calls.
            sleep(20);
        }
        fail("the app's requests did not finish");
    }

    /** Runs step with the backend unreachable, as when the network drops, then reaches it again. */
    protected void offline(Runnable step) {
        // Nothing listens on port 1, so requests are refused at once instead of timing out.
        System.setProperty("xianzhi.backend", "http://127.0.0.1:1");
        step.run();
        System.setProperty("xianzhi.backend", server.url());
    }

    /** Scrolls the list to its end with the backend unreachable, so its load-more fails, then scrolls to it again. */
    protected void loadMoreAfterAFailedOne(View list) {
        offline(() -> {
            // A scroll far past any list's length always reaches its end.
            list.scrollBy(0, 100000);
            waitIdle();
        });
        // Scrolling away and back brings the end into view again, so the list asks for more a
        // second time, now online.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitIdle();
    }

    /** Stores a system message of this type for the user, with a picture, so its action shows. */
    protected void systemMessage(String toUserId, int type, String title, String content, String op, String opName, String opId) {
        backend.Store.Message message = new backend.Store.Message();
        // Always the same id, so a test stores only one such message.
        message.id = "900";
        message.toUserId = toUserId;
        message.type = type;
        message.title = title;
        message.content = content;
        message.picUrl = server.url() + "/objects/ref/special-1.png";
        message.op = op;
        message.opName = opName;
        message.opId = opId;
        synchronized (server.store()) {
            server.store().messages.add(message);
        }
    }

    /** Waits for something that comes from another thread (IM sync, uploads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Up to 250 rounds, each a full waitIdle plus 20 ms.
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
        // Fragments are listed in the order they were added, so the last one not hidden is on top;
        // null if all are hidden.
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
        // A view that is not VISIBLE hides its whole subtree, so its children are not walked.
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
            // Compares characters only, so styled text matches its plain string.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    protected static boolean shows(View root, String text) {
        for (TextView view : shownTexts(root)) {
            // A substring match, unlike text(), which needs the whole text.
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
            request(null, "POST", "/sms/code", "phone", phone, "type", "2");
            // The code is read from the server's store rather than from an SMS.
            String code = server.store().smsCodes.get(phone);
            JSONObject data = request(null, "POST", "/login/phone", "phone", phone, "code", code).getJSONObject("data");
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

    /** A signed request to the backend, built as the app's MyRequestParams builds it. */
    protected JSONObject request(Account who, String method, String path, String... keyValues) {
        // Sorted keys, which is the order the signed string is built in. keyValues must come in
        // pairs; an odd count throws ArrayIndexOutOfBoundsException.
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        if (who != null) {
            params.put("uid", who.uid);
            params.put("token", who.token);
        }
        // e.g. {b=2, a=1} signs "a=1&b=2"; values are not URL-encoded here, and sign itself is not
        // part of what is signed.
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        params.put("sign", md5(signed.toString()));
        try {
            Request.Builder builder = new Request.Builder();
            // GET and DELETE send the params in the query, everything else as a form body.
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
            // A separate client per call, so these requests never count in waitIdle's dispatcher;
            // execute blocks until the answer is in.
            try (okhttp3.Response response = new OkHttpClient().newCall(builder.build()).execute()) {
                return JSON.parseObject(response.body().string());
            }
        } catch (java.io.IOException e) {
            // A network failure fails the test.
            throw new AssertionError(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // The positive signum keeps the digest unsigned; %032x keeps the leading zeros
            // BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view with this id in the fragment on top of the stack (hidden screens below have their own). */
    protected View topView(SupportActivity activity, int id) {
        // A fragment must be shown on top, else top() returns null.
        return ((android.support.v4.app.Fragment) top(activity)).getView().findViewById(id);
    }

    protected void type(SupportActivity activity, int id, String text) {
        ((EditText) topView(activity, id)).setText(text);
    }

    /** The version dialog opened last (shown or not), or null. */
    protected static com.lorvorix.xianzhi.dialog.CheckVersionDialog versionDialog() {
        com.lorvorix.xianzhi.dialog.CheckVersionDialog last = null;
        // Dismissed dialogs stay in this list, so the last match is the newest.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof com.lorvorix.xianzhi.dialog.CheckVersionDialog) {
                last = (com.lorvorix.xianzhi.dialog.CheckVersionDialog) dialog;
            }
        }
        return last;
    }

    // ---- The device's pictures and the photo picker (publishing, reports) ----

    @Before
    public void noPublishFormOpen() {
        // A static left true by one test would otherwise carry into the next.
        com.lorvorix.xianzhi.fragment_swipe_back.Goods.publish.PublishGoodsBackFragment.isShow = false;
    }

    /** count small PNG files in the app's files dir, listed as the device's images. */
    protected List<java.io.File> devicePhotos(int count) throws java.io.IOException {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The picker checks this permission from API 33 on; READ_EXTERNAL_STORAGE is not granted
        // here.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        // A static list, cleared so files from an earlier call do not remain.
        Photos.files.clear();
        for (int i = 0; i < count; i++) {
            java.io.File file = new java.io.File(app.getFilesDir(), "photo" + i + ".png");
            java.nio.file.Files.write(file.toPath(), PNG);
            Photos.files.add(file);
        }
        // Registered under the media store authority, so the picker's query lands in Photos.query.
        Robolectric.buildContentProvider(Photos.class).create(android.provider.MediaStore.AUTHORITY);
        return Photos.files;
    }

    protected static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The media store as the picker queries it: a row per file, every column holding its path. */
    public static class Photos extends android.content.ContentProvider {
        static final List<java.io.File> files = new ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every requested column holds the path, so the picker finds it in DATA; selection and
            // order are ignored, so rows come in file order.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (java.io.File file : files) {
                Object[] row = new Object[projection.length];
                java.util.Arrays.fill(row, file.getPath());
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The picker the activity just started for requestCode, once it shows the device's photos. */
    protected indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity picker(Activity from, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The intent started for a result must carry this request code.
        org.junit.Assert.assertEquals(requestCode, started.requestCode);
        indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity picker = Robolectric.buildActivity(indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity.class, started.intent).setup().get();
        android.support.v7.widget.RecyclerView grid = picker.findViewById(com.lorvorix.xianzhi.R.id.rv_photo);
        // The media query finishes asynchronously, so the test waits until the grid holds every
        // file.
        waitFor("the device's photos", () -> grid.getAdapter().getItemCount() == Photos.files.size());
        return picker;
    }

    /** Taps the photos at these grid positions, then 完成, and hands the result back to from. */
    protected void choose(Activity from, indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity picker, int... positions) {
        tapPhotos(picker, positions);
        picker.findViewById(com.lorvorix.xianzhi.R.id.tv_right_txt).performClick();
        // Robolectric does not hand the result back by itself; the picker's code and intent are
        // fed to from by hand.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitIdle();
    }

    protected void tapPhotos(Activity picker, int... positions) {
        android.support.v7.widget.RecyclerView grid = picker.findViewById(com.lorvorix.xianzhi.R.id.rv_photo);
        for (int position : positions) {
            // Only a child attached for this position is clicked; if none is, that tap is skipped
            // without failing.
            grid.scrollToPosition(position);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAdapterPosition(grid.getChildAt(i)) == position) {
                    grid.getChildAt(i).performClick();
                }
            }
            // Each tap's redraw finishes before the next position is looked up.
            waitIdle();
        }
    }

    /** Taps the shown text: the nearest view that listens for clicks, or its row in a list. */
    protected void tap(View root, String text) {
        View view = text(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        // Rows of an AdapterView have no click listener of their own; their clicks go through
        // performItemClick.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        waitIdle();
    }

    /** Publishes a goods item as who (its picture and description follow from title and category); returns its id. */
    protected String publish(Account who, String title, String categoryId) {
        // e.g. category "1" gives the picture ".../objects/ref/category-1.png" and the description
        // title + "的描述".
        return who.call("POST", "/goods/publish", "title", title, "description", title + "的描述",
                "pics", server.url() + "/objects/ref/category-" + categoryId + ".png", "categoryId", categoryId,
                "province", "北京", "city", "北京", "county", "其它").getJSONObject("data").getString("goodsId");
    }

    /** A new user (by phone) applies for the goods and its owner gives it to them: status 2. */
    protected void give(Account owner, String goodsId, String takerPhone) {
        Account taker = account(takerPhone);
        // The owner gives only to a user who has applied.
        taker.call("POST", "/goods/apply", "goodsId", goodsId, "giftType", "1", "name", "张三", "phone", takerPhone, "address", "人民路1号");
        owner.call("POST", "/give/goods", "goodsId", goodsId, "toUserId", taker.uid);
    }

    /** A finger drag across root from (x1, y1) to (x2, y2) in ten moves. */
    protected void drag(View root, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves land at tenths of the way, 10 ms apart; e.g. 0 to 100 moves through 10, 20 …
            // 100, and the lift comes at 120 ms.
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
        waitIdle();
    }

    /** The page a ViewPager shows now. */
    protected static View currentPage(android.support.v4.view.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the scroll offset; in the middle of a scroll none
            // matches and null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    protected String name(Account who) {
        return server.store().users.get(who.uid).name;
    }

    /** A deal: A (13800000001, the app's user) publishes goods that B (gift 2, 20 candy) and C (gift 1, 10) apply for. */
    protected class Deal {
        /**
         * Field initializers run before the constructor body, so all three accounts exist before
         * next publishes; a is also signed into the app.
         */
        public final Account a = signInApp("13800000001"), b = account("13800000002"), c = account("13800000003");
        public String goodsId;

        public Deal() {
            next("旧台灯一个");
        }

        /** Another goods of A's, applied for by B and C, becomes the deal's goods. */
        public Deal next(String title) {
            // Replaces goodsId; earlier goods stay on the server.
            goodsId = publish(title);
            apply(b, "2", "孩子上学用", "文三路1号");
            apply(c, "1", "想要一个", "江南大道2号");
            return this;
        }

        public String publish(String title) {
            return AppTestBase.this.publish(a, title, "1");
        }

        private void apply(Account who, String gift, String reason, String address) {
            // The gift digit goes into the recipient name and phone, so B's and C's differ.
            who.call("POST", "/goods/apply", "goodsId", goodsId, "giftType", gift, "reason", reason, "name", "收件人" + gift,
                    "phone", "1390000000" + gift, "province", "浙江", "city", "杭州", "county", "西湖区", "address", address);
        }

        /** A gives the goods to B (status 2). */
        public Deal give() {
            // Each step returns this for chaining; give, ship and thank move the status through 2,
            // 3 and 4 in that order.
            a.call("POST", "/give/goods", "goodsId", goodsId, "toUserId", b.uid);
            return this;
        }

        /** A ships it by courier (status 3). */
        public Deal ship() {
            a.call("POST", "/complete/logistics/info", "goodsId", goodsId, "shareType", "1", "expressNo", "SF100",
                    "companyCode", "SF", "companyName", "顺丰速运");
            return this;
        }

        /** B confirms receipt with thanks (status 4). */
        public Deal thank() {
            b.call("POST", "/receive/goods", "goodsId", goodsId, "content", "谢谢你的台灯，很好用");
            return this;
        }

        /** Starts the app and opens My tab → 我赠送的. */
        public MainActivity openMyGive() {
            MainActivity main = startMain();
            main.findViewById(com.lorvorix.xianzhi.R.id.av_mine).performClick();
            waitIdle();
            tap(root(main), "我赠送的");
            return main;
        }
    }

    // ---- Chat (IM) ----

    /** Creates the chat service the app started, as the system would, and waits for the user's IM messages. */
    protected org.robolectric.android.controller.ServiceController<com.lorvorix.xianzhi.service.ChatService> startChat() {
        org.robolectric.android.controller.ServiceController<com.lorvorix.xianzhi.service.ChatService> chat =
                Robolectric.buildService(com.lorvorix.xianzhi.service.ChatService.class).create().startCommand(0, 1);
        // Fails if the signed-in user has no conversation at all.
        waitFor("the IM messages", () -> !imConversations().isEmpty());
        return chat;
    }

    /** The signed-in user's conversations as the IM client keeps them. */
    protected static List<io.rong.imlib.model.Conversation> imConversations() {
        List<io.rong.imlib.model.Conversation> out = new ArrayList<>();
        // Filled only if the callback runs before the return; otherwise the list comes back empty
        // and waitFor polls again.
        io.rong.imkit.RongIM.getInstance().getConversationList(new io.rong.imlib.RongIMClient.ResultCallback<List<io.rong.imlib.model.Conversation>>() {
            @Override public void onSuccess(List<io.rong.imlib.model.Conversation> list) { out.addAll(list); }
            @Override public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) { }
        });
        return out;
    }

    /** The activity the app started next (e.g. a chat by its rong:// URI), resolved as the system would, created and shown. */
    protected <T extends Activity> T startedActivity(Class<T> type) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolved through the manifest, so the intent filter is checked and not only the class.
        org.junit.Assert.assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitIdle();
        return activity;
    }

    /** A call to the IM server as who, with their IM token (e.g. "/im/send" as their phone would send). */
    protected JSONObject im(Account who, String path, String... keyValues) {
        // The IM token is fetched again on every call; the request itself goes out with no
        // account, so no uid or token is added.
        String[] all = java.util.Arrays.copyOf(keyValues, keyValues.length + 2);
        all[keyValues.length] = "token";
        all[keyValues.length + 1] = who.call("GET", "/auth/rongCloud").getJSONObject("data").getString("token");
        return request(null, "POST", path, all);
    }

    protected JSONObject imText(Account from, String toUserId, String text) {
        return im(from, "/im/send", "toUserId", toUserId, "objectName", "RC:TxtMsg", "content", "{\"content\":\"" + text + "\"}");
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    protected static View row(View root, String text) {
        View row = text(root, text);
        assertNotNull("no \"" + text + "\" shown", row);
        // Climbs to the RecyclerView's direct child, which is the whole row.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** who applies for the goods with this gift level through the backend, with a made-up address. */
    protected JSONObject applyFor(Account who, String goodsId, int giftType) {
        return who.call("POST", "/goods/apply", "goodsId", goodsId, "giftType", "" + giftType, "reason", "想要", "name", "小王",
                "phone", "13900000000", "province", "浙江", "city", "杭州", "county", "西湖区", "address", "文三路1号",
                "provinceId", "1", "cityId", "2", "countyId", "3");
    }
}

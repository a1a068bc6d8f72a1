/*
 * Tests the service that downloads a new app version and starts its installer. Each test has the
 * backend report version 112 so the check at startup shows the version dialog, whose confirm
 * starts `UpdateVersionService`, and `runService` then runs that start. The tests cover a full
 * download followed by a later check that installs without downloading, a failed forced download
 * retried from its notification, and a download cut off midway. `served`, `put` and
 * `droppingAfterHalf` supply and change what the download receives, and `assertInstallerStarted`
 * waits for the install intent.
 */
package com.lorvorix.xianzhi.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.MyApplication;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.dialog.CheckVersionDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpdateVersionServiceTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void confirmDownloadsTheServedApkAndAnotherCheckInstallsItWithoutDownloading() throws Exception {
        System.setProperty("backend.version", "112");
        MainActivity main = startMain();
        versionDialog().findViewById(R.id.btn_confim).performClick();
        runService();
        // The download is saved under `FILE_PATH_TEMP` with the version in its name; its bytes
        // must equal what the backend serves.
        File apk = new File(MyApplication.FILE_PATH_TEMP + "xianzhi.112.apk");
        assertInstallerStarted(apk);
        assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));

        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_setting).performClick();
        waitIdle();
        main.findViewById(R.id.ll_versions).performClick();
        waitIdle();
        Button confirm = (Button) versionDialog().findViewById(R.id.btn_confim);
        // With the file already there, the dialog offers 立即安装 and installs at once without
        // starting the service.
        assertEquals("立即安装", confirm.getText().toString());
        confirm.performClick();
        assertInstallerStarted(apk);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFailedDownloadIsRetriedFromTheNotificationAndTheForcedDialogFollowsIt() throws Exception {
        System.setProperty("backend.version", "112");
        // `force` makes the dialog forced, and `apk` names a file the backend does not yet serve,
        // so the first download fails and the button turns to 重试.
        server.store().ref.getJSONObject("version").fluentPut("force", 1).fluentPut("apk", "xianzhi-1.1.2");
        startMain();
        CheckVersionDialog dialog = versionDialog();
        Button confirm = (Button) dialog.findViewById(R.id.btn_confim);
        confirm.performClick();
        assertEquals("正在下载...", confirm.getText().toString());
        runService();
        waitFor("the failed download", () -> "重试".contentEquals(confirm.getText()));

        // Serving bytes at this path lets the retry succeed, as the assertions below show.
        put("/apk/xianzhi-1.1.2.apk", new byte[] {1, 2, 3});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure leaves a notification whose intent retries the download.
        shadowOf(notifications).getNotification(0).contentIntent.send();
        waitFor("the download", () -> "立即安装".contentEquals(confirm.getText()));
        // The forced dialog stays open after the download and shows 立即安装.
        assertTrue(dialog.isShowing());
        File apk = new File(MyApplication.FILE_PATH_TEMP + "xianzhi.112.apk");
        assertInstallerStarted(apk);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aDownloadCutOffMidwayFailsAndNothingIsInstalled() throws Exception {
        System.setProperty("backend.version", "112");
        startMain();
        Button confirm = (Button) versionDialog().findViewById(R.id.btn_confim);
        confirm.performClick();
        // The default proxy selector is saved and restored in `finally`, so later tests reach the
        // backend directly.
        ProxySelector direct = ProxySelector.getDefault();
        try (ServerSocket network = droppingAfterHalf(served())) {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Only `/apk/` requests go through the local socket, so the version check
                    // still reaches the backend directly.
                    return Collections.singletonList(uri.getPath().startsWith("/apk/") ? new Proxy(Proxy.Type.HTTP, network.getLocalSocketAddress()) : Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            runService();
            waitFor("the failed download", () -> "重试".contentEquals(confirm.getText()));
        } finally {
            ProxySelector.setDefault(direct);
        }
        // A cut-off download leaves no file and starts no installer.
        assertFalse(new File(MyApplication.FILE_PATH_TEMP + "xianzhi.112.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The network on the way to the download: it passes on the first half of apk, then the connection is reset. */
    private static ServerSocket droppingAfterHalf(byte[] apk) throws IOException {
        // Port 0 picks a free port on loopback, and a backlog of 1 serves the single download
        // request.
        ServerSocket network = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = network.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads the request headers up to the blank line that ends them.
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = s.getOutputStream();
                // The header claims the whole length while only half the body follows, so the
                // client sees the stream end early.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes());
                out.write(apk, 0, apk.length / 2);
                out.flush();
                // A zero linger timeout makes the close at the end of the `try` reset the
                // connection instead of ending it normally.
                s.setSoLinger(true, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        return network;
    }

    /** Runs the download service the dialog's confirm started. */
    private void runService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), start.getComponent().getClassName());
        // Runs the service from the same intent with flags 0 and start id 1.
        Robolectric.buildService(UpdateVersionService.class, start).create().startCommand(0, 1);
    }

    private void assertInstallerStarted(File apk) {
        // The installer starts from the service's or the dialog's work, so the test waits for it
        // before reading the intent.
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    private byte[] served() throws Exception {
        // Asks the backend, as version 1.1.1, where the new file is, then fetches it to get the
        // bytes it serves.
        String url = request(null, "POST", "/check/version", "os", "android", "currentVer", "1.1.1").getJSONObject("data").getString("fileUrl");
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private void put(String path, byte[] bytes) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        }
        // The backend must accept the upload with 200 before the retry is tried.
        assertEquals(200, conn.getResponseCode());
    }
}

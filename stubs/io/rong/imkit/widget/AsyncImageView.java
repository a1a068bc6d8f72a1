/**
 * Stand-in for RongCloud IMKit's AsyncImageView (not served): an ImageView that shows a default
 * picture and loads an http(s) picture in the background.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView {
    /** The URL asked for last; a picture that arrives for an older one is dropped. */
    private String avatarUrl;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows defaultResId (0: nothing), then the picture at url once loaded when url is http(s). */
    public void setAvatar(final String url, int defaultResId) {
        avatarUrl = url;
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        } else {
            setImageDrawable(null);
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                final Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap != null) {
                    main.post(() -> {
                        if (url.equals(avatarUrl)) {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            } catch (Exception e) {
                // the default picture stays
            }
        }, "AsyncImageView");
        thread.setDaemon(true);
        thread.start();
    }
}

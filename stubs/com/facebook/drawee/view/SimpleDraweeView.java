/**
 * Stand-in for Fresco's SimpleDraweeView (Fresco cannot run on this host): an ImageView that shows
 * the URI it is given. res: URIs (res:///id or res:id) load the resource, file: URIs and plain paths
 * are decoded from the file, http(s): URIs are downloaded on a background thread and shown on the
 * main thread unless another image was asked for meanwhile. A controller's request may add a blur.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimpleDraweeView extends ImageView {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SimpleDraweeView-loader");
            t.setDaemon(true);
            return t;
        }
    });

    private DraweeController controller;
    /** Identifies the latest load; a download whose token is no longer current is dropped. */
    private Object currentLoad;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(Uri uri) {
        controller = null;
        show(uri, null);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        ImageRequest request = controller instanceof AbstractDraweeController
                ? ((AbstractDraweeController) controller).getImageRequest() : null;
        if (request == null) {
            show(null, null);
        } else {
            show(request.getSourceUri(), request.getPostprocessor());
        }
    }

    private void show(final Uri uri, final IterativeBoxBlurPostProcessor blur) {
        final Object load = new Object();
        currentLoad = load;
        String scheme = uri == null ? null : uri.getScheme();
        if (uri == null) {
            setImageDrawable(null);
        } else if ("res".equals(scheme)) {
            String path = uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
            int resId = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            if (blur == null) {
                setImageResource(resId);
            } else {
                setImageBitmap(blur.process(BitmapFactory.decodeResource(getResources(), resId)));
            }
        } else if (scheme == null || "file".equals(scheme)) {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            setImageBitmap(blur == null ? bitmap : blur.process(bitmap));
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            setImageDrawable(null);
            final Handler main = new Handler(Looper.getMainLooper());
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = download(uri.toString());
                    final Bitmap shown = blur == null ? bitmap : blur.process(bitmap);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed download leaves the view empty; Fresco would instead show
                            // the failure image set in its hierarchy, which this stub has none of.
                            if (currentLoad == load && shown != null) {
                                setImageBitmap(shown);
                            }
                        }
                    });
                }
            });
        } else {
            super.setImageURI(uri);
        }
    }

    /**
     * Each call downloads afresh with no memory or disk cache, unlike Fresco's pipeline, which
     * caches both encoded bytes and decoded images.
     */
    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

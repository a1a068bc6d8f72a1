/*
 * Turns a local path, resource name or URL into a string for Glide, then loads it into an
 * ImageView with the default head image as placeholder and an alpha animation. Absolute paths get
 * a file scheme, and other non-empty values pass through unchanged.
 */
package com.lorvorix.xianzhi.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorvorix.xianzhi.MyApplication;
import com.lorvorix.xianzhi.R;

import io.rong.imageloader.core.download.ImageDownloader;

public class NetImageLoader {
    private static String Tag = NetImageLoader.class.getSimpleName();

    public static void LoadImagePic(String uri, ImageView view, boolean isHeadView) {
        String imageUrl = "";

        if (!TextUtils.isEmpty(uri)) {
            if (uri.startsWith("/")) {
                imageUrl = ImageDownloader.Scheme.FILE.wrap(uri);
            } else if (uri.startsWith("drawable") || uri.startsWith("mipmap")) {
                imageUrl = uri;
            } else if (uri.startsWith("http")) {
                if (isHeadView) {
                    imageUrl = uri;
                } else {
                    imageUrl = uri;
                }
            } else {
                if (isHeadView) {
                    imageUrl = "" + uri;
                } else {
                    imageUrl = "" + uri;
                }
            }
        } else {
            // Empty or null input still goes to Glide, with a fixed string, instead of skipping
            // the load.
            imageUrl = "123";
        }

        // Uses the application context, so the request is not tied to any activity's lifecycle.
        Glide.with(MyApplication.getAppContext()).load(imageUrl)
                .placeholder(R.mipmap.defalt_head)
                .animate(R.anim.alpha)
                .into(view);
    }
}

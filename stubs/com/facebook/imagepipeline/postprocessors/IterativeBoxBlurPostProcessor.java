/** Stand-in for Fresco's IterativeBoxBlurPostProcessor (Fresco cannot run on this host): a box blur repeated a number of times. */
package com.facebook.imagepipeline.postprocessors;

import android.graphics.Bitmap;

public class IterativeBoxBlurPostProcessor {
    private final int iterations;
    private final int blurRadius;

    /**
     * Fresco rejects iterations or blurRadius below 1; nothing is checked here.
     */
    public IterativeBoxBlurPostProcessor(int iterations, int blurRadius) {
        this.iterations = iterations;
        this.blurRadius = blurRadius;
    }

    /** Returns a blurred copy of the bitmap (null stays null). */
    public Bitmap process(Bitmap source) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int n = 0; n < iterations; n++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, tmp, y * w, 1, w);
            }
            for (int x = 0; x < w; x++) {
                blurLine(tmp, pixels, x, w, h);
            }
        }
        // Fresco blurs the given bitmap in place instead.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel of one row or column with its blurRadius neighbours on both sides (edges repeat). */
    private void blurLine(int[] src, int[] dst, int start, int step, int len) {
        int r = blurRadius;
        int div = 2 * r + 1;
        int a = 0, red = 0, g = 0, b = 0;
        for (int k = -r; k <= r; k++) {
            int p = src[start + clamp(k, len) * step];
            a += p >>> 24;
            red += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            dst[start + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
            int out = src[start + clamp(i - r, len) * step];
            int in = src[start + clamp(i + r + 1, len) * step];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}

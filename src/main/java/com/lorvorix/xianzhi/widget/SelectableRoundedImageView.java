/*
 * Clips an image view's drawing to a rounded rectangle, rebuilding the path whenever the size
 * changes and applying it around the normal image drawing.
 */
package com.lorvorix.xianzhi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（如会话页顶部的商品图）
 */
public class SelectableRoundedImageView extends ImageView {

    /**
     * 圆角半径，dp
     */
    private static final float CORNER_RADIUS_DP = 4;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is converted to pixels: 4 dp at density 2 gives 8 px.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        mRect.set(0, 0, w, h);
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Whatever the image is (placeholder, loaded picture or resource), it is drawn inside the
        // rounded outline of the view.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so nothing drawn after the image is
        // clipped.
        canvas.restoreToCount(save);
    }
}

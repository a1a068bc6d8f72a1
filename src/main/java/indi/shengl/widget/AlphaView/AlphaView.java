/*
 * Draws a tab as an icon over a label, with a selection fraction that blends the normal and
 * selected icons by alpha and the two text colours by interpolation. Attributes supply the text,
 * icons and colours, and fixed dp and sp sizes are converted once at construction. Measuring asks
 * for the wider of icon and text and their stacked height. Drawing centres the pair, shrinking the
 * icon when the view is shorter, and can add a red dot on the icon's top right corner.
 */
package indi.shengl.widget.AlphaView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import indi.shengl.R;
import indi.shengl.util.SystemUtil;

/**
 * 底部导航的一个标签：图标在上、文字在下。选中程度（0未选中~1选中）决定两张图标和两种文字颜色的
 * 透明度混合，翻页时随手指渐变。可在图标右上角显示红点。
 */
public class AlphaView extends View {

    private static final float ICON_SIZE_DP = 24;
    private static final float TEXT_SIZE_SP = 11;
    private static final float GAP_DP = 3;
    private static final float POINT_RADIUS_DP = 4;

    private String mText;
    private Drawable mIconNormal;
    private Drawable mIconSelected;
    private int mTextColorNormal;
    private int mTextColorSelected;

    /**
     * 选中程度，0未选中，1选中
     */
    private float mAlpha;
    /**
     * 是否显示红点
     */
    private boolean mShowPoint;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mIconRect = new Rect();
    /**
     * Icon size and gap in whole pixels, converted once from the dp constants.
     */
    private final int mIconSize;
    private final int mGap;
    private final float mPointRadius;

    public AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlphaView);
        mText = a.getString(R.styleable.AlphaView_tabText);
        mIconNormal = a.getDrawable(R.styleable.AlphaView_tabIconNormal);
        mIconSelected = a.getDrawable(R.styleable.AlphaView_tabIconSelected);
        // Gray and black are used when the layout gives no colours.
        mTextColorNormal = a.getColor(R.styleable.AlphaView_textColorNormal, Color.GRAY);
        mTextColorSelected = a.getColor(R.styleable.AlphaView_textColorSelected, Color.BLACK);
        a.recycle();
        // Own copies, so the alpha set while drawing does not reach other users of the same icon.
        if (mIconNormal != null) {
            mIconNormal = mIconNormal.mutate();
        }
        if (mIconSelected != null) {
            mIconSelected = mIconSelected.mutate();
        }

        mIconSize = SystemUtil.dip2px(context, ICON_SIZE_DP);
        mGap = SystemUtil.dip2px(context, GAP_DP);
        // The dot radius stays a float, since drawCircle takes one.
        mPointRadius = POINT_RADIUS_DP * getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);
    }

    /**
     * 设置选中程度，0未选中，1选中
     */
    public void setIconAlpha(float alpha) {
        // Used directly as the blend fraction, so it is expected between 0 and 1, as
        // AlphaIndicator passes.
        mAlpha = alpha;
        invalidate();
    }

    /**
     * 显示红点
     */
    public void showPoint() {
        mShowPoint = true;
        invalidate();
    }

    /**
     * 去掉红点
     */
    public void removeShow() {
        mShowPoint = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Line height from ascent to descent, rounded up; onDraw uses the same value so layout and
        // drawing agree.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int textWidth = mText == null ? 0 : (int) Math.ceil(mTextPaint.measureText(mText));
        // An icon of 72 px, text of 50 px and padding of 10 on each side ask for a width of 92.
        int width = Math.max(mIconSize, textWidth) + getPaddingLeft() + getPaddingRight();
        int height = mIconSize + mGap + textHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent win over the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Icon and text are centred together; a view shorter than wanted shrinks the icon.
        int iconSize = Math.max(0, Math.min(mIconSize, contentHeight - mGap - textHeight));
        // The leftover height is split above and below: (110 - 61 - 9 - 40) / 2 = 0.
        int top = getPaddingTop() + (contentHeight - iconSize - mGap - textHeight) / 2;
        int left = getPaddingLeft() + (contentWidth - iconSize) / 2;
        mIconRect.set(left, top, left + iconSize, top + iconSize);

        // mAlpha 0.25 gives 63 for the selected icon and 192 for the normal one, so the two always
        // add up to 255.
        int selectedAlpha = (int) (255 * mAlpha);
        drawIcon(canvas, mIconNormal, 255 - selectedAlpha);
        drawIcon(canvas, mIconSelected, selectedAlpha);

        if (mText != null) {
            mTextPaint.setColor(mixColor(mTextColorNormal, mTextColorSelected, mAlpha));
            // ascent is negative, so subtracting it puts the top of the text one gap below the
            // icon.
            float baseline = mIconRect.bottom + mGap - fm.ascent;
            canvas.drawText(mText, getPaddingLeft() + contentWidth / 2f, baseline, mTextPaint);
        }

        if (mShowPoint) {
            // The centre sits on the icon's right edge, one radius below its top, so half the dot
            // hangs past the corner.
            canvas.drawCircle(mIconRect.right, mIconRect.top + mPointRadius, mPointRadius, mPointPaint);
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, int alpha) {
        // A fully transparent icon is not drawn at all.
        if (icon == null || alpha == 0) {
            return;
        }
        // Bounds are set on every draw because the icon rect depends on the current size.
        icon.setBounds(mIconRect);
        icon.setAlpha(alpha);
        icon.draw(canvas);
    }

    /**
     * 按比例混合两种颜色
     */
    private static int mixColor(int from, int to, float fraction) {
        // Each channel moves linearly and truncates: gray 0x88 to black at 0.5 gives 0x44.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}

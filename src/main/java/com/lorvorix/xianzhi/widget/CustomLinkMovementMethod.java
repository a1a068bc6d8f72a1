package com.lorvorix.xianzhi.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 点击文字中的链接（ClickableSpan）时触发链接；点在链接以外时当作点击所在的条目，
 * 不会被TextView吞掉
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    /**
     * One instance is shared by every text view that uses this method. It holds no per-view
     * fields, so sharing is possible.
     */
    private static CustomLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only down and up are handled here. Moves and cancels keep the parent class behaviour.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event);
        }

        ClickableSpan link = findLink(widget, buffer, event);
        if (link != null) {
            if (action == MotionEvent.ACTION_UP) {
                link.onClick(widget);
            } else {
                // On down the link's text is selected so it shows as pressed. The click itself
                // waits for the up.
                Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
            }
            return true;
        }

        // Clears a highlight left by a down on a link when the finger lifts elsewhere.
        Selection.removeSelection(buffer);
        if (action == MotionEvent.ACTION_UP) {
            // The text view is clickable once it has a movement method, so it keeps the touch; the
            // tap is handed to the nearest ancestor that listens for clicks (the list item).
            ViewParent parent = widget.getParent();
            while (parent instanceof View) {
                View view = (View) parent;
                if (view.hasOnClickListeners()) {
                    view.performClick();
                    break;
                }
                parent = view.getParent();
            }
        }
        // The event is always consumed, even when no ancestor has a click listener, so the text
        // view keeps the whole gesture.
        return true;
    }

    /**
     * 触点下的链接，没有则为null
     */
    private static ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Converts the touch into layout coordinates by removing padding (including compound
        // drawables) and adding scroll. For example, x 50, padding 16 and scroll 0 give 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Without this check, a tap past the end of a short line would map to its last character
        // and could hit a link there.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        // A span ends where the next text begins, so only spans that really contain the offset
        // count; a tap just after a name is not a tap on it.
        for (ClickableSpan link : links) {
            if (off >= buffer.getSpanStart(link) && off < buffer.getSpanEnd(link)) {
                return link;
            }
        }
        return null;
    }
}

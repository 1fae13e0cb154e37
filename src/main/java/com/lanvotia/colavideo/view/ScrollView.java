/*
 * Extends the platform ScrollView to forward every scroll offset change to a listener and to track
 * a scroll state. A move gesture marks touch scrolling and lifting the finger marks fling. A 50 ms
 * polling task then reports idle once the scroll position holds still between two checks.
 */
package com.lanvotia.colavideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ScrollView that reports its scroll position and whether it is idle, dragged or flinging.
 */
public class ScrollView extends android.widget.ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    private OnScrollListener onScrollListener;
    /**
     * The listener hears a state only when it differs from this one, so repeated moves report
     * touch scroll once.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private int lastY;

    /**
     * After the finger lifts, checks every 50 ms until the position stops changing.
     */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastY) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                lastY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Drops any pending idle check, so a check left over from the previous lift cannot
                // report idle during a new drag.
                removeCallbacks(idleCheck);
                setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap with no move leaves the state idle, so it reports neither fling nor idle.
                if (scrollState != SCROLL_STATE_IDLE) {
                    setScrollState(SCROLL_STATE_FLING);
                    lastY = getScrollY();
                    // For example, lift at y=300; after 50 ms y=340 reposts the check; after 100
                    // ms y=340 again reports idle. A drag already at rest still passes through
                    // fling for one check.
                    postDelayed(idleCheck, 50);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(state);
            }
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);

        void onScrollStateChanged(int state);
    }
}

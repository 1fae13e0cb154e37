// Replacement for the SwipeToLoadLayout library: pull down at the top to refresh, pull up at the end to load more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private static final int IDLE = 0, REFRESHING = 1, LOADING_MORE = 2;
    private static final float DRAG_RATIO = 0.5f;

    private View header, target, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true, loadMoreEnabled = true;
    private final int touchSlop;
    private int status = IDLE;
    // 1 while the header is dragged, -1 while the footer is dragged, 0 otherwise.
    private int drag;
    // Vertical shift of the target: positive shows the header, negative the footer.
    private int offset;
    private float downY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are not read in this stub, while the library takes its style, drag ratio and
     * trigger offsets from them.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int targetId = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Header and footer are found by the trigger interfaces they implement here; the
            // library finds them by the ids swipe_refresh_header and swipe_load_more_footer.
            if (child instanceof SwipeRefreshTrigger && child instanceof SwipeTrigger) {
                header = child;
            } else if (child instanceof SwipeLoadMoreTrigger && child instanceof SwipeTrigger) {
                footer = child;
            } else if (child.getId() == targetId || target == null) {
                target = child;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == IDLE && refreshEnabled && header != null) {
                trigger(header).onPrepare();
                trigger(header).onRelease();
                startRefresh();
            }
        } else if (status == REFRESHING) {
            finish(header);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == IDLE && loadMoreEnabled && footer != null) {
                trigger(footer).onPrepare();
                trigger(footer).onRelease();
                startLoadMore();
            }
        } else if (status == LOADING_MORE) {
            finish(footer);
        }
    }

    private static SwipeTrigger trigger(View view) {
        return (SwipeTrigger) view;
    }

    private void startRefresh() {
        status = REFRESHING;
        move(header, header.getMeasuredHeight(), false, true);
        ((SwipeRefreshTrigger) header).onRefresh();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        status = LOADING_MORE;
        move(footer, -footer.getMeasuredHeight(), false, true);
        ((SwipeLoadMoreTrigger) footer).onLoadMore();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Completion, the return to zero and onReset happen in one call here, whereas the library lets
     * the return scroll run over time.
     */
    private void finish(View view) {
        trigger(view).onComplete();
        status = IDLE;
        move(view, 0, true, true);
        trigger(view).onReset();
    }

    /**
     * The offset changes at once and the children are laid out again; the library moves them with
     * an animated scroll instead.
     */
    private void move(View view, int y, boolean isComplete, boolean automatic) {
        offset = y;
        layoutChildren();
        trigger(view).onMove(y, isComplete, automatic);
    }

    private int dragDirection(float dy) {
        if (status != IDLE || target == null || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        if (dy > 0 && refreshEnabled && header != null && !target.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && loadMoreEnabled && footer != null && !target.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    private boolean beginDrag(float y) {
        drag = dragDirection(y - downY);
        if (drag != 0) {
            trigger(drag > 0 ? header : footer).onPrepare();
        }
        return drag != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return drag != 0 || beginDrag(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag != 0 || beginDrag(ev.getY())) {
                    int y = (int) ((ev.getY() - downY) * DRAG_RATIO);
                    move(drag > 0 ? header : footer, drag > 0 ? Math.max(0, y) : Math.min(0, y), false, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag != 0) {
                    release();
                }
                drag = 0;
                return true;
            default:
                return true;
        }
    }

    private void release() {
        View view = drag > 0 ? header : footer;
        trigger(view).onRelease();
        if (drag > 0 && offset >= header.getMeasuredHeight()) {
            startRefresh();
        } else if (drag < 0 && -offset >= footer.getMeasuredHeight()) {
            startLoadMore();
        } else {
            move(view, 0, false, true);
            trigger(view).onReset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (header != null) {
            measureChild(header, widthMeasureSpec, unspecified);
        }
        if (footer != null) {
            measureChild(footer, widthMeasureSpec, unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Children are always placed as in the library's classic style, with header and footer moving
     * along with the target; its other styles are not offered.
     */
    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (footer != null) {
            int bottom = getMeasuredHeight() - getPaddingBottom() + offset;
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }
}

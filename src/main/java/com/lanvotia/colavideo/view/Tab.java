/*
 * Draws a row of text labels, read from styled attributes, centered in the view, with the selected
 * label colored and underlined by a small rounded bar. init reads the attributes and then calls
 * invalidateTabs, which measures the labels into tabWidth and mTextHeight; onMeasure, onDraw and
 * onTouchEvent all rely on those values. A tap whose previous and release points fall in the same
 * label's slice selects that label, and the listener hears about it only when the selection
 * changes. showPages links the labels to a ViewPager in both directions.
 */
package com.lanvotia.colavideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;

public class Tab extends View {
    /**
     * Holds the x of the previous touch event, so on ACTION_UP it is usually the down point or the
     * last move point.
     */
    private float lastX, lastY;
    private float textSize;
    private TextPaint mTextPaint;
    private Paint indicatorPaint;
    private Paint.FontMetrics fontMetrics;
    private float mTextWidth;
    private float mTextHeight;
    private int offsetLeft;
    private int offsetRight;
    private RectF indicatorRect;
    private String[] tabs;
    private int colorActive, colorNormal;
    /**
     * Index into tabs of the highlighted label; it starts at 0 even when there are no labels.
     */
    private int selectedTab = 0;
    private OnTabChangeListener onTabChangeListener;
    /**
     * Set by invalidateTabs to the sum of every label width plus 30 dp per label.
     */
    private int tabWidth;

    public Tab(Context context) {
        super(context);
        init(null, 0);
    }

    public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public Tab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.Tab, defStyle, 0);
        // tab labels
        final CharSequence[] items = a.getTextArray(R.styleable.Tab_tab_items);
        // With no tab_items the array is empty, the loops run zero times and tabWidth stays 0.
        if (items != null) {
            tabs = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                tabs[i] = items[i].toString();
            }
        } else {
            tabs = new String[0];
        }
        colorNormal = Color.BLACK;
        colorActive = ContextCompat.getColor(getContext(), R.color.textColorActive);
        // text size
        textSize = a.getDimension(R.styleable.Tab_tab_textSize, Utils.sp2px(getContext(), 16));
        a.recycle();
        indicatorPaint = new Paint();
        indicatorPaint.setColor(colorActive);
        indicatorRect = new RectF();
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // Setting a click listener makes the view clickable, so super.onTouchEvent consumes
        // ACTION_DOWN and the rest of the gesture reaches this view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("xxx", "onClick: ");
            }
        });
        // Must come after textSize is read and mTextPaint is created, because it measures the
        // labels with that paint.
        invalidateTabs();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // With no tabs, offsetLeft equals offsetRight, so the range test always fails.
        offsetLeft = (getWidth() - tabWidth) / 2;
        offsetRight = offsetLeft + tabWidth;
        if (event.getAction() == MotionEvent.ACTION_UP && x > offsetLeft && x < offsetRight && lastX > offsetLeft && lastX < offsetRight) {
            // Each tab's slice is its label width plus a 30 dp gap, half a gap either side of the
            // label as drawn. For labels of 40 and 60 px with 30 dp = 90 px, tabWidth is 280. On a
            // 1000 px view the slices span 360–490 and 490–640.
            int pos = 0, lastPos = 0;
            float right = offsetLeft;
            // The loop skips the last boundary, so a point past every boundary gets the last
            // index; each boundary crossed moves pos or lastPos to the next label.
            for (int i = 0; i < tabs.length - 1; i++) {
                right += mTextPaint.measureText(tabs[i]) + Utils.dp2px(getContext(), 30);
                if (x >= right) pos = i + 1;
                if (lastX >= right) lastPos = i + 1;
            }
            // A press that moved from one slice to another before release selects nothing.
            if (pos == lastPos) {
                // The listener fires only on a change, but selectedTab is stored and redrawn
                // either way.
                if (onTabChangeListener != null && selectedTab != pos
                        ) {
                    onTabChangeListener.onTabChange(pos);
                }
                selectedTab = pos;
                invalidate();
            }
        }

        lastX = x;
        lastY = y;
        return super.onTouchEvent(event);
    }

    /**
     * Recomputes paint size, font height and tabWidth; mTextWidth copies tabWidth for onMeasure.
     */
    private void invalidateTabs() {
        mTextPaint.setTextSize(textSize);
        fontMetrics = mTextPaint.getFontMetrics();
        mTextHeight = fontMetrics.bottom - fontMetrics.top;
        tabWidth = 0;
        for (String tab : tabs) {
            tabWidth += mTextPaint.measureText(tab) + Utils.dp2px(getContext(), 30);
        }
        // A wrap_content width is the padding plus this, which keeps half a gap beside the outer
        // labels.
        mTextWidth = tabWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Removing one gap leaves the labels plus the gaps between them, so the labels are
        // centered and the first one starts half a gap right of the touch offsetLeft.
        int textWidth = tabWidth - Utils.dp2px(getContext(), 30);
        int x = (getWidth() - textWidth) / 2;
        // Centers the font's top-to-bottom box vertically, with the baseline at the box bottom
        // minus the descent: for a height of 100, top -30 and bottom 8, y = 31 + 38 - 8 = 61.
        int y = (int) ((getHeight() - mTextHeight) / 2 + mTextHeight - fontMetrics.bottom);
        int w;
        for (int i = 0; i < tabs.length; i++) {
            mTextPaint.setColor(selectedTab == i ? colorActive : colorNormal);
            canvas.drawText(tabs[i], x, y, mTextPaint);
            w = (int) mTextPaint.measureText(tabs[i]);
            if (selectedTab == i) {
                // Centers a 20 dp bar under the label; for a label narrower than 20 dp the bar
                // starts left of the text.
                int left = x + (w - Utils.dp2px(getContext(), 20)) / 2;
                // The bar sits 2 dp below the descent line, is 2 dp tall and has 1 dp corners.
                int top = (int) (y + fontMetrics.bottom + Utils.dp2px(getContext(), 2));
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
                indicatorRect.left = left;
                indicatorRect.top = top;
                indicatorRect.right = left + Utils.dp2px(getContext(), 20);
                indicatorRect.bottom = top + Utils.dp2px(getContext(), 2);
                canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
            }
            // Steps by the label width plus one gap, the same step the touch slices use.
            x += Utils.dp2px(getContext(), 30) + w;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasure = MeasureSpec.getSize(heightMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                // Content width plus horizontal padding, even if that exceeds the AT_MOST limit.
                widthMeasure = getPaddingLeft() + getPaddingRight() + (int) mTextWidth;
                break;
            case MeasureSpec.UNSPECIFIED:
                widthMeasure = getPaddingLeft() + getPaddingRight() + (int) mTextWidth;
                break;

        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                // Font box height plus vertical padding.
                heightMeasure = getPaddingTop() + getPaddingBottom() + (int) mTextHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasure = getPaddingTop() + getPaddingBottom() + (int) mTextHeight;
                break;

        }
        setMeasuredDimension(widthMeasure, heightMeasure);
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }

    /**
     * Changes the highlight without calling the listener, so a page change that calls this does
     * not call vp.setCurrentItem again.
     */
    public void setTab(int pos) {
        selectedTab = pos;
        invalidate();
    }

    /**
     * Shows the pages in the pager, one under each tab text; the tab and the pager follow each other.
     */
    public void showPages(FragmentManager fragmentManager, final ViewPager vp, final Fragment... pages) {
        // Page i goes with label i, while the page count comes from pages and not from the label
        // count.
        vp.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Replaces any listener set earlier, so taps now scroll the pager smoothly.
        setOnTabChangeListener(new OnTabChangeListener() {
            @Override
            public void onTabChange(int position) {
                vp.setCurrentItem(position, true);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });
    }

    public interface OnTabChangeListener {
        void onTabChange(int position);
    }
}

/*
 * Draws a circular progress ring with optional centered text. It paints a full background oval,
 * then a foreground arc whose sweep follows progress out of 100, then the text. Attributes are
 * read from XML in init. Every setter stores its value and reruns invalidateAttrs, which pushes
 * colors, widths and text size into the paints and re-measures the text, then requests a redraw.
 * onMeasure sizes the drawing rectangle, so onDraw relies on a measure pass having run first.
 */
package com.lanvotia.colavideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;

public class CircleProgress extends View {
    private int foreColor, bgColor, textColor;
    private int progress, strokeWidth;
    private Paint forePaint, bgPaint;
    private TextPaint textPaint;
    private RectF circle;
    /**
     * Cached text metrics, recomputed by invalidateAttrs whenever the text or its size changes so
     * onDraw does not have to measure.
     */
    private int textWidth, textSize, textHeight;
    private Paint.FontMetrics fontMetrics;
    private String text;

    public CircleProgress(Context context) {
        this(context, null);
        init(null, 0);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attributes not set in XML fall back to the defaults given below, and the TypedArray is
        // recycled once the last value has been read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgress, defStyle, 0);
        foreColor = typedArray.getColor(R.styleable.CircleProgress_cp_foreColor, Color.parseColor("#E24641"));
        bgColor = typedArray.getColor(R.styleable.CircleProgress_cp_bgColor, Color.parseColor("#F4F5F6"));
        progress = typedArray.getInt(R.styleable.CircleProgress_cp_progress, 0);
        textSize = typedArray.getDimensionPixelSize(R.styleable.CircleProgress_cp_textSize, Utils.dp2px(getContext(), 18));
        textColor = typedArray.getColor(R.styleable.CircleProgress_cp_textColor, Color.parseColor("#000000"));
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircleProgress_cp_strokeWidth, Utils.dp2px(getContext(), 6));
        text = typedArray.getString(R.styleable.CircleProgress_cp_text);
        typedArray.recycle();
        forePaint = new Paint();
        forePaint.setStyle(Paint.Style.STROKE);
        forePaint.setStrokeCap(Paint.Cap.ROUND);
        forePaint.setAntiAlias(true);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        circle = new RectF();
        // Applies the values just read to the new paints; without this call the first draw would
        // use default paint settings.
        invalidateAttrs();
    }

    private void invalidateAttrs() {
        forePaint.setStrokeWidth(strokeWidth);
        forePaint.setColor(foreColor);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(bgColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetrics();
        // The height spans the font's top to bottom rather than this string's glyphs, so centering
        // in onDraw leaves room for ascenders and descenders.
        textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        // Null text measures as zero width and is skipped in onDraw.
        textWidth = text == null ? 0 : (int) textPaint.measureText(text);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidateAttrs();
        invalidate();
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
        invalidateAttrs();
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidateAttrs();
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidateAttrs();
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidateAttrs();
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidateAttrs();
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidateAttrs();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(circle, bgPaint);
        // The sweep starts at 0 degrees, the right-hand side, and grows clockwise: progress 25
        // gives 360 * 0.25 = 90 degrees, a quarter ring.
        canvas.drawArc(circle, 0, 360 * (progress / 100f), false, forePaint);
        int x = (getWidth() - textWidth) / 2;
        // Places the baseline so the font box is centered vertically. For example, height 100 with
        // top -20 and bottom 5 gives textHeight 25, then (100 - 25) / 2 = 37, plus 25, minus 5, so
        // the baseline y is 57.
        int y = (int) ((getHeight() - textHeight) / 2 + textHeight - fontMetrics.bottom);
        if (text != null) {
            canvas.drawText(text, x, y, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The rectangle is inset by half the stroke because a stroke is centered on its path; with
        // a stroke of 6 the ring's outer edge lands on the view's edge. For odd widths, integer
        // division drops the half pixel.
        circle.left = strokeWidth / 2;
        circle.top = strokeWidth / 2;
        circle.right = width - strokeWidth / 2;
        circle.bottom = height - strokeWidth / 2;
        // Uses the offered sizes as they are, whatever the spec mode.
        setMeasuredDimension(width, height);
    }
}

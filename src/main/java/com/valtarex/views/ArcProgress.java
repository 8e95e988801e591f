/*
 * Draws within the smaller of width and height, so the gauge stays round and sits at the top-left
 * of a non-square view. setProgress clamps and invalidates, and onDraw scales stroke, arc bounds
 * and text from that one size.
 */
package com.valtarex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A percent-complete gauge: a grey arc with the done part drawn over it and the percent in the
 * middle.
 */
public class ArcProgress extends View {
    private int progress = 0;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Percent 0-100; values outside are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        arcPaint.setStrokeWidth(stroke);
        // Inset by a full stroke width, more than the half stroke the line spreads past its path;
        // e.g. size 200 gives stroke 20 and bounds 20 to 180.
        rect.set(stroke, stroke, size - stroke, size - stroke);
        // A 270 degree arc opening at the bottom.
        arcPaint.setColor(Color.GRAY);
        canvas.drawArc(rect, 135, 270, false, arcPaint);
        arcPaint.setColor(Color.rgb(173, 255, 47));
        // The sweep grows linearly from the same start, e.g. 50 percent draws 135 of the 270
        // degrees.
        canvas.drawArc(rect, 135, 270 * progress / 100f, false, arcPaint);
        textPaint.setTextSize(size / 4);
        // The baseline is lowered by size/12 so the text sits near the centre, e.g. size 200 puts
        // it at y about 117.
        canvas.drawText(progress + "%", size / 2, size / 2 + size / 12, textPaint);
    }
}

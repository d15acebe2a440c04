/*
 * Draws a segmented ring whose total and viewed counts are set from outside. Each setter calls
 * invalidate, and onDraw recomputes the arcs from the view's current size, so the ring follows
 * layout changes.
 */
package com.chat.android.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.chat.android.R;

/**
 * A ring around a status picture, split into one arc per status: the viewed ones grey, the rest in
 * the app colour.
 */
public class WhatsappStatusCircle extends View {

    private static final float GAP_DEGREES = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * setTotal keeps this at least 1, so 360f / total never divides by zero.
     */
    private int total = 1;
    private int viewed;

    public WhatsappStatusCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 4 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setTotal(int total) {
        this.total = Math.max(1, total);
        invalidate();
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are centred on the path, so insetting by half the width keeps the whole ring
        // inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float gap = total > 1 ? GAP_DEGREES : 0;
        // For 3 statuses the sweep is 120 degrees. With the 6-degree gap the first arc starts at
        // -87, just right of the top, and spans 114 degrees. A single status has no gap and draws
        // a full closed circle.
        float sweep = 360f / total;
        for (int i = 0; i < total; i++) {
            // Indexes below viewed are grey, so viewed segments fill clockwise from the top; a
            // viewed count above total greys all of them.
            paint.setColor(i < viewed ? Color.LTGRAY : ContextCompat.getColor(getContext(), R.color.app_color));
            canvas.drawArc(bounds, -90 + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }
}

/*
 * Strokes everything with one thin, mostly opaque white paint set up in the constructor.
 * setShowOnlyTarget invalidates, so a change shows on the next draw.
 */
package com.miterix.macro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a rule-of-thirds grid and a centre target over the preview, or the target alone.
 */
public class CameraGridView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showOnlyTarget;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xB0FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        if (!showOnlyTarget) {
            // i = 1 and 2 give the lines at one and two thirds. On a 900 by 1200 view the
            // verticals sit at x 300 and 600, and the horizontals at y 400 and 800.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(width * i / 3, 0, width * i / 3, height, paint);
                canvas.drawLine(0, height * i / 3, width, height * i / 3, paint);
            }
        }
        // The radius is a twelfth of the shorter side: 75 pixels on that 900 by 1200 view.
        canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 12, paint);
    }
}

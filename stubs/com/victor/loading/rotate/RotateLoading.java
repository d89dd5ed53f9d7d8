package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RotateLoading library view, which no registry serves: between start() and
 * stop() it draws a white arc that turns a step every frame; stopped, it draws nothing.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private int angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (started) {
            oval.set(3, 3, getWidth() - 3, getHeight() - 3);
            canvas.drawArc(oval, angle, 270, false, paint);
            angle = (angle + 10) % 360;
            postInvalidateDelayed(20);
        }
    }
}

/*
 * Turns touches into an image matrix. At the start of each gesture phase the matrix is saved, and
 * every move rebuilds it from that copy plus the whole movement since: a translation for a drag,
 * or a scale about the fingers' midpoint for a pinch, with a turn as well when rotate is set.
 * Because each move starts again from the snapshot instead of adding onto the last one, changes do
 * not pile up. A second finger switches from dragging to zooming, and lifting one of two fingers
 * goes back to dragging.
 */
package cydaRix.photo.editor.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose image moves with a drag and zooms with a two-finger pinch, through its image
 * matrix. onTouch is public so that a screen can feed it a drag of its own.
 */
public class PhotoView extends ImageView implements View.OnTouchListener {
    /**
     * The transform currently shown. Subclasses read it to map touch points and image corners.
     */
    protected final Matrix matrix = new Matrix();
    /**
     * Snapshot taken at the start of each gesture phase; every move is computed from it.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Distance between the fingers when the second went down. A value of zero skips scaling.
     */
    private float oldDistance;
    private float oldAngle;
    private boolean zoom;
    // Two fingers turn the image as well as zoom it.
    protected boolean rotate;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        // The view is its own listener, and onTouch returns true, so it consumes every touch
        // stream.
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                zoom = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                savedMatrix.set(matrix);
                oldDistance = distance(event);
                oldAngle = angle(event);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                zoom = true;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(savedMatrix);
                if (!zoom) {
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (event.getPointerCount() > 1 && oldDistance > 0) {
                    // For example, fingers 200 pixels apart at the start and 300 now give a scale
                    // of 1.5, applied to the saved matrix.
                    float scale = distance(event) / oldDistance;
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    if (rotate) {
                        // The angle difference is in degrees; fingers turning from 0° to 30°
                        // rotate the image 30° about the midpoint.
                        matrix.postRotate(angle(event) - oldAngle, mid.x, mid.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                savedMatrix.set(matrix);
                start.set(event.getX(stays), event.getY(stays));
                zoom = false;
                break;
        }
        setImageMatrix(matrix);
        return true;
    }

    /**
     * This post-multiplies onto the current matrix, and the next ACTION_DOWN saves the result as
     * the new base.
     */
    public void setScale(float sx, float sy, float px, float py) {
        matrix.postScale(sx, sy, px, py);
        setImageMatrix(matrix);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The angle of the line from the first finger to the second, in degrees, between -180 and
        // 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

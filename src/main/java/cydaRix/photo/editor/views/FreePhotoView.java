package cydaRix.photo.editor.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * PhotoView that also tells an OnCustomTouch of a finger down, a finger up and a double tap.
 */
public class FreePhotoView extends PhotoView {
    private OnCustomTouch onCustomTouch;
    // When the last tap ended, 0 when the last touch was not a tap.
    private long lastTapTime;
    private float downX, downY;
    private boolean moved;

    public FreePhotoView(Context context) {
        super(context);
    }

    public void setOnCustomTouch(OnCustomTouch onCustomTouch) {
        this.onCustomTouch = onCustomTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        if (onCustomTouch == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (lastTapTime > 0 && event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapTime = 0;
                    onCustomTouch.onDoubleTouch(this);
                }
                onCustomTouch.onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap, a touch that didn't move, can be the first of a double tap.
                lastTapTime = moved ? 0 : event.getEventTime();
                onCustomTouch.onUp(event);
                break;
        }
        return true;
    }

    public interface OnCustomTouch {
        void onDoubleTouch(View view);

        void onUp(MotionEvent event);

        void onDown(MotionEvent event);
    }
}

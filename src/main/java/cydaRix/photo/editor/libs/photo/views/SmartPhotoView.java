package cydaRix.photo.editor.libs.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import cydaRix.photo.editor.views.PhotoView;

/**
 * One item on the canvas, filling it: its image sits where a finger drags it, two fingers scale
 * and turn it. A touch on the image selects it, a touch beside it goes to what lies below. While
 * selected it draws a frame around the image.
 */
public class SmartPhotoView extends PhotoView {
    private final StickerViewType type;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean placed;

    public SmartPhotoView(Context context, Bitmap bitmap, StickerViewType type) {
        super(context);
        this.type = type;
        rotate = true;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.CYAN);
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /**
     * Centres the image once the canvas has a size: a photo or crop takes up to 80% of it, a
     * sticker or text up to half, none more than its own size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            placed = true;
            Bitmap bitmap = getBitmap();
            float part = type == StickerViewType.PHOTO || type == StickerViewType.CROPPED ? 0.8f : 0.5f;
            float scale = Math.min(1f, part * Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] point = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(point);
            Bitmap bitmap = getBitmap();
            if (point[0] < 0 || point[1] < 0 || point[0] > bitmap.getWidth() || point[1] > bitmap.getHeight()) {
                return false;
            }
            ((CanvasPhotoView) getParent()).select(this);
        }
        return super.onTouch(v, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            Bitmap bitmap = getBitmap();
            float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            matrix.mapPoints(corners);
            Path path = new Path();
            path.moveTo(corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) {
                path.lineTo(corners[i], corners[i + 1]);
            }
            path.close();
            canvas.drawPath(path, framePaint);
        }
    }

    public enum StickerViewType {
        PHOTO, CROPPED, STICKER, TEXT
    }
}

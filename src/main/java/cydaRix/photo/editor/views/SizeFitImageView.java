/*
 * An ImageView that sets its layout height to match the aspect ratio of each bitmap it is given.
 * It uses the measured width once the view is laid out, and the public widthSize field before
 * then. Drawables that are not BitmapDrawables leave the height unchanged.
 */
package cydaRix.photo.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SizeFitImageView extends ImageView {
    public String tagUrl;
    public float widthSize;

    public SizeFitImageView(Context context) {
        super(context);
    }

    public SizeFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeFitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            if (getWidth() > 1) {
                // Integer math truncates: a width of 300 and a 400x200 bitmap give 300*200/400 =
                // 150.
                getLayoutParams().height = getWidth() * bm.getHeight() / bm.getWidth();
            } else {
                // When the view is not yet measured (width 0 or 1), widthSize must be set
                // beforehand, or the height becomes 0.
                getLayoutParams().height = (int) (widthSize * bm.getHeight() / bm.getWidth());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        try {
            // A non-bitmap drawable throws ClassCastException and a null drawable throws
            // NullPointerException; both are caught, so the height keeps its previous value.
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            if (bm != null) {
                if (getWidth() > 1) {
                    getLayoutParams().height = getWidth() * bm.getHeight() / bm.getWidth();
                } else {
                    getLayoutParams().height = (int) (widthSize * bm.getHeight() / bm.getWidth());
                }
            }
        } catch (Exception ex) {

        }
    }
}

package cydaRix.photo.editor.libs.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The editor's canvas. Its first child is the background image; the items lie over it and a frame,
 * once one is chosen, over them. mViews holds the children in child order. A tap on the empty
 * canvas clears the selection.
 */
public class CanvasPhotoView extends RelativeLayout {
    public ArrayList<View> mViews = new ArrayList<>();
    private final ImageView backgroundImageView;
    private ImageView frameView;
    private SmartPhotoView currentStickerView;
    private OnFocusView onFocusView;

    public CanvasPhotoView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        add(backgroundImageView, 0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(null);
            }
        });
    }

    private void add(View view, int index) {
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view, index);
        mViews.add(index, view);
    }

    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    /**
     * A blurred photo behind the square modes fills the canvas and keeps its proportions; any other
     * background is stretched to the canvas.
     */
    public void setIsBlurType(boolean isBlurType) {
        backgroundImageView.setScaleType(isBlurType ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
    }

    /**
     * Adds the item on top of the others, below the frame, and selects it.
     */
    public void addPhotoView(Bitmap bitmap, SmartPhotoView.StickerViewType type) {
        SmartPhotoView view = new SmartPhotoView(getContext(), bitmap, type);
        add(view, frameView == null ? getChildCount() : indexOfChild(frameView));
        select(view);
    }

    /**
     * Lays the frame over the items, in place of an earlier frame.
     */
    public void addFrameView(Bitmap bitmap) {
        if (frameView == null) {
            frameView = new ImageView(getContext());
            frameView.setScaleType(ImageView.ScaleType.FIT_XY);
            add(frameView, getChildCount());
        }
        frameView.setImageBitmap(bitmap);
    }

    public SmartPhotoView getCurrentStickerView() {
        return currentStickerView;
    }

    public void hideBitmapTools() {
        select(null);
    }

    void select(SmartPhotoView view) {
        if (currentStickerView != null) {
            currentStickerView.setSelected(false);
        }
        currentStickerView = view;
        if (view != null) {
            view.setSelected(true);
        }
        if (onFocusView != null) {
            onFocusView.onFocus(view);
        }
    }

    public void setFocusView(OnFocusView onFocusView) {
        this.onFocusView = onFocusView;
    }

    /**
     * Told of the selected item, null when the selection is cleared.
     */
    public interface OnFocusView {
        void onFocus(SmartPhotoView view);
    }
}

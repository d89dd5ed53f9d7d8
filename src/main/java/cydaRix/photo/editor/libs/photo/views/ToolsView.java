package cydaRix.photo.editor.libs.photo.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.activities.EditorActivity;

/**
 * The editor's sub-tool bar, shown while an item of the canvas is selected, acting on that item.
 */
public class ToolsView {
    private final EditorActivity activity;
    private final View subTool;

    public CanvasPhotoView.OnFocusView onFocusViewCanvas = new CanvasPhotoView.OnFocusView() {
        @Override
        public void onFocus(SmartPhotoView view) {
            subTool.setVisibility(view != null ? View.VISIBLE : View.GONE);
        }
    };

    public ToolsView(EditorActivity activity) {
        this.activity = activity;
        subTool = activity.findViewById(R.id.rlSubTool);
    }

    /**
     * The bar's delete button: the selected item leaves the canvas.
     */
    public void onHandleEvent(View v) {
        SmartPhotoView view = activity.canvasPhotoView.getCurrentStickerView();
        activity.canvasPhotoView.removeView(view);
        activity.canvasPhotoView.mViews.remove(view);
        activity.canvasPhotoView.hideBitmapTools();
    }

    /**
     * Flips the selected item's image, horizontally or vertically by the button.
     */
    public void onChangeScaleXY(View v) {
        SmartPhotoView view = activity.canvasPhotoView.getCurrentStickerView();
        Bitmap bitmap = view.getBitmap();
        Matrix flip = new Matrix();
        if (v.getId() == R.id.tvFlipHorizontal) {
            flip.setScale(-1, 1);
        } else {
            flip.setScale(1, -1);
        }
        view.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, true));
    }

    public void onHideSubTool(View v) {
        activity.canvasPhotoView.hideBitmapTools();
    }
}

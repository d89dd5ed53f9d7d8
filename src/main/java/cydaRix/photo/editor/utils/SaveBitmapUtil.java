/*
 * Hands SaveUtil a bitmap it already holds, through the getBitmap override, and picks the target
 * folder by SaveType.
 */
package cydaRix.photo.editor.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * SaveUtil for a bitmap: the photo folder for SaveType.PHOTO, the crops folder beside it for
 * SaveType.CROPPED.
 */
public class SaveBitmapUtil extends SaveUtil {
    private final Bitmap bitmap;
    private final SaveType saveType;

    public SaveBitmapUtil(Bitmap bitmap, SaveType saveType, OnDone onDone) {
        // No first argument is passed to SaveUtil; the image to write comes from getBitmap
        // instead.
        super(null, onDone);
        this.bitmap = bitmap;
        this.saveType = saveType;
    }

    @Override
    protected File getFolder() {
        return saveType == SaveType.CROPPED ? getCroppedPath() : super.getFolder();
    }

    @Override
    protected Bitmap getBitmap() {
        return bitmap;
    }

    public static File getCroppedPath() {
        // The crops folder sits beside the photo folder and is named PHOTO_PATH plus "-cropped".
        // mkdir's result is ignored, so an existing folder is reused; DataUtil.loadCroppedPhoto
        // lists this folder.
        File f = new File(getPhotoFramesPath().getParentFile(), PHOTO_PATH + "-cropped");
        f.mkdir();
        return f;
    }

    public enum SaveType {
        PHOTO, CROPPED
    }
}

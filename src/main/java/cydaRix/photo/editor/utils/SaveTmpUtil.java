package cydaRix.photo.editor.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * SaveBitmapUtil into the temporary folder, for a picture that goes to the image editor.
 */
public class SaveTmpUtil extends SaveBitmapUtil {

    public SaveTmpUtil(Bitmap bitmap, OnDone onDone) {
        super(bitmap, SaveType.PHOTO, onDone);
    }

    @Override
    protected File getFolder() {
        return getPhotoFramesPathTmp();
    }
}

/*
 * Saves a view's rendered image as a PNG named by a timestamp, in a folder under the public
 * Pictures directory, without blocking the UI thread. onPreExecute invalidates the view,
 * doInBackground gets the folder from getFolder and the image from getBitmap, and then writes the
 * file. onPostExecute passes the result and the target file to the OnDone callback. Subclasses can
 * override getFolder and getBitmap to change the folder or the image. The static helpers build the
 * Pictures subfolders and create them on demand.
 */
package cydaRix.photo.editor.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveUtil extends AsyncTask<Void, Void, Boolean> {
    public static final String PHOTO_PATH = "photo-beauty-plus";
    private View view;
    /**
     * Set in doInBackground before the stream opens, so it can be non-null even when the result is
     * false; it stays null only if getFolder throws.
     */
    private File file;
    private OnDone onDone;

    public SaveUtil(View view, OnDone onDone) {
        this.view = view;
        this.onDone = onDone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Names have one-second resolution, so two saves in the same second map to the same
            // file, and FileOutputStream overwrites the earlier one.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String nameImg = formatter.format(new Date()) + ".png";
            file = getFolder();
            file = new File(file, nameImg);
            // try-with-resources closes the stream even if getBitmap or compress throws; any
            // exception, including a null bitmap, turns into a false result.
            try (OutputStream fOut = new FileOutputStream(file)) {
                Bitmap bitmap = getBitmap();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                fOut.flush();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The folder written to; SaveBitmapUtil writes a bitmap that it is given to its own folders.
     */
    protected File getFolder() {
        return getPhotoFramesPath();
    }

    protected Bitmap getBitmap() {
        return FunctionUtil.getViewBitmap(view);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // onDone must be non-null; it receives the file even on failure, so callers should check
        // success first.
        onDone.onResult(aBoolean, file);
    }

    /**
     * mkdir also returns false when the folder already exists, so the root-creation retry runs on
     * every later call; the File is returned whether or not creation succeeded.
     */
    public static File getPhotoFramesPath() {

        final File f = new File(getDirectoryPictures(), PHOTO_PATH);
        try {
            // if the folder can't be created, make sure the Pictures root exists and retry
            if (!f.mkdir()) {
                createRootPictures();
                f.mkdir();
            }
        } catch (Exception ex) {
            createRootPictures();
            f.mkdir();
        }

        return f;
    }

    /**
     * Same steps as getPhotoFramesPath, for a sibling folder named with a "-tmp" suffix.
     */
    public static File getPhotoFramesPathTmp() {

        final File f = new File(getDirectoryPictures(), PHOTO_PATH + "-tmp");
        try {
            // if the folder can't be created, make sure the Pictures root exists and retry
            if (!f.mkdir()) {
                createRootPictures();
                f.mkdir();
            }
        } catch (Exception ex) {
            createRootPictures();
            f.mkdir();
        }

        return f;
    }

    private static File getDirectoryPictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * mkdir creates only the last path level, so this succeeds only if the Pictures parent already
     * exists; all failures are ignored.
     */
    private static void createRootPictures() {
        try {
            File f = new File(getDirectoryPictures(), "");
            f.mkdir();
        } catch (Exception e) {
        }
    }

    public interface OnDone {
        void onResult(boolean success, File filePath);
    }
}

package cydaRix.photo.editor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bitmap loading and the pixel rules that the crops and square modes rest on.
 */
public class FunctionUtil {
    private static final String ASSET_URL = "file:///android_asset/";

    /**
     * The picked image (content or file uri) decoded, or null when it can't be read.
     */
    public static Bitmap getBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getFileBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromFile(String path) {
        return getFileBitmap(path);
    }

    /**
     * An asset decoded from its "file:///android_asset/..." url, or null when it can't be read.
     */
    public static Bitmap getAssetBitmap(Context context, String url) {
        try (InputStream in = context.getAssets().open(url.replace(ASSET_URL, ""))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromAsset(Context context, String url) {
        return getAssetBitmap(context, url);
    }

    /**
     * The view drawn as it shows, at its size.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * a, with b drawn over it in the given mode, at a's size: DST_IN keeps a only where b is
     * opaque, DST_OVER puts b behind a.
     */
    public static Bitmap getMaskedBitmap(Bitmap a, Bitmap b, PorterDuff.Mode mode) {
        Bitmap result = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(a, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(b, 0, 0, paint);
        return result;
    }

    /**
     * The bitmap centred on a canvas px larger on every side. The margin stays transparent: the
     * callers draw their tinted mask behind it, which shows there as the border.
     */
    public static Bitmap addWhiteBorder(Bitmap bitmap, int px) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + px * 2, bitmap.getHeight() + px * 2, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, px, px, null);
        return result;
    }

    /**
     * A copy in which every pixel that is not transparent takes the colour, keeping its alpha.
     */
    public static Bitmap changeColor(Bitmap bitmap, int color) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] >>> 24 != 0) {
                pixels[i] = pixels[i] & 0xff000000 | color & 0x00ffffff;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * The bitmap cut to the bounds of its pixels that are not transparent; a bitmap with none comes
     * back as it is.
     */
    public static Bitmap cropBitmapTransparency(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] >>> 24 != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The file names in assets/fonts.
     */
    public static ArrayList<String> getListFont(Context context) {
        try {
            return new ArrayList<>(Arrays.asList(context.getAssets().list("fonts")));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}

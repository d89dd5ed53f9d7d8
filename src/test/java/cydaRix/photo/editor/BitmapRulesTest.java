/*
 * Exercises the bitmap helpers on tiny bitmaps built by hand, so each expected pixel or size can
 * be traced: masking, bordering, recolouring, trimming and resizing, then the asset and saved-crop
 * listings. The last case writes two files through the asynchronous saver and reads the crop
 * listing only once both callbacks have reported a file.
 */
package cydaRix.photo.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import cydaRix.photo.editor.utils.BitmapUtil;
import cydaRix.photo.editor.utils.DataUtil;
import cydaRix.photo.editor.utils.FunctionUtil;
import cydaRix.photo.editor.utils.SaveBitmapUtil;

import static cydaRix.photo.editor.TestUtil.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapRulesTest {

    /** A bitmap of the given width and height whose pixels are the given colours, row by row. */
    private static Bitmap bitmap(int width, int... colors) {
        // The height is the colour count divided by the width, so four colours at width 2 give a 2
        // x 2 bitmap. The copy with true is mutable, since a bitmap made from a colour array is
        // immutable.
        return Bitmap.createBitmap(colors, width, colors.length / width, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    @Test
    public void maskKeepsOrUnderlays() {
        Bitmap photo = bitmap(2, Color.RED, Color.RED, Color.RED, Color.RED);
        // Both rows are white in column 0 and clear in column 1, so DST_IN keeps the red only in
        // the left column.
        Bitmap mask = bitmap(2, Color.WHITE, 0, Color.WHITE, 0);
        Bitmap in = FunctionUtil.getMaskedBitmap(photo, mask, PorterDuff.Mode.DST_IN);
        assertEquals(Color.RED, in.getPixel(0, 1));
        assertEquals(0, in.getPixel(1, 1));

        // The 1 px blue mask goes under the result, which keeps its 2 px width. Column 1 stays
        // clear, so the blue is not stretched across it.
        Bitmap over = FunctionUtil.getMaskedBitmap(in, bitmap(1, Color.BLUE), PorterDuff.Mode.DST_OVER);
        assertEquals(Color.RED, over.getPixel(0, 0));
        assertEquals(0, over.getPixel(1, 0));
        assertEquals(2, over.getWidth());
    }

    @Test
    public void borderRecolourAndTrim() {
        // A 1 px image with a 3 px border on every side is 1 + 2 x 3 = 7 px wide. The border pixel
        // just left of the centre reads 0.
        Bitmap bordered = FunctionUtil.addWhiteBorder(bitmap(1, Color.RED), 3);
        assertEquals(7, bordered.getWidth());
        assertEquals(0, bordered.getPixel(2, 3));
        assertEquals(Color.RED, bordered.getPixel(3, 3));

        // Alpha is kept and only the colour changes: 0x80 red becomes 0x80 green, and a fully
        // clear pixel stays 0.
        Bitmap recoloured = FunctionUtil.changeColor(bitmap(2, 0x80FF0000, 0), Color.GREEN);
        assertEquals(0x8000FF00, recoloured.getPixel(0, 0));
        assertEquals(0, recoloured.getPixel(1, 0));

        Bitmap trimmed = FunctionUtil.cropBitmapTransparency(bordered);
        assertEquals(1, trimmed.getWidth());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        Bitmap empty = bitmap(2, 0, 0);
        // A bitmap with no visible pixel comes back as the same instance rather than as an empty
        // crop.
        assertSame(empty, FunctionUtil.cropBitmapTransparency(empty));
    }

    @Test
    public void resizeKeepsTheRatio() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // The 2:1 bitmap must fit a 100 x 100 box, so both sides shrink by 4: 400 becomes 100 and
        // 200 becomes 50.
        Bitmap resized = BitmapUtil.resizeBitmap(wide, 100, 100);
        assertEquals(100, resized.getWidth());
        assertEquals(50, resized.getHeight());
        assertSame(resized, BitmapUtil.resizeBitmap(resized, 100, 100));
    }

    @Test
    public void assetsAndSavedCropsAreListed() {
        assertEquals(Arrays.asList("file:///android_asset/shapes/circle.png", "file:///android_asset/shapes/square.png"),
                DataUtil.loadShape(RuntimeEnvironment.getApplication()));
        File[] saved = new File[2];
        // Single-element arrays let the callbacks store a result, because lambdas may only capture
        // effectively final locals.
        new SaveBitmapUtil(bitmap(1, Color.RED), SaveBitmapUtil.SaveType.CROPPED, (ok, file) -> saved[0] = file).execute();
        new SaveBitmapUtil(bitmap(1, Color.RED), SaveBitmapUtil.SaveType.PHOTO, (ok, file) -> saved[1] = file).execute();
        waitFor(() -> saved[0] != null && saved[1] != null);
        // Only the CROPPED save appears in the crop listing. The PHOTO save goes elsewhere, but
        // its file must still exist.
        assertEquals(Arrays.asList(saved[0].getPath()), DataUtil.loadCroppedPhoto());
        assertTrue(saved[1].exists());
    }
}

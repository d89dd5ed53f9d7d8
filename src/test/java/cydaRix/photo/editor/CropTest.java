/*
 * Runs the two crop screens end to end. A photo and a shape are picked through their own screens,
 * the crop is written as a PNG to the crops folder, and its pixels are checked. The crop started
 * from the editor comes back as a new canvas item, while the frame crop opens the editor itself
 * with the result. The scale test also pins how seek bar moves turn into scale steps on the
 * shape's matrix. The last case covers a crop with no shape and a cancelled photo pick.
 */
package cydaRix.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cydaRix.photo.editor.activities.EditorActivity;
import cydaRix.photo.editor.activities.ShapeCropActivity;
import cydaRix.photo.editor.activities.ShapeFrameCropActivity;
import cydaRix.photo.editor.activities.ShapeSelectorActivity;
import cydaRix.photo.editor.libs.photo.views.SmartPhotoView;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.SaveBitmapUtil;

import static cydaRix.photo.editor.EditorTest.startEditor;
import static cydaRix.photo.editor.SquareModesTest.chooseColor;
import static cydaRix.photo.editor.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screens on a 320 px wide photo region: the chosen 200 px shape is centred at 80%, 160
 * px, over a photo red on the left and blue on the right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    /** Picks the photo, then the shape that the crop screen asks for. */
    private static void pickPhotoAndShape(Activity crop, int shape) {
        pick(crop, photo(200, 200, Color.RED, Color.BLUE));
        // Picking the photo makes the crop screen ask for a shape, so the selector is the next
        // screen opened.
        ShapeSelectorActivity selector = open(ShapeSelectorActivity.class, crop);
        ((RecyclerView) selector.findViewById(R.id.recyclerShape)).getChildAt(shape).performClick();
        returnTo(crop, selector);
    }

    private static ImageView shapeView(Activity crop) {
        ViewGroup region = crop.findViewById(R.id.regionEditor);
        // The shape overlay is the region's last child, so it is drawn above the photo.
        return (ImageView) region.getChildAt(region.getChildCount() - 1);
    }

    /** Crop, then the PNG that it saved in the crops folder. */
    private static Bitmap crop(Activity crop) {
        // The file count is taken first, so the new file can be found from the count afterwards.
        int before = SaveBitmapUtil.getCroppedPath().list().length;
        tap(crop, "Crop");
        waitFor(crop::isFinishing);
        String[] names = SaveBitmapUtil.getCroppedPath().list();
        assertEquals(before + 1, names.length);
        // The entry at the old count is taken as the new file, which relies on it being listed
        // after the existing ones.
        return BitmapFactory.decodeFile(new java.io.File(SaveBitmapUtil.getCroppedPath(), names[before]).getPath());
    }

    @Test
    public void shapeCropFromEditor() {
        EditorActivity editor = startEditor("Editor");
        answer(editor, Activity.RESULT_CANCELED, null);
        tap(editor, "Shape crop");
        ShapeCropActivity crop = open(ShapeCropActivity.class, editor);
        pickPhotoAndShape(crop, 0);
        ImageView shape = shapeView(crop);
        assertEquals(0.8f, scale(shape)[Matrix.MSCALE_X], 0.001f);

        // The bar scales the shape evenly, a step at a time; back at rest it changes nothing.
        SeekBar bar = crop.findViewById(R.id.seekBarScale);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.llScaleTool).getVisibility());
        // While tracking, a move from 50 to 60 gives one step up on both axes: 0.8 x 1.02 = 0.816.
        crop.onStartTrackingTouch(null);
        bar.setProgress(60);
        assertEquals(0.8f * 1.02f, scale(shape)[Matrix.MSCALE_X], 0.001f);
        assertEquals(0.8f * 1.02f, scale(shape)[Matrix.MSCALE_Y], 0.001f);
        bar.setProgress(55);
        // The move back down to 55 is one step down: 0.816 x 0.98 = 0.79968. Stopping resets the
        // bar to 50 without changing the shape.
        crop.onStopTrackingTouch(null);
        assertEquals(50, bar.getProgress());
        assertEquals(0.8f * 1.02f * 0.98f, scale(shape)[Matrix.MSCALE_Y], 0.001f);

        tap(crop, "Color");
        chooseColor(Color.GREEN);
        Bitmap border = EditorTest.bitmapOf(shape);
        // Three pixels below the top edge, in the shape's middle column, is the border, which is
        // now green.
        assertEquals(Color.GREEN, border.getPixel(100, 3));
        tap(crop, "Border");

        // The circle, with a 20 px green ring, cut from the photo.
        Bitmap png = crop(crop);
        assertEquals(200, png.getHeight());
        assertEquals(Color.RED, pixel(png, 0.3f, 0.5f));
        assertEquals(Color.BLUE, pixel(png, 0.7f, 0.5f));
        // 5% of the 200 px width is 10 px in, which is inside the ring. The corner pixel at 5, 5
        // lies outside the circle and is clear.
        assertTrue(near(Color.GREEN, pixel(png, 0.05f, 0.5f)));
        assertEquals(0, Color.alpha(png.getPixel(5, 5)));

        returnTo(editor, crop);
        SmartPhotoView item = editor.canvasPhotoView.getCurrentStickerView();
        // The item added to the editor holds exactly the saved crop.
        assertTrue(item.getBitmap().sameAs(png));
    }

    @Test
    public void frameCropOpensTheEditor() {
        ShapeFrameCropActivity crop = Robolectric.buildActivity(ShapeFrameCropActivity.class).setup().get();
        // Frame 3: a gold frame round a square window.
        pickPhotoAndShape(crop, 1);
        Bitmap png = crop(crop);
        // The chosen frame gives a 160 px wide PNG. Its edge holds the frame colour, and the
        // window shows both halves of the photo.
        assertEquals(160, png.getWidth());
        assertTrue(near(0xFFD4A017, pixel(png, 0.05f, 0.5f)));
        assertEquals(Color.RED, pixel(png, 0.3f, 0.5f));
        assertEquals(Color.BLUE, pixel(png, 0.7f, 0.5f));

        // The frame crop starts the editor on its own, with the crop placed after the view at
        // index 0.
        Intent intent = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Once the editor is set up, the singleton holds no selected file.
        assertNull(DataSingletonUtil.getInstance().selectedFile);
        SmartPhotoView item = (SmartPhotoView) editor.canvasPhotoView.mViews.get(1);
        assertTrue(item.getBitmap().sameAs(png));
    }

    @Test
    public void cropNeedsAShapeAndAPhoto() {
        ShapeCropActivity crop = Robolectric.buildActivity(ShapeCropActivity.class).setup().get();
        pick(crop, photo(Color.RED));
        answer(crop, Activity.RESULT_CANCELED, null);
        tap(crop, "Crop");
        assertEquals("Please choose crop shape...", ShadowToast.getTextOfLatestToast());
        // A photo without a shape only shows a toast and keeps the screen open.
        assertFalse(crop.isFinishing());

        ShapeFrameCropActivity frameCrop = Robolectric.buildActivity(ShapeFrameCropActivity.class).setup().get();
        answer(frameCrop, Activity.RESULT_CANCELED, null);
        // Cancelling the frame crop's first request, the photo pick, closes that screen.
        assertTrue(frameCrop.isFinishing());
    }

    private static float[] scale(ImageView view) {
        // Reads the 3 x 3 image matrix in row order, so MSCALE_X and MSCALE_Y index the two scale
        // entries.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }
}

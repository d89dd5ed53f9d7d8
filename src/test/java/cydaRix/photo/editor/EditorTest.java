/*
 * Walks the editor's modes through their UI and checks both the canvas state and the saved PNG.
 * startEditor taps a button on the start screen and builds the editor from the intent that tap
 * started, so each mode extra reaches the editor as it would on a device. The first case covers
 * backgrounds, picking, selection by touch, dragging, flips, deletion, the size button, an
 * unreadable photo and saving. The frames case covers the frame chooser and the ratio it imposes.
 * save is shared with other tests: it waits for the result dialog and returns the newest file in
 * the photo folder.
 */
package cydaRix.photo.editor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import cydaRix.photo.editor.activities.EditorActivity;
import cydaRix.photo.editor.activities.FramesActivity;
import cydaRix.photo.editor.activities.MainActivity;
import cydaRix.photo.editor.libs.photo.views.SmartPhotoView;
import cydaRix.photo.editor.utils.PhotoDialogUtil;
import cydaRix.photo.editor.utils.SaveUtil;

import static cydaRix.photo.editor.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    static EditorActivity startEditor(String button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, button);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    static Bitmap bitmapOf(ImageView view) {
        // Works only for views that show a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void editor() {
        EditorActivity editor = startEditor("Editor");
        ImageView background = editor.canvasPhotoView.getBackgroundImageView();
        // The background loads asynchronously, so the test waits for a drawable before reading it.
        waitFor(() -> background.getDrawable() != null);
        assertTrue(near(0xFF90CAF9, bitmapOf(background).getPixel(0, 0)));
        RecyclerView list = editor.findViewById(R.id.recyclerBackground);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The second background replaces the first once it has loaded, checked again through its
        // top-left pixel.
        list.getChildAt(1).performClick();
        waitFor(() -> near(0xFFFFF59D, bitmapOf(background).getPixel(0, 0)));

        // The gallery opened with the editor; the picked photo is the selected item.
        pick(editor, photo(200, 100, Color.RED, Color.BLUE));
        SmartPhotoView item = editor.canvasPhotoView.getCurrentStickerView();
        // Index 0 of mViews holds another view, so the first picked photo sits at index 1.
        assertSame(item, editor.canvasPhotoView.mViews.get(1));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlSubTool).getVisibility());

        // A tap beside the item clears the selection, a tap on it selects it, a drag moves it.
        View canvas = editor.canvasPhotoView;
        touch(canvas, MotionEvent.ACTION_DOWN, 2, 2);
        // Point 2, 2 lies off the item, so the tap selects nothing and hides the sub tools.
        touch(canvas, MotionEvent.ACTION_UP, 2, 2);
        assertNull(editor.canvasPhotoView.getCurrentStickerView());
        assertEquals(View.GONE, editor.findViewById(R.id.rlSubTool).getVisibility());
        float[] before = values(item);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        touch(canvas, MotionEvent.ACTION_MOVE, cx + 30, cy + 10);
        touch(canvas, MotionEvent.ACTION_UP, cx + 30, cy + 10);
        assertSame(item, editor.canvasPhotoView.getCurrentStickerView());
        // Matrix entries 2 and 5 are the x and y translation, which must follow the 30 px and 10
        // px drag to within half a pixel.
        assertEquals(before[2] + 30, values(item)[2], 0.5f);
        assertEquals(before[5] + 10, values(item)[5], 0.5f);

        tap(editor, "Flip H");
        // Pixel 10, 50 of the 200 x 100 photo starts in the red left half, and a horizontal flip
        // turns it blue.
        assertEquals(Color.BLUE, item.getBitmap().getPixel(10, 50));
        tap(editor, "Flip V");
        // A vertical flip keeps left and right in place, so the same pixel stays blue.
        assertEquals(Color.BLUE, item.getBitmap().getPixel(10, 50));
        tap(editor, "Delete");
        assertFalse(editor.canvasPhotoView.mViews.contains(item));
        // Deleting removes the item both from the list and from the view tree.
        assertEquals(-1, editor.canvasPhotoView.indexOfChild(item));

        // The size button switches the canvas to the free size and back to the square.
        View region = editor.findViewById(R.id.regionScreen);
        tap(editor, "Fit");
        // Fit sets the width to -1, which is MATCH_PARENT.
        assertEquals(-1, region.getLayoutParams().width);
        tap(editor, "1 : 1");
        assertEquals(region.getLayoutParams().width, region.getLayoutParams().height);

        // A photo that can't be read adds nothing.
        tap(editor, "Photo");
        pick(editor, android.net.Uri.fromFile(new File(editor.getCacheDir(), "missing.png")));
        // Only the other view is left after the delete, and the failed pick adds nothing to it.
        assertEquals(1, editor.canvasPhotoView.mViews.size());
        tap(editor, "Photo");
        pick(editor, photo(Color.GREEN));
        tap(editor, "Background");
        pick(editor, photo(Color.MAGENTA));
        // The background's top-left pixel is polled until it is exactly magenta.
        waitFor(() -> background.getDrawable() != null && bitmapOf(background).getPixel(0, 0) == Color.MAGENTA);
        // Picasso fades the new background in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        File saved = save(editor);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG has the canvas width, with the background at the corner and the green photo at
        // the centre.
        assertEquals(canvas.getWidth(), png.getWidth());
        assertEquals(Color.MAGENTA, png.getPixel(1, 1));
        assertEquals(Color.GREEN, pixel(png, 0.5f, 0.5f));
    }

    @Test
    @Config(qualifiers = "w320dp-h700dp")
    public void photoFrames() {
        // The fixed screen size makes the height set by the frame ratio predictable.
        EditorActivity editor = startEditor("Photo frames");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlFrameTool).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.recyclerBackground).getVisibility());

        // The first photo opens the frame chooser; the frame lies over the photo.
        pick(editor, photo(Color.GREEN));
        FramesActivity frames = open(FramesActivity.class, editor);
        RecyclerView list = frames.findViewById(R.id.recyclerShape);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertTrue(frames.isFinishing());
        returnTo(editor, frames);
        // The frame arrives asynchronously after the photo, so the test waits for the third view.
        waitFor(() -> editor.canvasPhotoView.mViews.size() == 3);
        View frame = editor.canvasPhotoView.mViews.get(2);
        // As the last child, the frame is drawn over the photo.
        assertEquals(2, editor.canvasPhotoView.indexOfChild(frame));

        // The canvas takes the 3:4 frame's ratio.
        View region = editor.findViewById(R.id.regionScreen);
        // This is integer arithmetic: a screen width of 320 gives 1280 / 3 = 426.
        assertEquals(editor.screenWidth * 4 / 3, region.getLayoutParams().height);
        shadowOf(Looper.getMainLooper()).idle();
        File saved = save(editor);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(editor.screenWidth * 4 / 3, png.getHeight());
        // The corner shows the frame and the centre shows the photo through it.
        assertTrue(near(0xFF795548, png.getPixel(2, 2)));
        assertEquals(Color.GREEN, pixel(png, 0.5f, 0.5f));
    }

    private static float[] values(SmartPhotoView item) {
        // Returns the item's 3 x 3 image matrix in row order.
        float[] values = new float[9];
        item.getImageMatrix().getValues(values);
        return values;
    }

    /** Save, then the dialog that shows the PNG written to the photo folder. */
    static File save(EditorActivity editor) {
        // The file list taken before saving lets the test check that exactly one file was added.
        File[] old = SaveUtil.getPhotoFramesPath().listFiles();
        tap(editor, "Save");
        // The dialog appears only once saving has finished, so the file list is read after it
        // shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhotoDialogUtil);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        File[] files = SaveUtil.getPhotoFramesPath().listFiles();
        assertEquals(old.length + 1, files.length);
        // The last entry is taken as the new file.
        return files[files.length - 1];
    }
}

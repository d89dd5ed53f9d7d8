package cydaRix.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import cydaRix.photo.editor.activities.EditorActivity;
import cydaRix.photo.editor.activities.ShapeSelectorActivity;

import static cydaRix.photo.editor.EditorTest.bitmapOf;
import static cydaRix.photo.editor.EditorTest.save;
import static cydaRix.photo.editor.EditorTest.startEditor;
import static cydaRix.photo.editor.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a 320 px square canvas: a 320 px photo, red on the left and blue on the right, goes blurred
 * behind; the shape, at 90% of the canvas (32 px margins), cuts it sharp in the middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h700dp")
public class SquareModesTest {

    private static EditorActivity startSquare(String button) {
        EditorActivity editor = startEditor(button);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llBlur).getVisibility());
        pick(editor, photo(320, 320, Color.RED, Color.BLUE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return editor;
    }

    private static Bitmap result(EditorActivity editor) {
        return bitmapOf((ImageView) editor.canvasPhotoView.mViews.get(1));
    }

    private static boolean mixed(int color) {
        return Color.red(color) > 40 && Color.blue(color) > 40;
    }

    private static ShapeSelectorActivity style(EditorActivity editor) {
        tap(editor, "Style");
        return open(ShapeSelectorActivity.class, editor);
    }

    private static void choose(EditorActivity editor, ShapeSelectorActivity selector, int index) {
        ((RecyclerView) selector.findViewById(R.id.recyclerShape)).getChildAt(index).performClick();
        returnTo(editor, selector);
    }

    @Test
    public void squareShape() {
        EditorActivity editor = startSquare("Square shape");
        // The background is blurred across the halves' border; the square cut stays sharp.
        ImageView background = editor.canvasPhotoView.getBackgroundImageView();
        assertTrue(mixed(bitmapOf(background).getPixel(160, 10)));
        Bitmap cut = result(editor);
        assertEquals(0, Color.alpha(cut.getPixel(16, 160)));
        assertEquals(Color.RED, cut.getPixel(150, 160));
        assertEquals(Color.BLUE, cut.getPixel(170, 160));

        ((SeekBar) editor.findViewById(R.id.seekBarBlur)).setProgress(0);
        assertEquals(Color.BLUE, bitmapOf(background).getPixel(160, 10));

        // Size: the shape shrinks to 70%, a 96 px margin.
        tap(editor, "Size");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seekBarSize).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekBarSize)).setProgress(70);
        assertEquals(0, Color.alpha(result(editor).getPixel(80, 160)));
        assertEquals(Color.RED, result(editor).getPixel(100, 160));

        // Style: the circle with a green border.
        ShapeSelectorActivity selector = style(editor);
        assertEquals(View.VISIBLE, selector.findViewById(R.id.rlSubToolControl).getVisibility());
        tap(selector, "Border");
        tap(selector, "Color");
        chooseColor(Color.GREEN);
        choose(editor, selector, 0);
        cut = result(editor);
        // The cut grows by 20 px a side to 360 px; the circle's 8 px border lies round the photo.
        assertEquals(360, cut.getWidth());
        assertEquals(Color.RED, cut.getPixel(130, 180));
        assertTrue(near(Color.GREEN, cut.getPixel(111, 180)));
        assertEquals(0, Color.alpha(cut.getPixel(100, 180)));
        assertEquals(0, Color.alpha(cut.getPixel(125, 125)));

        // A drag moves the photo within the shape, a double tap asks for another photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View canvas = editor.canvasPhotoView;
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_MOVE, 110, 160);
        touch(canvas, MotionEvent.ACTION_UP, 110, 160);
        assertEquals(Color.BLUE, result(editor).getPixel(130, 180));
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_UP, 160, 160);
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_UP, 160, 160);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).peekNextStartedActivityForResult().intent.getAction());

        Bitmap png = BitmapFactory.decodeFile(save(editor).getPath());
        assertEquals(320, png.getWidth());
        assertEquals(Color.BLUE, png.getPixel(160, 10));
        assertEquals(Color.BLUE, pixel(png, 0.5f, 0.5f));
    }

    @Test
    public void squareFrame() {
        EditorActivity editor = startSquare("Square frame");
        assertTrue(mixed(bitmapOf(editor.canvasPhotoView.getBackgroundImageView()).getPixel(160, 10)));
        // Frame 3: its 200 px art, 1.28 times larger, puts the window at 64 to 256, the gold frame
        // round it.
        Bitmap cut = result(editor);
        assertEquals(0, Color.alpha(cut.getPixel(16, 160)));
        assertTrue(near(0xFFD4A017, cut.getPixel(48, 160)));
        assertEquals(Color.RED, cut.getPixel(100, 160));
        assertEquals(Color.BLUE, cut.getPixel(200, 160));

        // Style offers the frames, without the border settings; frame 1 has an oval window.
        ShapeSelectorActivity selector = style(editor);
        assertEquals(View.GONE, selector.findViewById(R.id.rlSubToolControl).getVisibility());
        choose(editor, selector, 0);
        cut = result(editor);
        assertTrue(near(0xFFE91E63, cut.getPixel(70, 70)));
        assertEquals(Color.RED, cut.getPixel(100, 160));

        Bitmap png = BitmapFactory.decodeFile(save(editor).getPath());
        assertTrue(near(0xFFE91E63, png.getPixel(70, 70)));
        assertTrue(mixed(png.getPixel(160, 10)));
    }

    /** Sets the open colour dialog's sliders to the colour and presses ok. */
    static void chooseColor(int color) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup picker = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) picker.getChildAt(1)).setProgress(Color.red(color));
        ((SeekBar) picker.getChildAt(2)).setProgress(Color.green(color));
        ((SeekBar) picker.getChildAt(3)).setProgress(Color.blue(color));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

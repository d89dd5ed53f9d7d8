/*
 * Drives the editor's choosers end to end: stickers, saved crops, the border settings of the shape
 * selector and the text dialog. Each chooser is opened from the editor, a row in its list is
 * clicked, and the result is handed back so the new item can be read from the canvas. Crops come
 * from the same saver the crop screens use, so a crop the test writes appears in the chooser. The
 * border test reads its outcome from the shared data singleton, where the selector leaves the
 * colour and the border flag.
 */
package cydaRix.photo.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cydaRix.photo.editor.activities.EditorActivity;
import cydaRix.photo.editor.activities.ShapeCroppedActivity;
import cydaRix.photo.editor.activities.ShapeSelectorActivity;
import cydaRix.photo.editor.activities.StickersActivity;
import cydaRix.photo.editor.libs.photo.views.SmartPhotoView;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.SaveBitmapUtil;

import static cydaRix.photo.editor.EditorTest.startEditor;
import static cydaRix.photo.editor.SquareModesTest.chooseColor;
import static cydaRix.photo.editor.TestUtil.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoosersTest {

    /**
     * Cancels the photo request the editor opens with, so the canvas starts with no picked item.
     */
    private static EditorActivity editor() {
        EditorActivity editor = startEditor("Editor");
        answer(editor, Activity.RESULT_CANCELED, null);
        return editor;
    }

    private static void choose(EditorActivity editor, Activity chooser, int index) {
        ((RecyclerView) chooser.findViewById(R.id.recyclerShape)).getChildAt(index).performClick();
        // A click on a row is expected to finish the chooser at once; returnTo then passes its
        // result to the editor.
        assertTrue(chooser.isFinishing());
        returnTo(editor, chooser);
    }

    @Test
    public void stickerAndCropAreAdded() {
        EditorActivity editor = editor();
        tap(editor, "Sticker");
        StickersActivity stickers = open(StickersActivity.class, editor);
        assertEquals(2, ((RecyclerView) stickers.findViewById(R.id.recyclerShape)).getAdapter().getItemCount());
        choose(editor, stickers, 0);
        SmartPhotoView sticker = editor.canvasPhotoView.getCurrentStickerView();
        // Pixel 60, 60 of the first sticker only has to be close to the expected colour, not equal
        // to it.
        assertTrue(near(0xFFF44336, sticker.getBitmap().getPixel(60, 60)));

        // No crop yet: the tip shows.
        tap(editor, "Cropped");
        ShapeCroppedActivity cropped = open(ShapeCroppedActivity.class, editor);
        assertEquals(View.VISIBLE, cropped.findViewById(R.id.tvTip).getVisibility());
        // With no crop saved yet, the chooser is cancelled, so nothing is added here.
        answer(editor, Activity.RESULT_CANCELED, null);

        Bitmap crop = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.MAGENTA);
        boolean[] saved = new boolean[1];
        new SaveBitmapUtil(crop, SaveBitmapUtil.SaveType.CROPPED, (ok, file) -> saved[0] = ok).execute();
        // The chooser is reopened only after the save has reported success, so the new file is
        // already in the listing.
        waitFor(() -> saved[0]);
        tap(editor, "Cropped");
        cropped = open(ShapeCroppedActivity.class, editor);
        assertEquals(View.GONE, cropped.findViewById(R.id.tvTip).getVisibility());
        choose(editor, cropped, 0);
        assertTrue(editor.canvasPhotoView.getCurrentStickerView().getBitmap().sameAs(crop));
        // One view besides the items, plus the sticker and the crop, makes 3.
        assertEquals(3, editor.canvasPhotoView.mViews.size());
    }

    @Test
    public void borderSettingsAreSeededAndKept() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShapeSelectorActivity.class)
                .putExtra(ShapeSelectorActivity.SHOW_TOOL_BORDER_SETTING, true)
                .putExtra(ShapeSelectorActivity.SQUARE_WITH_BORDER, true)
                .putExtra(ShapeSelectorActivity.SQUARE_BORDER_COLOR, Color.BLUE);
        // The extras ask for the border tool, a checked border and blue, and the selector must
        // show them as soon as it starts.
        ShapeSelectorActivity selector = Robolectric.buildActivity(ShapeSelectorActivity.class, intent).setup().get();
        CheckBox border = selector.findViewById(R.id.checkBoxBorder);
        assertTrue(border.isChecked());
        tap(selector, "Color");
        // The colour dialog's custom area holds the picker as its first child. The picker's fourth
        // child is a slider that must start at 255 because of the seeded colour.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(255, ((SeekBar) picker.getChildAt(3)).getProgress());
        chooseColor(Color.YELLOW);
        border.performClick();
        // Both the chosen yellow and the unchecked border are stored in the singleton, which other
        // screens read.
        assertEquals(Color.YELLOW, DataSingletonUtil.getInstance().currentColor);
        assertFalse(DataSingletonUtil.getInstance().currentCheckedBorder);
    }

    @Test
    public void textIsStyledAndAdded() {
        EditorActivity editor = editor();
        tap(editor, "Text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editText);
        text.setText("Hello");
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // There are three font choices. Choosing the second one swaps the typeface, and the test
        // waits for the swap instead of reading it at once.
        assertEquals(3, spinner.getAdapter().getCount());
        Typeface before = text.getTypeface();
        spinner.setSelection(1);
        waitFor(() -> text.getTypeface() != before);

        dialog.findViewById(R.id.ivBold).performClick();
        dialog.findViewById(R.id.ivItalic).performClick();
        dialog.findViewById(R.id.ivUnderline).performClick();
        assertTrue(text.getTypeface().isBold());
        assertTrue(text.getTypeface().isItalic());
        assertNotEquals(0, text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        // A second tap on bold clears the bold style again.
        dialog.findViewById(R.id.ivBold).performClick();
        assertFalse(text.getTypeface().isBold());
        dialog.findViewById(R.id.ivColor).performClick();
        chooseColor(Color.YELLOW);
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
        ((SeekBar) dialog.findViewById(R.id.discreteSeekBar)).setProgress(40);
        // Slider progress 40 maps straight to a text size of 40.
        assertEquals(40f, text.getTextSize(), 0.01f);

        tap(dialog.getWindow().getDecorView(), "Done");
        assertFalse(dialog.isShowing());
        Bitmap bitmap = editor.canvasPhotoView.getCurrentStickerView().getBitmap();
        // Done draws the text into a sticker that is as wide as the edit field.
        assertEquals(text.getWidth(), bitmap.getWidth());

        tap(editor, "Text");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        // Cancel adds nothing: the earlier text sticker and the one other view make 2.
        assertEquals(2, editor.canvasPhotoView.mViews.size());
    }
}

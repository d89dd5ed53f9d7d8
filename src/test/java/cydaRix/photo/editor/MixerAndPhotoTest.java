/*
 * Covers the photo mixer and the screen that hands photos to an outside image editor. editImage
 * plays the outside editor: it takes the pending edit request, writes a plain PNG where the
 * request asks, and answers with the output location. This lets each test follow the photo from
 * the pick, through the edit, to the result view, the saved file, sharing or the canvas. The
 * effect case also checks that the temporary file handed to the photo screen is removed whether
 * the edit is kept or cancelled.
 */
package cydaRix.photo.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cydaRix.photo.editor.activities.EditorActivity;
import cydaRix.photo.editor.activities.MainActivity;
import cydaRix.photo.editor.activities.PhotoActivity;
import cydaRix.photo.editor.dialogs.BlenderHelpDialog;
import cydaRix.photo.editor.utils.SaveUtil;

import static cydaRix.photo.editor.EditorTest.bitmapOf;
import static cydaRix.photo.editor.EditorTest.save;
import static cydaRix.photo.editor.EditorTest.startEditor;
import static cydaRix.photo.editor.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixerAndPhotoTest {

    @Test
    public void photoMixer() {
        EditorActivity editor = startEditor("Photo mixer");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The mixer mode opens its help dialog at once, and the dialog's two buttons start the two
        // picks.
        assertTrue(dialog instanceof BlenderHelpDialog);
        tap(dialog.getWindow().getDecorView(), "1. Background photo");
        pick(editor, photo(Color.RED));
        tap(dialog.getWindow().getDecorView(), "2. Photo to blend");
        pick(editor, photo(Color.BLUE));
        // The dialog closes once both photos have been picked.
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, editor.ivBlender.getVisibility());

        // The blended photo moves with a drag.
        touch(editor.ivBlender, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor.ivBlender, MotionEvent.ACTION_MOVE, 60, 10);
        touch(editor.ivBlender, MotionEvent.ACTION_UP, 60, 10);
        Bitmap png = BitmapFactory.decodeFile(save(editor).getPath());
        // After the 50 px drag, the blended photo no longer covers 20, 20, which shows the pure
        // red background.
        assertEquals(Color.RED, png.getPixel(20, 20));
        int mix = png.getPixel(100, 100);
        assertEquals(128, Color.red(mix), 3);
        // Where the two photos overlap, the channels are close to an even mix: about half of 255
        // each, within 3.
        assertEquals(127, Color.blue(mix), 3);
    }

    /** The image editor, an outside program, writes its output and answers. */
    private static void editImage(Activity activity, int color) {
        Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        Uri output = edit.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output goes to EXTRA_OUTPUT when the request has one, and otherwise to the request's
        // data file.
        File file = new File((output != null ? output : edit.getData()).getPath());
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new AssertionError(e);
        }
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("bitmap-changed", true)
                .putExtra("extra-output-uri", Uri.fromFile(file)));
    }

    private static PhotoActivity startPhoto(String button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, button);
        // Built from the intent that the start screen's tap started, so the photo or camera extra
        // reaches the screen.
        return Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void photoIsEditedSavedAndShared() {
        PhotoActivity activity = startPhoto("Photo");
        // The photo screen asks for a pick first.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        pick(activity, photo(Color.RED));
        Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
        File output = new File(((Uri) edit.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The edit writes straight into the photo folder, and the request lists 17 tools.
        assertEquals(SaveUtil.getPhotoFramesPath(), output.getParentFile());
        assertEquals(17, edit.getStringArrayExtra("tools-list").length);
        editImage(activity, Color.GREEN);
        assertEquals(Color.GREEN, bitmapOf((ImageView) activity.findViewById(R.id.ivResult)).getPixel(5, 5));
        // The result is shown, announced with its path below the public folder, and handed to the
        // media scanner.
        assertEquals("Saved at: Pictures/photo-beauty-plus/" + output.getName(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));

        tap(activity, "Share");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing wraps an ACTION_SEND in a chooser, with the edited file as its stream.
        assertEquals(Uri.fromFile(output), share.getParcelableExtra(Intent.EXTRA_STREAM));

        PhotoActivity cancelled = startPhoto("Photo");
        answer(cancelled, Activity.RESULT_CANCELED, null);
        // Cancelling the first pick closes the screen.
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void cameraPhotoGoesToTheEditor() {
        // As on a device, the public Pictures folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(SaveUtil.getPhotoFramesPath().getParentFile().getParentFile().toPath());
        PhotoActivity activity = startPhoto("Camera");
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The capture request is wrapped in a chooser and writes to a provider URI.
        Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://cydaRix.photo.editor.provider/photo_tmp/cydaRix.photo.editor.png", uri.toString());
        // The camera answer carries no data, so the screen goes on with the URI it gave, which
        // becomes the edit request's data.
        answer(activity, Activity.RESULT_OK, null);
        assertEquals(uri, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
        editImage(activity, Color.GREEN);
        assertNotNull(((ImageView) activity.findViewById(R.id.ivResult)).getDrawable());
    }

    @Test
    public void effectOnTheSelectedItem() {
        EditorActivity editor = startEditor("Editor");
        pick(editor, photo(Color.RED));
        tap(editor, "Effect");
        // The photo screen is opened only once its pending request carries the file extra.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult().intent.hasExtra("file"));
        PhotoActivity photo = open(PhotoActivity.class, editor);
        File tmp = new File(photo.getIntent().getStringExtra("file"));
        // The selected item is written to a file in the temporary folder for the photo screen to
        // use.
        assertEquals(SaveUtil.getPhotoFramesPathTmp(), tmp.getParentFile());
        editImage(photo, Color.YELLOW);
        assertTrue(photo.isFinishing());
        returnTo(editor, photo);
        assertEquals(Color.YELLOW, editor.canvasPhotoView.getCurrentStickerView().getBitmap().getPixel(5, 5));
        // The edited result replaces the item's bitmap, and the temporary file is removed.
        assertFalse(tmp.exists());

        // The user leaves the outside editor without a change: the item stays and the file goes.
        tap(editor, "Effect");
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult().intent.hasExtra("file"));
        PhotoActivity cancelled = open(PhotoActivity.class, editor);
        File tmp2 = new File(cancelled.getIntent().getStringExtra("file"));
        answer(cancelled, Activity.RESULT_CANCELED, null);
        // The cancel is passed on as the photo screen's own result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        returnTo(editor, cancelled);
        assertEquals(Color.YELLOW, editor.canvasPhotoView.getCurrentStickerView().getBitmap().getPixel(5, 5));
        assertFalse(tmp2.exists());
    }
}

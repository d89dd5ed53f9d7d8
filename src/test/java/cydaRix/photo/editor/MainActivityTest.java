/*
 * Checks the start screen without native graphics: the permission request it makes on start, and
 * which screen and mode each button opens. Each button is judged by the next intent the activity
 * started.
 */
package cydaRix.photo.editor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cydaRix.photo.editor.activities.EditorActivity;
import cydaRix.photo.editor.activities.MainActivity;
import cydaRix.photo.editor.activities.PhotoActivity;

import static cydaRix.photo.editor.TestUtil.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new instance for each test, so every test starts from a new, fully set-up
     * screen.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Intent tapped(String button) {
        tap(main, button);
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpens(String button, Class<?> screen, String extra, int value) {
        Intent intent = tapped(button);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The int extra falls back to the boolean extra read as 1 or 0. One check therefore covers
        // screens given a true flag and screens given a number, and a missing extra reads as 0.
        assertEquals(value, intent.getIntExtra(extra, intent.getBooleanExtra(extra, false) ? 1 : 0));
    }

    @Test
    public void startsAndAsksForPermissions() {
        assertNotNull(main.findViewById(R.id.rlAdMobNativeAdv));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        assertOpens("Photo", PhotoActivity.class, "photo", 1);
        assertOpens("Camera", PhotoActivity.class, "camera", 1);
        // Through that fallback, mode 0 here also passes when the extra is absent.
        assertOpens("Editor", EditorActivity.class, EditorActivity.EDITOR_MODE, 0);
        assertOpens("Photo frames", EditorActivity.class, EditorActivity.EDITOR_MODE, 1);
        assertOpens("Square shape", EditorActivity.class, EditorActivity.EDITOR_MODE, 2);
        // Two labels lead to each of modes 2 and 3.
        assertOpens("Square", EditorActivity.class, EditorActivity.EDITOR_MODE, 2);
        assertOpens("Square frame", EditorActivity.class, EditorActivity.EDITOR_MODE, 3);
        assertOpens("Frame in square", EditorActivity.class, EditorActivity.EDITOR_MODE, 3);
        assertOpens("Photo mixer", EditorActivity.class, EditorActivity.EDITOR_MODE, 4);

        assertEquals("market://details?id=cydaRix.photo.editor", tapped("Rate").getDataString());
        tap(main, "More apps");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that any work queued by the click has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pub:cydaRix", search.getDataString());
    }
}

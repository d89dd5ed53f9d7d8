package cydaRix.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the user and the system do in the tests: taps, the gallery's answer, a chooser opened.
 */
public class TestUtil {

    /**
     * Runs the main looper and the clock, which background loopers' delayed work waits for, and
     * lets background threads work, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Taps the shown view that holds the text, or the button around it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A photo file, its left half one colour and its right half another, as the gallery gives it. */
    public static Uri photo(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + SystemClock.uptimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    public static Uri photo(int color) {
        return photo(200, 200, color, color);
    }

    /** The gallery, or another screen, that the activity started last answers it. */
    public static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pick(Activity activity, Uri photo) {
        answer(activity, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Opens the screen that the activity started for a result. */
    public static <T extends Activity> T open(Class<T> type, Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The screen's answer goes back to the activity that started it. */
    public static void returnTo(Activity from, Activity chooser) {
        shadowOf(from).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's touch at a point. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int pixel(Bitmap bitmap, float fx, float fy) {
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16 && Math.abs(Color.alpha(expected) - Color.alpha(actual)) < 16;
    }
}

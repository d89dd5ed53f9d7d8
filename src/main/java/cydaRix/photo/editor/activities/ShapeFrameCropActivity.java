/*
 * Crops a gallery photo to a chosen frame shape. onCreate opens the image picker at once, and
 * isPending makes the first successful pick chain straight into ShapeSelectorActivity for a frame.
 * The picked frame loads two asset bitmaps, a border and a mask. The border is shown as a movable
 * PhotoView overlay that the seek bar can scale. cropPhoto then runs two AsyncTasks in sequence
 * that share bitmapResult. The first masks a snapshot of the photo view with the mask drawn in the
 * overlay. The second combines that result with the border, trims transparent edges and saves it.
 * On a successful save the file goes into DataSingletonUtil, and the activity either opens
 * EditorActivity or returns the path to its caller.
 */
package cydaRix.photo.editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.victor.loading.rotate.RotateLoading;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.FunctionUtil;
import cydaRix.photo.editor.utils.SaveBitmapUtil;
import cydaRix.photo.editor.views.PhotoView;

public class ShapeFrameCropActivity extends AppCompatActivity implements DiscreteSeekBar
        .OnProgressChangeListener {

    /**
     * Request codes that onActivityResult uses to tell picker results from frame-selector results.
     */
    public static int RESULT_LOAD_IMAGE = 10001;
    public static int RESULT_LOAD_SHAPE = 10002;

    private ImageView ivPhoto;
    private PhotoView ivShape;
    Bitmap bitmapResult;
    private DiscreteSeekBar seekBarScale;
    private RotateLoading rotateLoading;

    private boolean isPending;
    private int screenWidth;
    private RelativeLayout regionEditor;
    private RelativeLayout regionNoneEditor;
    private RelativeLayout regionScreen;
    private boolean isAddMore;


    /**
     * Seek-bar value at the previous callback, used only to tell which way the bar is moving.
     */
    int valueScale;
    /**
     * Border and mask bitmaps of the chosen frame; the crop tasks swap them into ivShape so
     * snapshots keep the user's position and scale.
     */
    private Bitmap bitmapBorder;
    private Bitmap bitmapMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_frame_crop);

        screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);
        regionNoneEditor = findViewById(R.id.regionNoneEditor);
        regionScreen = findViewById(R.id.regionScreen);
        regionEditor = findViewById(R.id.regionEditor);
        ivPhoto = findViewById(R.id.ivPhoto);
        rotateLoading = findViewById(R.id.rotateLoading);


        // The preview region starts as a square of screen width; AutoFitSize later replaces its
        // height once a photo loads.
        regionScreen.getLayoutParams().height = screenWidth;
        ((ImageView) findViewById(R.id.ivCrop)).setColorFilter(0xFF00FF1E);
        // The scale tool stays hidden until a frame exists to scale; loadShape shows it.
        findViewById(R.id.llScaleTool).setVisibility(View.GONE);


        isAddMore = getIntent().getBooleanExtra("addMore", false);

        // The picker result arrives later through onActivityResult, so setting isPending after
        // this call still takes effect for that result.
        choicePhoto(null);
        isPending = true;

        seekBarScale = findViewById(R.id.seekBarScale);
        seekBarScale.setOnProgressChangeListener(this);
    }


    public void choicePhoto(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    public void choiceShape(View v) {
        Intent intent = new Intent(this, ShapeSelectorActivity.class);
        intent.putExtra("type", "frames_border");
        startActivityForResult(intent, RESULT_LOAD_SHAPE);
    }

    /**
     * A frame must be chosen first, because both crop tasks draw through ivShape.
     */
    public void cropPhoto(View v) {
        if (ivShape == null) {
            Toast.makeText(this, "Please choose crop shape...", Toast.LENGTH_SHORT).show();
        } else {
            new CropPhotoBackground1().execute();
        }
    }

    /**
     * A null bitmap throws at getHeight and is caught here, so a failed decode shows a toast
     * instead of crashing.
     */
    private void loadPhoto(Bitmap bitmap) {
        try {
            //auto fit
            float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
            new AutoFitSize(regionNoneEditor, regionScreen).generate(ratio);
            ivPhoto.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "Load photo fail...", Toast.LENGTH_SHORT).show();
        }
    }


    private void loadShape(final Bitmap bitmap) {
        findViewById(R.id.llScaleTool).setVisibility(View.VISIBLE);
        // Removes any earlier overlay so only one frame view sits in regionEditor.
        if (ivShape != null && ivShape.getParent() != null) {
            ViewGroup viewGroup = ((ViewGroup) ivShape.getParent());
            viewGroup.removeView(ivShape);
        }

        ivShape = new PhotoView(this);
        ivShape.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        ivShape.setImageBitmap(bitmap);
        ivShape.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the centering and scaling below
                        // run only on the first layout pass, not on every later one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ivShape.getViewTreeObserver().removeOnGlobalLayoutListener
                                    (this);
                        } else {
                            ivShape.getViewTreeObserver().removeGlobalOnLayoutListener
                                    (this);
                        }

                        // move the shape so its drawable starts centered in the view
                        Drawable drawable = ivShape.getDrawable();
                        Rect rectDrawable = drawable.getBounds();
                        float leftOffset = (ivShape.getMeasuredWidth() - rectDrawable.width
                                ()) / 2f;
                        float topOffset = (ivShape.getMeasuredHeight() - rectDrawable.height
                                ()) / 2f;
                        // A synthetic DOWN, MOVE by the offsets, UP sequence drags the drawable to
                        // the centre. For example, a 1080 px wide view holding a 400 px drawable
                        // gives leftOffset (1080 - 400) / 2 = 340.
                        MotionEvent meBegin = MotionEvent.obtain(0, SystemClock
                                .uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                        MotionEvent meUp = MotionEvent.obtain(0, SystemClock
                                .uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                        MotionEvent meEnd = MotionEvent.obtain(0, SystemClock
                                .uptimeMillis(), MotionEvent.ACTION_MOVE, leftOffset,
                                topOffset, 0);
                        ivShape.onTouch(ivShape, meBegin);
                        ivShape.onTouch(ivShape, meEnd);
                        ivShape.onTouch(ivShape, meUp);


                        float bmW = bitmap.getWidth();
                        float bmH = bitmap.getHeight();
                        float ivW = ivShape.getWidth();
                        float ivH = ivShape.getHeight();
                        // Takes the smaller of the two ratios so the frame fits within half the
                        // view on both axes. For example, a 1080x1080 view and a 600x300 bitmap
                        // give 540/600 = 0.9 and 540/300 = 1.8, and 0.9 is used.
                        float scaleW = ivW / 2f / bmW;
                        float scaleH = ivH / 2f / bmH;
                        if (!(scaleW < scaleH)) {
                            scaleW = scaleH;
                        }
                        ivShape.setScale(scaleW, scaleW, ivW / 2, ivH / 2);
                    }
                });

        regionEditor.addView(ivShape);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A picked photo is loaded, and only the first one after onCreate opens the frame selector
        // automatically.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null !=
                data) {
            Uri selectedImage = data.getData();
            loadPhoto(FunctionUtil.getBitmap(this, selectedImage));
            if (isPending) {
                isPending = false;
                choiceShape(null);
            }
        } else if (requestCode == RESULT_LOAD_SHAPE && resultCode == Activity.RESULT_OK && null
                != data) {
            String url = data.getStringExtra("result");
            bitmapBorder = FunctionUtil.getAssetBitmap(this, url);
            // The mask asset path is the border path with "_border" removed, for example
            // "x_border.png" becomes "x.png".
            bitmapMark = FunctionUtil.getAssetBitmap(this, url.replace("_border", ""));
            loadShape(bitmapBorder);
        }

        // Cancelling the picker while no photo is shown leaves the activity; after a photo is
        // shown, a cancel keeps the current one.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode != Activity.RESULT_OK && ivPhoto
                .getDrawable() == null) {
            onBackPressed();
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Value 50 is skipped because onStopTrackingTouch resets the bar to 50, and that reset
        // must not scale the frame. Otherwise the factor depends only on direction: 1.02 when the
        // bar moves up from the previous value, 0.98 when it moves down.
        if (value != 50) {
            float f;
            if (value > valueScale) {
                f = 1.02f;
            } else {
                f = 0.98f;
            }
            valueScale = value;
            if (ivShape != null) {
                ivShape.setScale(f, f, screenWidth / 2, screenWidth / 2);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        // Each drag starts from 50, matching where onStopTrackingTouch leaves the bar.
        valueScale = 50;
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        seekBarScale.setProgress(50);
    }

    private class AutoFitSize {
        private View regionNoneEditor;
        private View regionEditor;

        public AutoFitSize(View regionNoneEditor, View regionEditor) {
            this.regionNoneEditor = regionNoneEditor;
            this.regionEditor = regionEditor;
        }

        /**
         * When the region has no height yet (before layout), fitting waits for one layout change
         * and then unregisters itself.
         */
        public void generate(final float ratio) {
            if (regionNoneEditor.getHeight() < 1) {
                // not laid out yet
                regionNoneEditor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        regionNoneEditor.removeOnLayoutChangeListener(this);
                        autoFit(ratio);
                    }
                });
            } else {
                autoFit(ratio);
            }

        }

        private void autoFit(float ratio) {
            // The editor height is the smaller of screen width times ratio and the available
            // height. For example, with 1080 px width and a 1500 px region, a 3000x2000 photo
            // (ratio 0.667) gets 720, while a 2000x3000 photo (ratio 1.5) would need 1620 and is
            // capped at 1500.
            if (screenWidth * ratio > regionNoneEditor.getHeight()) {
                regionEditor.getLayoutParams().height = regionNoneEditor.getHeight();
            } else {
                regionEditor.getLayoutParams().height = (int) (screenWidth * ratio);
            }
        }
    }

    private class CropPhotoBackground1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rotateLoading.start();
            findViewById(R.id.toolCrop).setVisibility(View.GONE);
            findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
            // Shows the mask in place of the border before the snapshot, so the mask keeps the
            // user's move and scale.
            ivShape.setImageBitmap(bitmapMark);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap1 = FunctionUtil.getViewBitmap(ivPhoto);
            Bitmap bitmap2 = FunctionUtil.getViewBitmap(ivShape);

            // Mutable copies of both snapshots are combined with PorterDuff DST_IN through
            // getMaskedBitmap; the captured bitmaps are then recycled.
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmap1.copy(bitmap1.getConfig(), true),
                    bitmap2.copy(bitmap2.getConfig(), true), PorterDuff.Mode.DST_IN);

            bitmap1.recycle();
            bitmap2.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Starting the second task only here ensures bitmapResult is set before it is read.
            new CropPhotoBackground2().execute();
        }
    }

    private class CropPhotoBackground2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Restores the border so the next snapshot captures it at the same position as the
            // mask.
            ivShape.setImageBitmap(bitmapBorder);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap2 = FunctionUtil.getViewBitmap(ivShape);
            // Combines the border snapshot with the masked photo using DST_OVER, then trims the
            // transparent margins.
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, bitmap2, PorterDuff.Mode
                    .DST_OVER);
            bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new SaveBitmapUtil(bitmapResult, SaveBitmapUtil.SaveType.CROPPED, new SaveBitmapUtil.OnDone() {
                @Override
                public void onResult(boolean isSuccess, File file) {
                    // On success, the saved file is the hand-off to EditorActivity or, in addMore
                    // mode, its path goes back to the caller under "result".
                    if (isSuccess) {
                        DataSingletonUtil.getInstance().selectedFile = file;
                        if (!isAddMore) {
                            startActivity(new Intent(ShapeFrameCropActivity.this,
                                    EditorActivity.class));
                        } else {
                            String url = file.getPath();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", url);
                            setResult(Activity.RESULT_OK, returnIntent);
                        }
                        finish();
                    } else {
                        Toast.makeText(ShapeFrameCropActivity.this, "Something wrong! Please try " +
                                "again...", Toast.LENGTH_SHORT).show();
                        // On failure, the crop tools come back and the loading view is hidden so
                        // the user can try again; the spinner stops in both cases.
                        findViewById(R.id.toolCrop).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewLoading).setVisibility(View.GONE);
                    }
                    rotateLoading.stop();
                }
            }).execute();
        }
    }
}

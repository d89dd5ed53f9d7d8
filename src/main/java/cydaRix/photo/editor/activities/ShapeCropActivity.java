/*
 * Cuts a photo to a chosen shape, optionally framed by a coloured border, and saves the result. On
 * start the activity asks for a photo, and once the first one arrives it opens
 * ShapeSelectorActivity. The returned asset path yields a plain mask (bitmapMark) and a border
 * image (bitmapBorder) tinted with currentColor. The border is shown in a PhotoView stacked on the
 * photo, where the user moves it and scales it with the seek bar. Cropping runs
 * CropPhotoBackground1 then CropPhotoBackground2, which share bitmapResult, and the saved file
 * goes to DataSingletonUtil and then to EditorActivity or back to the caller.
 */
package cydaRix.photo.editor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.FunctionUtil;
import cydaRix.photo.editor.utils.SaveBitmapUtil;
import cydaRix.photo.editor.views.PhotoView;

public class ShapeCropActivity extends AppCompatActivity implements DiscreteSeekBar.OnProgressChangeListener {
    public static int RESULT_LOAD_IMAGE = 10001;
    public static int RESULT_LOAD_SHAPE = 10002;
    private RelativeLayout regionScreen;
    private RelativeLayout regionNoneEditor;
    private RelativeLayout regionEditor;
    private ImageView ivPhoto;
    private PhotoView ivShape;
    private RotateLoading rotateLoading;
    /**
     * bitmapMark is the untinted shape used as the cutting mask; bitmapBorder is the tinted copy
     * shown while placing the shape; bitmapResult carries the cut image from the first crop task
     * to the second and on to saving.
     */
    private Bitmap bitmapResult, bitmapMark, bitmapBorder;
    /**
     * isPendingShapeSelector makes the first successful photo pick open the shape chooser once.
     * isAddMore, from the "addMore" extra, makes the activity return the saved path instead of
     * opening the editor.
     */
    private boolean isPendingShapeSelector, isAddMore;
    private CheckBox cbBorder;
    private DiscreteSeekBar seekBarScale;
    /**
     * Seek bar value seen at the previous progress callback, reset to 50 when a drag starts.
     */
    int valueScale;
    private int screenWidth;
    private int currentColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_crop);

        screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);
        regionNoneEditor = findViewById(R.id.regionNoneEditor);
        regionScreen = findViewById(R.id.regionScreen);
        regionEditor = findViewById(R.id.regionEditor);
        ivPhoto = findViewById(R.id.ivPhoto);
        rotateLoading = findViewById(R.id.rotateLoading);
        cbBorder = findViewById(R.id.checkBoxBorder);
        // Makes the photo area square, as tall as the screen is wide; onProgressChanged relies on
        // this for its pivot.
        regionScreen.getLayoutParams().height = screenWidth;

        ((ImageView) findViewById(R.id.ivCrop)).setColorFilter(0xff00ff1e);
        // Hidden until loadShape, since there is nothing to scale before a shape exists.
        findViewById(R.id.llScaleTool).setVisibility(View.GONE);

        isAddMore = getIntent().getBooleanExtra("addMore", false);

        // The picker's result arrives after onCreate returns, so the flag set on the next line is
        // already true when it is checked.
        choicePhoto(null);
        isPendingShapeSelector = true;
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
        Intent intent = new Intent(ShapeCropActivity.this, ShapeSelectorActivity.class);
        startActivityForResult(intent, RESULT_LOAD_SHAPE);
    }

    public void choiceColor(View v) {
        ColorPickerDialogBuilder
                .with(ShapeCropActivity.this)
                .setTitle("Choose color")
                .initialColor(currentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(8)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        currentColor = selectedColor;

                        // Only the shown border is retinted here; bitmapMark stays untinted until
                        // CropPhotoBackground2 tints it for the border.
                        if (bitmapBorder != null) {
                            bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
                            ivShape.setImageBitmap(bitmapBorder);
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .lightnessSliderOnly()
                .build()
                .show();
    }

    public void cropPhoto(View v) {
        // ivShape exists only after a shape has been loaded, so this stops cropping without a
        // shape.
        if (ivShape == null)
            Toast.makeText(this, "Please choose crop shape...", Toast.LENGTH_SHORT).show();
        else
            new CropPhotoBackground1().execute();
    }

    private void loadPhoto(Bitmap bitmap) {
        try {
            // Height over width, e.g. 1200 wide by 800 high gives about 0.667, which AutoFitSize
            // turns into the photo area's height. Any exception, such as from a null bitmap, ends
            // in a toast instead of a crash.
            float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
            new AutoFitSize(regionNoneEditor, regionScreen).generate(ratio);
            ivPhoto.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "Load photo fail...", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadShape(final Bitmap bitmap) {
        findViewById(R.id.llScaleTool).setVisibility(View.VISIBLE);
        // Removes the previous overlay so only one shape view sits in regionEditor.
        if (ivShape != null && ivShape.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) ivShape.getParent();
            viewGroup.removeView(ivShape);
        }
        ivShape = new PhotoView(ShapeCropActivity.this);
        ivShape.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ivShape.setImageBitmap(bitmap);

        ivShape.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the centring runs once, after the first layout;
                // the older method name is needed below Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    ivShape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    ivShape.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Drawable drawable = ivShape.getDrawable();
                Rect rectDrawable = drawable.getBounds();


                // Half the spare room on each side, i.e. the shift that centres the drawable in
                // the view; e.g. a 1080-wide view with a 600-wide drawable gives 240.
                float leftOffset = (ivShape.getMeasuredWidth() - rectDrawable.width()) / 2f;
                float topOffset = (ivShape.getMeasuredHeight() - rectDrawable.height()) / 2f;
                MotionEvent meBegin = MotionEvent.obtain(
                        0,
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        0,
                        0,
                        0
                );
                MotionEvent meUp = MotionEvent.obtain(
                        0,
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP,
                        0,
                        0,
                        0
                );
                MotionEvent meEnd = MotionEvent.obtain(
                        0,
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_MOVE,
                        leftOffset,
                        topOffset,
                        0
                );

                // Feeds the view a down at (0,0), a move to the centring offset and an up, so
                // PhotoView's own touch handling performs the shift as if the user had dragged it.
                // meEnd is the move and must come between the down and the up.
                ivShape.onTouch(ivShape, meBegin);
                ivShape.onTouch(ivShape, meEnd);
                ivShape.onTouch(ivShape, meUp);

                float bmW = bitmap.getWidth();
                float bmH = bitmap.getHeight();

                float ivW = ivShape.getWidth();
                float ivH = ivShape.getHeight();
                float x = ivW / 2;
                float y = ivH / 2;

                // Scales so the shape fills at most half the view in each direction, pivoting on
                // the centre: a 1080 by 1080 view and a 600 by 400 bitmap give 0.9 and 1.35, and
                // the smaller, 0.9, is used.
                float scaleW = (ivW / 2) / bmW;
                float scaleH = y / bmH;
                if (!(scaleW < scaleH))
                    scaleW = scaleH;
                ivShape.setScale(scaleW, scaleW, x, y);
            }
        });

        regionEditor.addView(ivShape);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            loadPhoto(FunctionUtil.getBitmap(ShapeCropActivity.this, selectedImage));
            // Opens the shape chooser only after the first photo; later photo picks keep the
            // current shape.
            if (isPendingShapeSelector) {
                isPendingShapeSelector = false;
                choiceShape(null);
            }
        } else if (requestCode == RESULT_LOAD_SHAPE && resultCode == Activity.RESULT_OK && null != data) {
            // The border image lives at the same asset path with "/shapes" replaced by
            // "/shapes_border", e.g. a/shapes/b.png becomes a/shapes_border/b.png; every
            // occurrence is replaced.
            String url = data.getStringExtra("result");
            bitmapMark = FunctionUtil.getAssetBitmap(ShapeCropActivity.this, url);
            bitmapBorder = FunctionUtil.getAssetBitmap(ShapeCropActivity.this, url.replace("/shapes", "/shapes_border"));

            // The border is tinted on load so it already shows currentColor, while bitmapMark
            // stays untinted for cutting.
            bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
            loadShape(bitmapBorder);
        }

        // Cancelling the photo picker leaves the activity only when no photo has been shown yet;
        // otherwise the current photo stays.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode != Activity.RESULT_OK)
            if (ivPhoto.getDrawable() == null)
                onBackPressed();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Each callback scales the shape by 2 percent of its current size, up or down by the
        // direction from the previous value, so the size change depends on the number of
        // callbacks, not the distance: 50 to 53 in three steps gives 1.02^3, about 1.061. The
        // value 50 is skipped so the reset in onStopTrackingTouch does not scale. The pivot is the
        // centre of the square photo area.
        if (value != 50) {
            float scale = value > valueScale ? 1.02f : 0.98f;
            valueScale = value;
            if (ivShape != null)
                ivShape.setScale(scale, scale, screenWidth / 2, screenWidth / 2);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        // Matches the value the bar is reset to when a drag ends, so the first move is compared
        // against 50.
        valueScale = 50;
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        seekBarScale.setProgress(50);
    }


    /**
     * First crop step: swaps the overlay to the plain mask, snapshots both views, and cuts the
     * photo to the mask into bitmapResult.
     */
    private class CropPhotoBackground1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rotateLoading.start();
            findViewById(R.id.toolCrop).setVisibility(View.GONE);
            findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
            // The overlay keeps its position and scale, so the snapshot of the mask lines up with
            // the photo as the border did.
            ivShape.setImageBitmap(bitmapMark);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmapPhoto = FunctionUtil.getViewBitmap(ivPhoto);
            Bitmap bitmapMark = FunctionUtil.getViewBitmap(ivShape);

            // Works on mutable copies so the snapshots can be recycled right after. DST_IN keeps
            // destination pixels only as far as the source is opaque; which bitmap is which
            // depends on FunctionUtil.getMaskedBitmap.
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmapPhoto.copy(bitmapPhoto.getConfig(), true),
                    bitmapMark.copy(bitmapMark.getConfig(), true), PorterDuff.Mode.DST_IN);
            bitmapPhoto.recycle();
            bitmapMark.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Starts the second step from the main thread after bitmapResult is set, so its
            // onPreExecute can change the views.
            new CropPhotoBackground2().execute();
        }
    }

    private class CropPhotoBackground2 extends AsyncTask<Void, Void, Void> {
        private boolean isBorder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The checkbox is read on the main thread before the background work begins.
            isBorder = cbBorder.isChecked();
            if (isBorder) {
                // Tints the mask and shows it, so the next snapshot is a solid shape in the border
                // colour. This also replaces the field bitmapMark with the tinted copy.
                bitmapMark = FunctionUtil.changeColor(bitmapMark, currentColor);
                ivShape.setImageBitmap(bitmapMark);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isBorder) {
                Bitmap bitmapBorder = FunctionUtil.getViewBitmap(ivShape);

                // Padding width in pixels passed to addWhiteBorder.
                int bW = 20;
                bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
                bitmapBorder = FunctionUtil.cropBitmapTransparency(bitmapBorder);

                bitmapResult = FunctionUtil.addWhiteBorder(bitmapResult, bW);
                // Stretches the coloured shape to the padded result so the two line up pixel for
                // pixel before they are merged with DST_OVER, which keeps the destination on top
                // and fills beneath it from the source.
                bitmapBorder = Bitmap.createScaledBitmap(bitmapBorder, bitmapResult.getWidth(), bitmapResult.getHeight(), true);
                bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, bitmapBorder, PorterDuff.Mode.DST_OVER);
            }
            // Trims transparent margins in both cases so the saved image fits the cut shape.
            bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            new SaveBitmapUtil(bitmapResult, SaveBitmapUtil.SaveType.CROPPED, new SaveBitmapUtil.OnDone() {
                @Override
                public void onResult(boolean isSuccess, File file) {
                    // On success, the saved file goes into the singleton for the next screen.
                    // Either way of leaving calls finish(). On failure a toast is shown and the
                    // activity stays open with its crop tools back.
                    if (isSuccess) {
                        DataSingletonUtil.getInstance().selectedFile = file;
                        if (!isAddMore)
                            startActivity(new Intent(ShapeCropActivity.this, EditorActivity.class));
                        else {
                            String url = file.getPath();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", url);
                            setResult(RESULT_OK, returnIntent);
                        }
                        finish();
                    } else {
                        Toast.makeText(ShapeCropActivity.this, "Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
                        findViewById(R.id.toolCrop).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewLoading).setVisibility(View.GONE);
                    }

                    // Runs after either outcome, so the spinner stops whether or not the save
                    // worked.
                    rotateLoading.stop();
                }
            }).execute();
        }
    }

    /**
     * Sizes one view to a photo's aspect ratio within the height another view has.
     */
    private class AutoFitSize {
        private View regionNoneEditor, regionEditor;

        public AutoFitSize(View regionNoneEditor, View regionEditor) {
            this.regionNoneEditor = regionNoneEditor;
            this.regionEditor = regionEditor;
        }

        public void generate(final float ratio) {
            // A height under 1 means the view hasn't been laid out yet, so fitting waits for the
            // first layout change; the listener removes itself so it runs once.
            if (regionNoneEditor.getHeight() < 1)
                regionNoneEditor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        regionNoneEditor.removeOnLayoutChangeListener(this);
                        autoFit(ratio);
                    }
                });
            else
                autoFit(ratio);
        }

        private void autoFit(float ratio) {
            // Uses screenWidth times the ratio, capped by the height of regionNoneEditor: with
            // screenWidth 1080 and ratio 1.5 the target is 1620, so a 1400-high region caps it at
            // 1400. The second constructor argument, regionScreen at the call in loadPhoto, is the
            // view that gets the height.
            if (screenWidth * ratio > regionNoneEditor.getHeight())
                regionEditor.getLayoutParams().height = regionNoneEditor.getHeight();
            else
                regionEditor.getLayoutParams().height = (int) (screenWidth * ratio);
        }
    }
}

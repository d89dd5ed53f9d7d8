/*
 * Runs a photo-composition screen whose behaviour depends on a mode read from the launching
 * intent: free editing with background thumbnails, framed photos, square compositions with a
 * blurred backdrop behind a masked shape or frame, or a blender help dialog. Tool buttons start
 * other activities or the system picker with a request code, and onActivityResult dispatches on
 * that code to add photos, stickers, cropped shapes, text, frames or backgrounds to the shared
 * CanvasPhotoView. In the square modes, initSquare stacks three overlay views, and onCutPhoto and
 * onProcessBitmap rasterise the dragged photo and the shape to compose the visible result after
 * each touch. Saving snapshots regionEditor to a file in the background, shows it in a dialog, and
 * on dismissal shows an interstitial ad if one has loaded.
 */
package cydaRix.photo.editor.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.adapters.BackgroundAdapter;
import cydaRix.photo.editor.dialogs.BlenderHelpDialog;
import cydaRix.photo.editor.interfaces.DataInterface;
import cydaRix.photo.editor.libs.photo.views.CanvasPhotoView;
import cydaRix.photo.editor.libs.photo.views.SmartPhotoView;
import cydaRix.photo.editor.libs.photo.views.ToolsView;
import cydaRix.photo.editor.utils.BitmapUtil;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.DataUtil;
import cydaRix.photo.editor.utils.FunctionUtil;
import cydaRix.photo.editor.utils.PhotoDialogUtil;
import cydaRix.photo.editor.utils.SaveBitmapUtil;
import cydaRix.photo.editor.utils.SaveTmpUtil;
import cydaRix.photo.editor.views.FreePhotoView;
import cydaRix.photo.editor.views.PhotoView;
import cydaRix.photo.editor.views.TextBitmapViewDialog;

/**
 * Holds the state for every mode at once; which fields are used depends on initMode, and the
 * square-mode bitmaps are only set once a backdrop has been picked.
 */
public class EditorActivity extends AppCompatActivity {
    /**
     * Intent extra key that holds one of the MODE_ constants; onCreate falls back to MODE_EDITOR
     * when it is absent.
     */
    public static String EDITOR_MODE = "EDITOR_MODE";
    public static final int MODE_EDITOR = 0;
    public static final int MODE_FRAME = 1;
    public static final int MODE_SQUARE_SHAPE = 2;
    public static final int MODE_SQUARE_FRAME = 3;
    public static final int MODE_BLENDER = 4;
    /**
     * Read once in onCreate; onActivityResult, loadBitmapMarkBorder, hardCodeData and onClickStyle
     * all branch on it afterwards.
     */
    private int initMode;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * RESULT_LOAD_SHAPE_ADD is shared by both crop launchers, so their results take the same path.
     */
    public static int RESULT_LOAD_SHAPE_CROPPED = 10003;
    public static int RESULT_LOAD_SHAPE_ADD = 10004;
    public static int RESULT_LOAD_BACKGROUND = 10005;
    public static int RESULT_LOAD_STICKER = 10006;
    public static int RESULT_LOAD_EFFECT = 10007;
    public static int RESULT_LOAD_PHOTO = 10008;
    public static int RESULT_LOAD_SQUARE = 10009;
    public static int RESULT_LOAD_FRAME = 10010;

    /**
     * Cleared after the first photo result in frame mode, so the frame picker opens on its own
     * only once.
     */
    private boolean isFrameFirst = true;
    private BlenderHelpDialog blenderHelpDialog;
    private RecyclerView recyclerBackground;
    private DiscreteSeekBar seekBarBlur;
    private RotateLoading rotateLoading;
    private DiscreteSeekBar seekBarSize;
    private RelativeLayout regionEditor;
    private RelativeLayout llBlur;
    /**
     * Whether square-shape results get a coloured outline; read back from the singleton after the
     * shape selector returns, and sent to it again by onClickStyle.
     */
    private boolean isSquareModeBorder = false;
    private int squareBorderColor = Color.WHITE;
    private ImageView ivSize;
    private TextView tvSize;
    private View viewAd;
    private AdView mAdView;
    private InterstitialAd mInterstitialAdMob;
    private ToolsView toolsView;

    /**
     * Set to the screen width and used by AutoFitSize as the base for a ratio-derived height.
     */
    public int screenWidth;
    private int valueBlur;
    /**
     * Side in pixels of the square editing area; onClickSizePhoto compares regionScreen's size
     * against it to tell whether the square layout is active.
     */
    private int itemSize;

    public CanvasPhotoView canvasPhotoView;
    public PhotoView ivBlender;
    private RelativeLayout regionNoneEditor;
    private RelativeLayout regionScreen;

    /**
     * Selects which value the shared seek bar listener updates: false means blur radius, true
     * means shape size; flipped by onChangeBlurAndSize(View).
     */
    private boolean isSize;
    /**
     * Shape size as a percentage of screen width; the centre view's padding on each side is
     * width*(100-value)/100, so on a 1080px screen 90 gives 108px.
     */
    private int valueSize = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // The banner loads immediately, and the interstitial is requested now so it may be ready
        // by the time a save finishes.
        viewAd = findViewById(R.id.viewAd);
        mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build();
        mAdView.loadAd(adRequest);

        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());

        recyclerBackground = findViewById(R.id.recyclerBackground);
        ivBlender = findViewById(R.id.ivBlender);
        regionEditor = findViewById(R.id.regionEditor);
        regionScreen = findViewById(R.id.regionScreen);
        regionNoneEditor = findViewById(R.id.regionNoneEditor);
        seekBarBlur = findViewById(R.id.seekBarBlur);
        seekBarSize = findViewById(R.id.seekBarSize);
        llBlur = findViewById(R.id.llBlur);
        rotateLoading = findViewById(R.id.rotateLoading);
        tvSize = findViewById(R.id.tvSize);
        ivSize = findViewById(R.id.ivSize);
        ImageView ivSave = findViewById(R.id.ivSave);

        // Created before the canvas so its focus callback can be handed to the canvas below.
        toolsView = new ToolsView(this);

        ivSave.setColorFilter(0xFF00FF1E);
        // Both fields take the screen width, and regionScreen is forced to that square, which is
        // the 1:1 state onClickSizePhoto toggles away from.
        itemSize = DataSingletonUtil.getInstance().getScreenWidth(this);
        screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);
        regionScreen.getLayoutParams().height = itemSize;
        regionScreen.getLayoutParams().width = itemSize;

        // The canvas is added inside regionEditor, which is the view onClickSave rasterises, so
        // every layer added to the canvas ends up in the saved image.
        canvasPhotoView = new CanvasPhotoView(this);
        regionEditor.addView(canvasPhotoView);

        canvasPhotoView.setFocusView(toolsView.onFocusViewCanvas);

        // A file left in the shared singleton by an earlier screen becomes a cropped layer here
        // and is then cleared so it is not added again.
        if (DataSingletonUtil.getInstance().selectedFile != null) {
            File file = DataSingletonUtil.getInstance().selectedFile;
            addCanvasCropped(file);
            DataSingletonUtil.getInstance().selectedFile = null;
            canvasPhotoView.hideBitmapTools();
        }

        // Mode dispatch: editor mode loads background thumbnails and opens the gallery; frame mode
        // shows the frame toolbar and opens the gallery; both square modes hide the thumbnails,
        // show the blur and size bars, build the overlay views and open the picker for the
        // backdrop; blender mode opens the help dialog. Any other value does nothing further.
        initMode = getIntent().getIntExtra(EDITOR_MODE, MODE_EDITOR);
        switch (initMode) {
            case MODE_EDITOR:
                initBackground();
                onClickPhoto(null);
                break;
            case MODE_FRAME:
                showToolPhotoFrame(initMode == MODE_FRAME);
                onClickPhoto(null);
                viewAd.setVisibility(View.VISIBLE);
                break;
            case MODE_SQUARE_SHAPE:
            case MODE_SQUARE_FRAME:
                recyclerBackground.setVisibility(View.GONE);
                llBlur.setVisibility(View.VISIBLE);
                initSquare();
                onClickBackground(null);
                // One listener serves both bars; it decides by isSize which setting the value
                // belongs to.
                seekBarBlur.setOnProgressChangeListener(onChangeBlurAndSize);
                seekBarSize.setOnProgressChangeListener(onChangeBlurAndSize);
                break;
            case MODE_BLENDER:
                onClickBlender(null);
                break;
        }
    }

    /**
     * Loads the list of background URLs into a single-row strip whose taps go to
     * onChooseBackground. A non-empty list shows its first entry at once; an empty list hides the
     * strip and shows the ad area instead.
     */
    private void initBackground() {
        dataBackground = DataUtil.loadBackgroundsData(this);
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, dataBackground, onChooseBackground);
        recyclerBackground.setAdapter(backgroundAdapter);
        // One span scrolled horizontally gives a single row of thumbnails.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerBackground.setLayoutManager(manager);

        if (dataBackground.size() > 0) {
            recyclerBackground.setVisibility(View.VISIBLE);
            Picasso.with(EditorActivity.this).load(dataBackground.get(0)).into(canvasPhotoView.getBackgroundImageView());
        } else {
            recyclerBackground.setVisibility(View.GONE);
            viewAd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Most branches require RESULT_OK and non-null data; request codes not matched here are
        // forwarded to the blender help dialog while it is showing, and the shared selected file
        // is cleared after every result.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_STICKER && resultCode == Activity.RESULT_OK && null != data) {
            String url = data.getStringExtra("result");
            addCanvasSticker(url);
        } else if (requestCode == RESULT_LOAD_SHAPE_CROPPED && resultCode == Activity.RESULT_OK && null != data) {
            String url = data.getStringExtra("result");
            File file = new File(url);
            addCanvasCropped(file);
        } else if (requestCode == RESULT_LOAD_SHAPE_ADD && resultCode == Activity.RESULT_OK && null != data) {
            String url = data.getStringExtra("result");
            File file = new File(url);
            addCanvasCropped(file);
        } else if (requestCode == RESULT_LOAD_BACKGROUND && resultCode == Activity.RESULT_OK && null != data) {
            // In the square modes the picked image serves twice: blurred as the backdrop, and as
            // the movable photo inside the shape.
            if (initMode == MODE_SQUARE_SHAPE || initMode == MODE_SQUARE_FRAME) {
                Uri selectedImage = data.getData();
                bitmapSquarePhoto = FunctionUtil.getBitmap(this, selectedImage);
                // blurBitmap keeps an unblurred copy, so each later blur change starts from the
                // source instead of blurring an already blurred image.
                blurBitmap = bitmapSquarePhoto.copy(bitmapSquarePhoto.getConfig(), true);
                try {
                    // Images narrower than the screen are upscaled to its width keeping aspect,
                    // e.g. 540x720 on a 1080px screen becomes 1080x1440; wider images keep their
                    // size.
                    int nW = DataSingletonUtil.getInstance().getScreenWidth(this);
                    if (nW > bitmapSquarePhoto.getWidth()) {
                        int nH = bitmapSquarePhoto.getHeight() * nW / bitmapSquarePhoto.getWidth();
                        blurBitmap = Bitmap.createScaledBitmap(bitmapSquarePhoto, nW, nH, false);
                    }
                } catch (Exception ignored) {

                }

                try {
                    // The radius comes from the blur bar's current position, so a new backdrop
                    // keeps the chosen strength.
                    Bitmap bm = NativeStackBlur.process(blurBitmap, seekBarBlur.getProgress());
                    canvasPhotoView.getBackgroundImageView().setImageBitmap(bm);
                    canvasPhotoView.getBackgroundImageView().invalidate();
                } catch (Exception ignored) {

                }
                bitmapSquarePhoto = BitmapUtil.resizeBitmap(bitmapSquarePhoto, DataSingletonUtil.getInstance().getScreenWidth(this), 2000);
                // On the first backdrop the overlay views may not be laid out yet, so this waits
                // for the canvas's next layout, removes the listener so it fires once, and runs
                // hardCodeData a second later; later picks recompose straight away with
                // onCutPhoto.
                if (isFirstTime) {
                    isFirstTime = false;
                    canvasPhotoView.addOnLayoutChangeListener(
                            new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right,
                                                           int bottom, int oldLeft, int oldTop,
                                                           int oldRight, int oldBottom) {
                                    canvasPhotoView.removeOnLayoutChangeListener(this);
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    hardCodeData();
                                                }
                                            }, 1000);
                                }
                            });
                } else {
                    onCutPhoto();
                }
            } else {
                // Outside the square modes the picked image simply replaces the background view's
                // content.
                Uri selectedImage = data.getData();
                Picasso.with(this).load(selectedImage).into(canvasPhotoView.getBackgroundImageView());
            }
        } else if (requestCode == RESULT_LOAD_PHOTO && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // A decoded gallery photo becomes a PHOTO layer; in frame mode the first one also
            // opens the frame picker.
            Bitmap bitmap = FunctionUtil.getBitmap(this, selectedImage);
            try {
                if (bitmap != null) {
                    canvasPhotoView.addPhotoView(bitmap, SmartPhotoView.StickerViewType.PHOTO);
                }
                if (initMode == MODE_FRAME) {
                    if (isFrameFirst) {
                        isFrameFirst = false;
                        onClickFrame(null);
                    }
                }
            } catch (Exception ignored) {

            }
        } else if (requestCode == RESULT_LOAD_EFFECT) {
            // The effect screen returns a changed flag and a temporary file path; the selected
            // layer's bitmap is replaced only when the flag is true, and the temporary file is
            // deleted either way.
            try {
                boolean changed = data.getBooleanExtra("result", false);
                String path = data.getStringExtra("path");
                if (changed) {
                    Bitmap nBitmap = FunctionUtil.getBitmapFromFile(path);
                    canvasPhotoView.getCurrentStickerView().setImageBitmap(nBitmap);
                }
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ignored) {

            }
        } else if (requestCode == RESULT_LOAD_SQUARE && resultCode == Activity.RESULT_OK && null != data) {
            // Only square-shape mode picks up border settings from the singleton; then the new
            // shape path reloads the mask and border bitmaps before recomposing.
            if (initMode == EditorActivity.MODE_SQUARE_SHAPE) {
                isSquareModeBorder = DataSingletonUtil.getInstance().currentCheckedBorder;
                squareBorderColor = DataSingletonUtil.getInstance().currentColor;
            }
            urlShape = data.getStringExtra("result");
            loadBitmapMarkBorder();
            onCutPhoto();
        } else if (requestCode == RESULT_LOAD_FRAME && resultCode == Activity.RESULT_OK && null != data) {
            String url = data.getStringExtra("result");
            loadFrame(url);
        } else {
            if (blenderHelpDialog != null && blenderHelpDialog.isShowing()) {
                blenderHelpDialog.onActivityResult(requestCode, resultCode, data);
            }
        }

        DataSingletonUtil.getInstance().selectedFile = null;
    }

    /**
     * Decodes the file at its path and adds it to the canvas as a CROPPED layer.
     */
    private void addCanvasCropped(File file) {
        Bitmap croppedPhotoBitmap = FunctionUtil.getFileBitmap(file.getPath());
        canvasPhotoView.addPhotoView(croppedPhotoBitmap, SmartPhotoView.StickerViewType.CROPPED);
    }

    private void addCanvasSticker(String url) {
        // The sticker picker returns an asset path, so the bitmap is read from assets rather than
        // from a file.
        Bitmap croppedPhotoBitmap = FunctionUtil.getBitmapFromAsset(this, url);
        canvasPhotoView.addPhotoView(croppedPhotoBitmap, SmartPhotoView.StickerViewType.STICKER);
    }

    /**
     * Toggles between the square itemSize layout and filling the parent. Each label and icon names
     * the layout the next tap will switch to, so the full layout shows "1 : 1" and the square one
     * shows "Fit".
     */
    public void onClickSizePhoto(View v) {
        if (regionScreen.getLayoutParams().width == regionScreen.getLayoutParams().height
                && regionScreen.getLayoutParams().height == itemSize) {
            // New MATCH_PARENT params replace the square ones outright, which triggers a layout by
            // itself.
            regionScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            tvSize.setText("1 : 1");
            ivSize.setImageResource(R.drawable.ic_square);
        } else {
            regionScreen.getLayoutParams().width = itemSize;
            regionScreen.getLayoutParams().height = itemSize;
            // The params were changed in place, so a layout pass has to be requested explicitly.
            regionScreen.requestLayout();
            tvSize.setText("Fit");
            ivSize.setImageResource(R.drawable.ic_extend);
        }
    }

    /**
     * Hides the save button, shows the spinner, rasterises regionEditor and saves it in the
     * background; the buttons come back in the callback.
     */
    public void onClickSave(View v) {
        findViewById(R.id.toolSave).setVisibility(View.GONE);
        findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
        // Selection tools are hidden before the snapshot so their handles are not drawn into the
        // saved image.
        canvasPhotoView.hideBitmapTools();
        rotateLoading.start();

        new SaveBitmapUtil(FunctionUtil.getViewBitmap(regionEditor), SaveBitmapUtil.SaveType.PHOTO,
                new SaveBitmapUtil.OnDone() {
                    @Override
                    public void onResult(boolean isSuccess, File file) {
                        if (isSuccess) {
                            PhotoDialogUtil photoDialogUtil = new PhotoDialogUtil(EditorActivity.this, file);
                            photoDialogUtil.show();
                            photoDialogUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The interstitial is shown only if it finished loading; once
                                    // closed, a new one is requested so a later save can show it
                                    // too.
                                    if (mInterstitialAdMob.isLoaded()) {
                                        mInterstitialAdMob.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                                            }
                                        });
                                        mInterstitialAdMob.show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(EditorActivity.this, "Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
                        }
                        rotateLoading.stop();

                        // The save button and loading view are restored 500 ms after the result,
                        // on success and failure alike.
                        final Handler handlerFloatImage = new Handler();
                        handlerFloatImage.postDelayed(

                            new Runnable() {
                                public void run() {
                                    findViewById(R.id.toolSave).setVisibility(View.VISIBLE);
                                    findViewById(R.id.viewLoading).setVisibility(View.GONE);
                                }
                            },
                            500);
                    }
                }).execute();
    }

    public void onClickShapeCrop(View v) {
        Intent intent = new Intent(this, ShapeCropActivity.class);
        // The "addMore" extra goes to the crop screen; its result arrives under
        // RESULT_LOAD_SHAPE_ADD and is added as a cropped layer.
        intent.putExtra("addMore", true);
        startActivityForResult(intent, EditorActivity.RESULT_LOAD_SHAPE_ADD);
    }

    public void onClickFrameCrop(View v) {
        Intent intent = new Intent(this, ShapeFrameCropActivity.class);
        intent.putExtra("addMore", true);
        startActivityForResult(intent, EditorActivity.RESULT_LOAD_SHAPE_ADD);
    }

    public void onClickEditEffect(View v) {
        // Writes the selected layer's bitmap to a temporary file and opens PhotoActivity by
        // explicit component with that path; nothing happens when the package check fails, and any
        // exception shows a toast.
        try {
            if (FunctionUtil.isPackageInstalled(this, "cydaRix.photo.editor")) {
                Bitmap bitmap = canvasPhotoView.getCurrentStickerView().getBitmap();
                new SaveTmpUtil(bitmap, new SaveTmpUtil.OnDone() {
                    @Override
                    public void onResult(boolean isSuccess, File file) {
                        if (!isSuccess) {
                            Toast.makeText(EditorActivity.this, "Oop! Please try again...", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("cydaRix.photo.editor", "cydaRix.photo.editor.activities.PhotoActivity"));
                            intent.putExtra("file", file.getAbsolutePath());
                            startActivityForResult(intent, EditorActivity.RESULT_LOAD_EFFECT);
                        }
                    }
                }).execute();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Oop! Please try again...", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickCropped(View v) {
        Intent intent = new Intent(this, ShapeCroppedActivity.class);
        startActivityForResult(intent, RESULT_LOAD_SHAPE_CROPPED);
    }

    public void onClickPhoto(View v) {
        // Opens the system content picker for any image type; the result comes back as a content
        // URI.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_PHOTO);
    }

    public void onClickBlender(View v) {
        // Created once and reused, so onActivityResult can forward unmatched results to the same
        // dialog instance.
        if (blenderHelpDialog == null) {
            blenderHelpDialog = new BlenderHelpDialog(this);
        }
        blenderHelpDialog.show();
    }


    public void onClickFrame(View v) {
        Intent intent = new Intent(this, FramesActivity.class);
        startActivityForResult(intent, RESULT_LOAD_FRAME);
    }

    public void onClickSticker(View v) {
        Intent intent = new Intent(this, StickersActivity.class);
        startActivityForResult(intent, RESULT_LOAD_STICKER);
    }

    public void onClickBackground(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_BACKGROUND);
        // The chosen image becomes the blurred backdrop in the square modes, or the plain
        // background otherwise.
        canvasPhotoView.performClick();
    }

    public void onClickText(View v) {
        // The dialog renders the entered text into a bitmap, which becomes a TEXT layer.
        new TextBitmapViewDialog(this, new TextBitmapViewDialog.OnResult() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                canvasPhotoView.addPhotoView(bitmap, SmartPhotoView.StickerViewType.TEXT);
            }
        }).show();
    }

    /**
     * Shows either the shape mask or its border image; its padding from valueSize sets the shape's
     * size within the square.
     */
    private ImageView ivSquareCenter;
    /**
     * The photo the user drags and scales inside the shape; its MATRIX scale type leaves
     * positioning to the image matrix.
     */
    private FreePhotoView ivSquarePhoto;
    /**
     * Shows the composed bitmap; the two views above it are made transparent whenever a
     * composition is shown.
     */
    private ImageView ivSquareResult;
    private Bitmap bitmapSquarePhoto;
    /**
     * bitmapMark is the filled shape used as a mask, and bitmapBorder is the outline or frame
     * image drawn behind the masked photo.
     */
    private Bitmap bitmapMark;
    private Bitmap bitmapBorder;
    /**
     * Asset path of the chosen border image; the mask path is derived from it in
     * loadBitmapMarkBorder.
     */
    private String urlShape;
    private ArrayList<String> dataBackground;

    private void initSquare() {
        // Adds three full-size views to the canvas and its mViews list in this order: result,
        // photo, centre; onCutPhoto later moves the photo view to index 2 of both.
        canvasPhotoView.setIsBlurType(initMode == MODE_SQUARE_SHAPE || initMode == MODE_SQUARE_FRAME);

        ivSquareResult = new ImageView(this);
        ivSquareResult.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ivSquareResult.setScaleType(ImageView.ScaleType.FIT_CENTER);
        canvasPhotoView.addView(ivSquareResult);
        canvasPhotoView.mViews.add(ivSquareResult);

        ivSquarePhoto = new FreePhotoView(this);
        ivSquarePhoto.setLayoutParams(new ViewGroup.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ivSquarePhoto.setScaleType(ImageView.ScaleType.MATRIX);
        canvasPhotoView.addView(ivSquarePhoto);
        canvasPhotoView.mViews.add(ivSquarePhoto);

        ivSquareCenter = new ImageView(this);
        ivSquareCenter.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ivSquareCenter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Same percentage formula as the size listener, so the first layout matches the size bar's
        // starting value of 90.
        int padding = DataSingletonUtil.getInstance().getScreenWidth(this) * (100 - valueSize) / 100;
        ivSquareCenter.setPadding(padding, padding, padding, padding);
        canvasPhotoView.addView(ivSquareCenter);
        canvasPhotoView.mViews.add(ivSquareCenter);
    }

    /**
     * True until the first square backdrop arrives; decides whether onActivityResult defers to
     * hardCodeData or recomposes immediately.
     */
    private boolean isFirstTime = true;

    /**
     * Picks the default asset (the frame border in square-frame mode, the square shape border
     * otherwise), loads its bitmaps, sets the photo, queues onAutoCenter for the next layout, and
     * composes.
     */
    private void hardCodeData() {
        if (initMode == MODE_SQUARE_FRAME) {
            urlShape = "file:///android_asset/frames_border/" + "3" + ".png";
        } else {
            urlShape = "file:///android_asset/shapes_border/" + "square" + ".png";
        }
        loadBitmapMarkBorder();
        ivSquarePhoto.setImageBitmap(bitmapSquarePhoto);

        ivSquarePhoto.getViewTreeObserver().addOnGlobalLayoutListener(onAutoCenter);
        onCutPhoto();
    }

    /**
     * Makes the raw photo and border visible again, moves the photo to index 2 of the canvas
     * children and mViews, then recomposes and reattaches the touch handler. It needs urlShape and
     * the square bitmaps, so it must run only after hardCodeData or a shape selection.
     */
    private void onCutPhoto() {
        ivSquarePhoto.setAlpha(1f);
        ivSquareCenter.setAlpha(1f);
        ivSquarePhoto.setImageBitmap(bitmapSquarePhoto);
        ivSquareCenter.setImageBitmap(bitmapBorder);

        canvasPhotoView.removeView(ivSquarePhoto);
        canvasPhotoView.mViews.remove(ivSquarePhoto);
        canvasPhotoView.addView(ivSquarePhoto, 2);
        canvasPhotoView.mViews.add(2, ivSquarePhoto);
        onProcessBitmap();
        ivSquarePhoto.setOnCustomTouch(handleTouchPhotoCenter);
    }
    /**
     * Snapshots the views at their on-screen state, so the user's pan and zoom of the photo and
     * the centre view's padding both carry into the result.
     */
    private void onProcessBitmap() {
        Bitmap bitmapResult;
        // Asset paths containing "shape" take the shape branch; the other branch handles frame
        // borders.
        if (urlShape.contains("shape")) {
            Bitmap bitmap1 = FunctionUtil.getViewBitmap(ivSquarePhoto);
            ivSquareCenter.setImageBitmap(bitmapMark);
            Bitmap bitmap2 = FunctionUtil.getViewBitmap(ivSquareCenter);
            // The photo snapshot and the mask snapshot are combined with DST_IN, using mutable
            // copies of both; the mask snapshot is recycled straight afterwards.
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmap1.copy(bitmap1.getConfig(), true), bitmap2.copy(bitmap2.getConfig(), true), PorterDuff.Mode.DST_IN);
            bitmap2.recycle();

            // With a border, the result is widened by 20px through addWhiteBorder, and the tinted
            // mask snapshot is rescaled to the widened size so both line up in the DST_OVER pass.
            if (isSquareModeBorder) {
                ivSquareCenter.setImageBitmap(bitmapMark);
                ivSquareCenter.setColorFilter(squareBorderColor);
                bitmap2 = FunctionUtil.getViewBitmap(ivSquareCenter);

                int bW = 20;
                bitmapResult = FunctionUtil.addWhiteBorder(bitmapResult, bW);
                bitmap2 = Bitmap.createScaledBitmap(bitmap2, bitmapResult.getWidth(), bitmapResult.getHeight(), true);
                bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, bitmap2, PorterDuff.Mode.DST_OVER);
            }
        } else {
            // Frames are masked the same way, then the frame image snapshot is combined with
            // DST_OVER with no tint or extra border.
            ivSquareCenter.setImageBitmap(bitmapMark);
            Bitmap bitmap1 = FunctionUtil.getViewBitmap(ivSquarePhoto);
            Bitmap bitmap2 = FunctionUtil.getViewBitmap(ivSquareCenter);
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmap1.copy(bitmap1.getConfig(), true), bitmap2.copy(bitmap2.getConfig(), true), PorterDuff.Mode.DST_IN);
            bitmap2.recycle();

            ivSquareCenter.setImageBitmap(bitmapBorder);
            bitmap2 = FunctionUtil.getViewBitmap(ivSquareCenter);
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, bitmap2, PorterDuff.Mode.DST_OVER);
        }

        ivSquareResult.setImageBitmap(bitmapResult);
        // Both source views go transparent so only the composition is seen; onDown brings them
        // back while dragging.
        ivSquarePhoto.setAlpha(0f);
        ivSquareCenter.setAlpha(0f);
    }
    /**
     * While the photo is pressed, the raw photo and border outline show for positioning; lifting
     * the finger recomposes, and a double tap opens the backdrop picker again.
     */
    FreePhotoView.OnCustomTouch handleTouchPhotoCenter = new FreePhotoView.OnCustomTouch() {
        @Override
        public void onDoubleTouch(View view) {
            onClickBackground(null);
        }

        @Override
        public void onUp(MotionEvent event) {
            onProcessBitmap();
        }

        @Override
        public void onDown(MotionEvent event) {
            ivSquarePhoto.setAlpha(1f);
            ivSquareCenter.setAlpha(1f);
            ivSquareCenter.setImageBitmap(bitmapBorder);
            canvasPhotoView.performClick();
        }
    };

    /**
     * In the square modes urlShape is always a border asset and the mask path drops "_border",
     * e.g. shapes_border/square.png becomes shapes/square.png. Elsewhere a "shape" path is itself
     * the mask and the border is found by swapping the folder; any other path is treated as the
     * border.
     */
    private void loadBitmapMarkBorder() {
        if (initMode == MODE_SQUARE_SHAPE || initMode == MODE_SQUARE_FRAME) {
            bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape);
            bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape.replace("_border", ""));
        } else {
            if (urlShape.contains("shape")) {
                bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape);
                bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape.replace("/shapes", "/shapes_border"));
            } else {
                bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape);
                bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape.replace("_border", ""));
            }
        }
    }

    // Centers the square photo by feeding it a synthetic down/move/up drag.
    private ViewTreeObserver.OnGlobalLayoutListener onAutoCenter = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself so centering runs once; the removal method was renamed
            // in API 16, hence the version branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ivSquarePhoto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                ivSquarePhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            Drawable drawable = ivSquarePhoto.getDrawable();
            Rect rectDrawable = drawable.getBounds();
            // Offsets are half the gap between the view and the drawable, e.g. a 1080px-wide view
            // and a 720px-wide drawable give 180.
            float leftOffset = ((float) ivSquarePhoto.getMeasuredWidth() - (float) rectDrawable.width()) / 2;
            float topOffset = ((float) ivSquarePhoto.getMeasuredHeight() - (float) rectDrawable.height()) / 2;

            MotionEvent meBegin = MotionEvent.obtain(
                    0,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0, 0, 0
            );
            MotionEvent meUp = MotionEvent.obtain(
                    0,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0, 0, 0
            );
            MotionEvent meEnd = MotionEvent.obtain(
                    0,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE,
                    leftOffset, topOffset, 0
            );
            // The events go to the photo's touch handler directly, in the order down at (0,0),
            // move to the offsets, then up.
            ivSquarePhoto.onTouch(ivSquarePhoto, meBegin);
            ivSquarePhoto.onTouch(ivSquarePhoto, meEnd);
            ivSquarePhoto.onTouch(ivSquarePhoto, meUp);
        }
    };

    /**
     * A thumbnail tap loads that URL into the canvas background view.
     */
    private DataInterface onChooseBackground = new DataInterface() {
        @Override
        public void onResult(String url) {
            Picasso.with(EditorActivity.this).load(url).into(canvasPhotoView.getBackgroundImageView());
        }
    };
    /**
     * Unblurred, possibly upscaled backdrop source; every blur change reprocesses this copy so
     * strengths do not stack.
     */
    private Bitmap blurBitmap;
    private DiscreteSeekBar.OnProgressChangeListener onChangeBlurAndSize = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            try {
                if (!isSize) {
                    Bitmap bm = NativeStackBlur.process(blurBitmap, value);
                    canvasPhotoView.getBackgroundImageView().setImageBitmap(bm);
                    canvasPhotoView.getBackgroundImageView().invalidate();
                } else {
                    valueSize = value;
                    int padding = DataSingletonUtil.getInstance().getScreenWidth(EditorActivity.this) * (100 - value) / 100;
                    ivSquareCenter.setPadding(padding, padding, padding, padding);
                    ivSquareCenter.invalidate();
                    onCutPhoto();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }
    };

    /**
     * Sets the height of regionSizeFit from a height/width ratio, waiting for regionNoneEditor to
     * be laid out first.
     */
    private class AutoFitSize {
        private View regionSizeFit;
        private View regionNoneEditor;

        public AutoFitSize(View regionNoneEditor, View regionSizeFit) {
            this.regionNoneEditor = regionNoneEditor;
            this.regionSizeFit = regionSizeFit;
        }

        public void generate(final float ratio) {
            // A height under one pixel means the container has not been measured yet, so the fit
            // runs on its first layout change instead.
            if(regionNoneEditor.getHeight() < 1) {
                regionNoneEditor.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right,
                                                   int bottom, int oldLeft, int oldTop,
                                                   int oldRight, int oldBottom) {
                            regionNoneEditor.removeOnLayoutChangeListener(this);
                            autoFit(ratio);
                        }
                    });
            } else {
                autoFit(ratio);
            }
        }

        private void autoFit(float ratio) {
            tvSize.setText("Custom");
            // Height is screenWidth*ratio unless that exceeds the container's height (and the
            // container is not itemSize tall), in which case it is capped; e.g. width 1080 and
            // ratio 1.5 give 1620, capped to 1500 in a 1500px container, while ratio 0.75 gives
            // 810.
            if (screenWidth * ratio > regionNoneEditor.getHeight()
                    && regionNoneEditor.getHeight() != itemSize) {
                regionSizeFit.getLayoutParams().height = regionNoneEditor.getHeight();
            } else {
                regionSizeFit.getLayoutParams().height = (int) (screenWidth * ratio);
            }
        }
    }

    /**
     * Picasso keeps only a weak reference to a Target, so holding it in a field keeps it alive
     * until the frame loads. A 1200x1600 frame gives ratio 1.333, which sizes regionScreen before
     * the frame is added; failures and placeholders are ignored.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            float ratio = (float) bitmap.getHeight() / bitmap.getWidth();

            new AutoFitSize(regionNoneEditor, regionScreen).generate(ratio);

            canvasPhotoView.addFrameView(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private void loadFrame(String url) {
        // The placeholder drawable is passed to onPrepareLoad, which leaves it unused.
        Picasso.with(this).load(url).placeholder(R.drawable.pic_loading).into(target);
    }

    public void onChangeBlurAndSize(View v) {
        // Switches which bar is visible, saving the outgoing bar's value and restoring the
        // incoming one's, and highlights the active label.
        isSize = !isSize;
        TextView tvTypeBlur = findViewById(R.id.tvTypeBlur);
        TextView tvTypeSize = findViewById(R.id.tvTypeSize);

        if (isSize) {
            seekBarSize.setVisibility(View.VISIBLE);
            seekBarBlur.setVisibility(View.GONE);
            valueBlur = seekBarBlur.getProgress();
            seekBarSize.setProgress(valueSize);
            tvTypeSize.setTextColor(0xFF00FF1E);
            tvTypeBlur.setTextColor(Color.WHITE);
        } else {
            seekBarSize.setVisibility(View.GONE);
            seekBarBlur.setVisibility(View.VISIBLE);
            valueSize = seekBarSize.getProgress();
            seekBarBlur.setProgress(valueBlur);
            tvTypeSize.setTextColor(Color.WHITE);
            tvTypeBlur.setTextColor(0xFF00FF1E);
        }
    }

    public void onClickStyle(View v) {
        // Opens the selector for frame borders in square-frame mode, or for shape borders
        // otherwise with the current border setting and colour so it starts from them; the result
        // arrives as RESULT_LOAD_SQUARE.
        Intent intent = new Intent(this, ShapeSelectorActivity.class);
        if (initMode == MODE_SQUARE_FRAME) {
            intent.putExtra("type", "frames_border");
        } else {
            intent.putExtra("type", "shapes_border");
            intent.putExtra(ShapeSelectorActivity.SQUARE_WITH_BORDER, isSquareModeBorder);
            intent.putExtra(ShapeSelectorActivity.SQUARE_BORDER_COLOR, squareBorderColor);
            intent.putExtra(ShapeSelectorActivity.SHOW_TOOL_BORDER_SETTING, true);
        }
        startActivityForResult(intent, RESULT_LOAD_SQUARE);
    }

    private void showToolPhotoFrame(boolean b) {
        // The frame toolbar and the background strip are shown one at a time, never both.
        if (b) {
            findViewById(R.id.rlFrameTool).setVisibility(View.VISIBLE);
            recyclerBackground.setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlFrameTool).setVisibility(View.GONE);
            recyclerBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These handlers only pass the clicked view on to ToolsView.
     */
    public void onHandleEvent(View v) {
        toolsView.onHandleEvent(v);
    }

    public void onHideSubTool(View v) {
        toolsView.onHideSubTool(v);
    }

    public void onChangeScaleXY(View v) {
        toolsView.onChangeScaleXY(v);
    }
}

package cydaRix.photo.editor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.activities.EditorActivity;
import cydaRix.photo.editor.utils.BitmapUtil;
import cydaRix.photo.editor.utils.FunctionUtil;

/**
 * The photo mixer: tells how to mix two photos and has the gallery pick the background photo and
 * the photo to blend. EditorActivity hands the picks back through onActivityResult while this
 * shows; the blended photo lies half-transparent over the background, in EditorActivity.ivBlender.
 * Once both are chosen the dialog closes.
 */
public class BlenderHelpDialog extends Dialog {
    private static final int RESULT_LOAD_BLEND_BACKGROUND = 20001;
    private static final int RESULT_LOAD_BLEND_PHOTO = 20002;
    private final EditorActivity activity;
    private boolean hasBackground, hasPhoto;

    public BlenderHelpDialog(EditorActivity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_blender_help);
        findViewById(R.id.tvChoiceBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhoto(RESULT_LOAD_BLEND_BACKGROUND);
            }
        });
        findViewById(R.id.tvChoicePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhoto(RESULT_LOAD_BLEND_PHOTO);
            }
        });
    }

    private void choicePhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = FunctionUtil.getBitmap(activity, data.getData());
        if (requestCode == RESULT_LOAD_BLEND_BACKGROUND) {
            activity.canvasPhotoView.getBackgroundImageView().setImageBitmap(bitmap);
            hasBackground = true;
        } else if (requestCode == RESULT_LOAD_BLEND_PHOTO) {
            activity.ivBlender.setImageBitmap(BitmapUtil.resizeBitmap(bitmap, activity.screenWidth, activity.screenWidth));
            activity.ivBlender.setAlpha(0.5f);
            activity.ivBlender.setVisibility(View.VISIBLE);
            // Over the canvas, which EditorActivity adds after it.
            activity.ivBlender.bringToFront();
            hasPhoto = true;
        }
        if (hasBackground && hasPhoto) {
            dismiss();
        }
    }
}

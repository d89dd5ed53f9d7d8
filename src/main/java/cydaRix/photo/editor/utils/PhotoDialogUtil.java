/*
 * A dialog without a title that decodes the saved file at full size, shows it with its path, and
 * closes on OK.
 */
package cydaRix.photo.editor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import cydaRix.photo.editor.R;

/**
 * Shows a saved photo and where it was saved.
 */
public class PhotoDialogUtil extends Dialog {

    public PhotoDialogUtil(Activity activity, File file) {
        super(activity);
        // This must come before setContentView; Android throws an AndroidRuntimeException when a
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);
        ((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(FunctionUtil.getFileBitmap(file.getPath()));
        ((TextView) findViewById(R.id.tvPath)).setText("Saved at: " + file.getPath());
        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

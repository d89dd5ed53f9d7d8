/*
 * Runs one photo through the Adobe image editor, then either hands the result back to the caller
 * or shows and registers the saved copy. onCreate picks the source from the launching intent. A
 * "file" URI goes straight to the editor. Otherwise the "photo" or "camera" flag opens the gallery
 * picker or a camera capture, and their replies lead to executePhoto. The editor's reply comes
 * back under RESULT_IMAGE, and the sameUri flag set in onCreate decides which branch handles it.
 * Leaving goes through onBackPressed, which shows the interstitial loaded in onCreate when it is
 * ready.
 */
package cydaRix.photo.editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.SaveUtil;

public class PhotoActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult; the three must differ so onActivityResult can tell
     * the picker, camera and editor replies apart.
     */
    public static int RESULT_LOAD_IMAGE = 10001;
    public static int RESULT_LOAD_CAMERA = 10002;
    /**
     * Output file of the editor, assigned only by executePhoto; sharePhoto and the non-sameUri
     * result branch read it, so they rely on executePhoto having run.
     */
    File file;
    private Uri imageUri;
    private Uri editedImageUri;
    private ImageView ivResult;
    public static int RESULT_IMAGE = 10000;
    /**
     * True only when the activity was opened with a "file" extra; then the edited result is
     * returned to the caller instead of being shown here.
     */
    private boolean sameUri;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DataSingletonUtil.testDevice)
                .build();
        mAdView.loadAd(adRequest);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());

        ivResult = findViewById(R.id.ivResult);
        String file = getIntent().getStringExtra("file");
        // A string of one character or less counts as absent, so the photo and camera flags are
        // checked next.
        if (file != null && file.length() > 1) {
            imageUri = Uri.parse(file);
            sameUri = true;
            executePhotoSameUri();
        } else if (getIntent().getBooleanExtra("photo", false))
            choicePhoto();
        else if (getIntent().getBooleanExtra("camera", false))
            choiceCamera();
    }

    private void choicePhoto() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private void choiceCamera() {
        // The capture always goes to the same fixed name in the temporary folder, so each capture
        // replaces the previous one. imageUri keeps the content URI so the RESULT_LOAD_CAMERA
        // branch can hand it to the editor without reading it from the reply.
        File file = new File(SaveUtil.getPhotoFramesPathTmp(), getPackageName() + ".png");
        // getUriForFile needs a FileProvider declared under this authority whose paths cover the
        // file; otherwise it throws IllegalArgumentException.
        imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The grant flags let the camera app write into the content URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, ""), RESULT_LOAD_CAMERA);
    }

    public void sharePhoto(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // file is the last output path chosen by executePhoto.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        startActivity(Intent.createChooser(share, "Share photo"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            // The picked image URI replaces imageUri and becomes the editor's input.
            imageUri = data.getData();
            executePhoto();
        } else if (requestCode == RESULT_LOAD_CAMERA && resultCode == Activity.RESULT_OK) {
            // imageUri was already set to the capture target in choiceCamera.
            executePhoto();
        } else if (requestCode == RESULT_IMAGE) {
            // Gives the caller the editor's result code, "result" (whether the editor changed the
            // bitmap) and "path" of the output URI, or of the photo when the editor gave none. It
            // then leaves through onBackPressed, which may show an interstitial first.
            if (sameUri) {
                boolean changed = false;
                try {
                    Bundle extra = data.getExtras();
                    if (null != extra)
                        changed = extra.getBoolean("bitmap-changed");
                } catch (Exception e) {
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", changed);

                editedImageUri = null != data ? data.getParcelableExtra("extra-output-uri") : null;
                resultIntent.putExtra("path", (null != editedImageUri ? editedImageUri : imageUri).getPath());
                setResult(resultCode, resultIntent);

                onBackPressed();
            } else {
                // No file at the output path means the editor saved nothing, so there is nothing
                // to show.
                if (!file.exists()) {
                    onBackPressed();
                    return;
                }

                editedImageUri = data.getParcelableExtra("extra-output-uri");
                ivResult.setImageURI(editedImageUri);

                // The toast shows a path under the Pictures directory name rather than
                // file.getPath().
                String path = Environment.DIRECTORY_PICTURES + "/" + SaveUtil.PHOTO_PATH + "/" + file.getName();
                Toast.makeText(this, "Saved at: " + path, Toast.LENGTH_LONG).show();

                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            }


        }

        // A cancelled or failed picker or camera leaves the screen, since there is no image to
        // edit.
        if ((requestCode == RESULT_LOAD_IMAGE || requestCode == RESULT_LOAD_CAMERA) && resultCode != Activity.RESULT_OK)
            onBackPressed();
    }

    private void executePhotoSameUri() {
        // Unlike executePhoto, no output file or tool list is given, so the editor chooses where
        // the edit lands and reports it as extra-output-uri.
        Intent imageEditorIntent = new AdobeImageIntent.Builder(PhotoActivity.this)
                .setData(imageUri)
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .build();
        startActivityForResult(imageEditorIntent, RESULT_IMAGE);
    }

    private void executePhoto() {
        // The name is the current time to the second, fourteen digits from this pattern, so edits
        // started in different seconds get different files.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = simpleDateFormat.format(new Date()) + ".png";

        file = SaveUtil.getPhotoFramesPath();
        file = new File(file, fileName);
        // Restricts the editor to these tools.
        ToolsFactory.Tools[] mTools = {
                ToolsFactory.Tools.ENHANCE,
                ToolsFactory.Tools.EFFECTS,
                ToolsFactory.Tools.CROP,
                ToolsFactory.Tools.ADJUST,
                ToolsFactory.Tools.SHARPNESS,
                ToolsFactory.Tools.FOCUS,
                ToolsFactory.Tools.VIGNETTE,
                ToolsFactory.Tools.ORIENTATION,
                ToolsFactory.Tools.PERSPECTIVE,
                ToolsFactory.Tools.SPLASH,
                ToolsFactory.Tools.DRAW,
                ToolsFactory.Tools.TEXT,
                ToolsFactory.Tools.MEME,
                ToolsFactory.Tools.BLEMISH,
                ToolsFactory.Tools.BLUR,
                ToolsFactory.Tools.REDEYE,
                ToolsFactory.Tools.WHITEN
        };
        Intent imageEditorIntent = new AdobeImageIntent.Builder(PhotoActivity.this)
                .setData(imageUri)
                .withOutput(file)
                .withToolList(mTools)
                .build();
        startActivityForResult(imageEditorIntent, RESULT_IMAGE);
    }

    @Override
    public void onBackPressed() {

        // The ad is shown only when already loaded, and its close handler finishes the activity in
        // place of the default back action. If it isn't loaded, back behaves as usual.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });

            mInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Home screen that sends the user into the photo, camera, editor, mixer, frame and square-mode
 * screens, and hosts one native ad and one interstitial ad. Each navigation handler first checks
 * the shared interstitial: if it is loaded it is shown, and the screen is opened only after the ad
 * closes; otherwise the screen opens at once. The native ad loader fills rlAdMobNativeAdv through
 * displayAppInstallAd or displayContentAd and stamps timeMSec. onResume uses that stamp to request
 * a new native ad once a minute has passed. onCreate must run before any handler, since it creates
 * both ad objects.
 */
package cydaRix.photo.editor.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.utils.DataSingletonUtil;

public class MainActivity extends AppCompatActivity {

    /**
     * Wall-clock milliseconds at which a native ad was last placed on screen; 0 means none has
     * been shown yet, which onResume treats as "do not refresh".
     */
    private long timeMSec = 0;
    /**
     * One interstitial shared by every navigation handler; each handler replaces its listener
     * before showing it.
     */
    private InterstitialAd mInterstitialAdMob;
    /**
     * Container that the display methods empty and refill, so it holds at most one native ad view
     * at a time.
     */
    private RelativeLayout rlAdMobNativeAdv;
    /**
     * Kept as a field so onResume can reuse the same loader, with the same callbacks, for refresh
     * requests.
     */
    private AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout variant is picked from the app variant name
        if ("e17ChineseNewYearFrames".contains("e05SelfieCameraEffects")) {
            setContentView(R.layout.activity_main_type_2);
        } else if ("e17ChineseNewYearFrames".contains("Frames")) {
            setContentView(R.layout.activity_main_photo_frames);
        } else if ("e17ChineseNewYearFrames".contains("Square")) {
            setContentView(R.layout.activity_main_square);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Loaded here so that an ad may already be ready when the user taps a button for the first
        // time.
        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.admob_interstitial));
        // Requests tagged with DataSingletonUtil.testDevice receive test ads on that device.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());

        rlAdMobNativeAdv = findViewById(R.id.rlAdMobNativeAdv);
        // Video native ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        // The loader accepts either format; whichever one arrives is rendered into the same
        // container, replacing any earlier ad, and the time is recorded for the refresh check in
        // onResume.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_adv)).forAppInstallAd(appInstallAd -> {
            displayAppInstallAd(rlAdMobNativeAdv, appInstallAd);
            timeMSec = System.currentTimeMillis();
        }).forContentAd(contentAd -> {
            displayContentAd(rlAdMobNativeAdv, contentAd);
            timeMSec = System.currentTimeMillis();
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).withNativeAdOptions(adOptions).build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());

        // Runs on every creation, including recreation after rotation, so the prompt can appear
        // again while the camera permission is still denied.
        checkRunTimePermission();
    }

    private void checkRunTimePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Only the camera grant is checked, but the storage permissions are requested together
        // with it under request code 100 whenever the camera is missing.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Shared pattern for the navigation handlers: if the interstitial is ready, it is shown and
     * the navigation waits for onAdClosed; if not, the user is sent straight on, without waiting
     * for an ad.
     */
    public void onActionPhoto(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            // setAdListener replaces the previous listener, so only the most recently tapped
            // action runs when the ad closes.
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // An interstitial can be shown only once per load, so the next one is
                    // requested before leaving; if that load has not finished by the next tap,
                    // isLoaded is false and navigation is immediate.
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    beautyPhoto();
                }
            });
            mInterstitialAdMob.show();
        } else {
            beautyPhoto();
        }
    }

    private void beautyPhoto() {
        Intent intent = new Intent(MainActivity.this, PhotoActivity.class);
        // PhotoActivity receives either "photo" or "camera" as true (see selfieCamera), and only
        // one of the two is set per launch.
        intent.putExtra("photo", true);
        startActivity(intent);
    }

    /**
     * Same interstitial gating as onActionPhoto, ending in PhotoActivity with the "camera" flag.
     */
    public void onActionCamera(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    selfieCamera();
                }
            });
            mInterstitialAdMob.show();
        } else {
            selfieCamera();
        }
    }

    private void selfieCamera() {
        Intent intent = new Intent(MainActivity.this, PhotoActivity.class);
        intent.putExtra("camera", true);
        startActivity(intent);
    }

    /**
     * Same gating, opening EditorActivity without an EDITOR_MODE extra.
     */
    public void onFeatureEditor(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    actionEditorPhoto();
                }
            });
            mInterstitialAdMob.show();
        } else {
            actionEditorPhoto();
        }
    }


    private void actionEditorPhoto() {
        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
        startActivity(intent);
    }

    //********************* PHOTO MIXER *******************************
    public void onPhotoMixer(View v) {
        // Same gating, ending in the blender mode of EditorActivity.
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    actionPhotoMixer();
                }
            });
            mInterstitialAdMob.show();
        } else {
            actionPhotoMixer();
        }
    }

    private void actionPhotoMixer() {
        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
        // EDITOR_MODE values sent from this screen are MODE_FRAME to MODE_BLENDER. actionSquare
        // and doActionSquareShape both pass MODE_SQUARE_SHAPE, and functionSquare and
        // doActionSquareFrames both pass MODE_SQUARE_FRAME, so each pair opens the same mode.
        intent.putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_BLENDER);
        startActivity(intent);
    }

    /**
     * Same gating, ending in the square-shape mode.
     */
    public void onActionSquare(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    actionSquare();
                }
            });
            mInterstitialAdMob.show();
        } else {
            actionSquare();
        }
    }

    private void actionSquare() {
        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
        intent.putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_SQUARE_SHAPE);
        startActivity(intent);
    }

    /**
     * Same gating, ending in the square-frame mode through functionSquare.
     */
    public void onActionSquareFrame(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    functionSquare();
                }
            });
            mInterstitialAdMob.show();
        } else {
            functionSquare();
        }
    }

    private void functionSquare() {
        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
        intent.putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_SQUARE_FRAME);
        startActivity(intent);

    }

    /**
     * Tries the Play Store app through the market: scheme first.
     */
    public void onRate(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles market: links; the web store page for the same
            // package id is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));

            startActivity(intent);
        }
    }

    /**
     * Shows a confirmation dialog before leaving the app for the publisher's store listing.
     */
    public void onMoreApp(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("More app on Google Play");
        builder.setMessage("This action will take you directly to the wonderful " + getResources().getString(R.string.pub_name) + " app store");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market search uses pub_name, but the web fallback uses a separate
                    // pub_name_link resource, so the two strings can differ.
                    intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.pub_name)));

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.pub_name_link)));

                    startActivity(intent);
                }
            }
        });
        // The listener is empty; the dialog dismisses itself on button press.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    public void onActionPhotoFrames(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    doActionPhotoFrames();
                }
            });
            mInterstitialAdMob.show();
        } else {
            doActionPhotoFrames();
        }
    }

    private void doActionPhotoFrames() {
        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
        intent.putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_FRAME);
        startActivity(intent);
    }

    public void onActionSquareFrames(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    doActionSquareFrames();
                }
            });
            mInterstitialAdMob.show();
        } else {
            doActionSquareFrames();
        }
    }

    private void doActionSquareFrames() {
        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
        intent.putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_SQUARE_FRAME);
        startActivity(intent);
    }

    public void onActionSquareShape(View v) {
        if (mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdMob.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
                    doActionSquareShape();
                }
            });
            mInterstitialAdMob.show();
        } else {
            doActionSquareShape();
        }
    }

    private void doActionSquareShape() {
        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
        intent.putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_SQUARE_SHAPE);
        startActivity(intent);
    }

    /**
     * Builds an app-install ad view and puts it in adLayout. Each asset is bound inside its own
     * try, so a missing asset (for example, a null icon causing a NullPointerException) leaves
     * only that view unfilled while the rest of the ad still renders.
     */
    private void displayAppInstallAd(ViewGroup adLayout, NativeAppInstallAd nativeAppInstallAd) {
        // Cleared before inflating, so the previous ad is removed even if building the new one
        // fails, leaving the container empty in that case.
        adLayout.removeAllViews();
        try {
            // Inflated with no parent; it gets its layout params when it is added to adLayout at
            // the end.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_native_app_install_ad_view, null);
            try {
                ImageView ivLogo = adView.findViewById(R.id.ivLogo);
                ivLogo.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                // Registering each asset view with the ad view lets the SDK attach clicks and
                // tracking to it, which takes effect when setNativeAd is called later.
                adView.setIconView(ivLogo);
            } catch (Exception ignored) {
            }
            try {
                TextView tvHeadline = adView.findViewById(R.id.tvHeadline);
                tvHeadline.setText(nativeAppInstallAd.getHeadline());
                adView.setHeadlineView(tvHeadline);
            } catch (Exception ignored) {
            }
            try {
                TextView tvAdvertiser = adView.findViewById(R.id.tvAdvertiser);
                tvAdvertiser.setText(nativeAppInstallAd.getStore());
                adView.setStoreView(tvAdvertiser);
            } catch (Exception ignored) {
            }
            try {
                TextView tvActionCall = adView.findViewById(R.id.tvActionCall);
                tvActionCall.setText(nativeAppInstallAd.getCallToAction());
                adView.setCallToActionView(tvActionCall);
                // The font is loaded from assets on every ad render; if the asset is missing, the
                // exception skips only the typeface change, since the text and call-to-action view
                // were set first.
                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DobkinPlain.ttf");
                tvActionCall.setTypeface(type);
            } catch (Exception ignored) {
            }
            try {
                TextView tvBody = adView.findViewById(R.id.tvBody);
                tvBody.setText(nativeAppInstallAd.getBody());
                adView.setBodyView(tvBody);
            } catch (Exception ignored) {
            }
            try {
                MediaView mediaView = adView.findViewById(R.id.media);
                ImageView mainImageView = adView.findViewById(R.id.ivCoverPhoto);
                // Apps can check the VideoController's hasVideoContent property to determine if
                // the NativeAppInstallAd has a video asset.
                if (nativeAppInstallAd.getVideoController().hasVideoContent()) {
                    // With video, the cover image is hidden and the MediaView plays the video.
                    mainImageView.setVisibility(View.GONE);
                    adView.setMediaView(mediaView);
                } else {
                    // Without video, the first image is shown; an empty image list throws inside
                    // this try, so the ad is still attached, just without a main image.
                    mediaView.setVisibility(View.GONE);
                    adView.setImageView(mainImageView);
                    mainImageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
                    adView.setImageView(mainImageView);
                }
            } catch (Exception ignored) {
            }
            // Called after all asset views are registered, because setNativeAd binds the ad to the
            // views set so far.
            adView.setNativeAd(nativeAppInstallAd);
            adLayout.addView(adView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Content-ad counterpart of displayAppInstallAd, using the same per-asset try blocks, except
     * for the media section.
     */
    private void displayContentAd(ViewGroup adLayout, NativeContentAd nativeContentAd) {
        adLayout.removeAllViews();
        try {
            NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_native_content_ad_view, null);
            try {
                ImageView ivLogo = adView.findViewById(R.id.ivLogo);
                if (nativeContentAd.getLogo() != null) {
                    ivLogo.setImageDrawable(nativeContentAd.getLogo().getDrawable());
                    adView.setLogoView(ivLogo);
                } else {
                    if (nativeContentAd.getImages().size() > 1) {
                        ivLogo.setImageDrawable(nativeContentAd.getImages().get(1).getDrawable());
                    } else {
                        ivLogo.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                TextView tvHeadline = adView.findViewById(R.id.tvHeadline);
                tvHeadline.setText(nativeContentAd.getHeadline());
                adView.setHeadlineView(tvHeadline);
            } catch (Exception ignored) {
            }
            try {
                TextView tvAdvertiser = adView.findViewById(R.id.tvAdvertiser);
                tvAdvertiser.setText(nativeContentAd.getAdvertiser());
                adView.setAdvertiserView(tvAdvertiser);
            } catch (Exception ignored) {
            }
            try {
                TextView tvActionCall = adView.findViewById(R.id.tvActionCall);
                tvActionCall.setText(nativeContentAd.getCallToAction());
                adView.setCallToActionView(tvActionCall);
                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DobkinPlain.ttf");
                tvActionCall.setTypeface(type);
            } catch (Exception ignored) {
            }
            try {
                TextView tvBody = adView.findViewById(R.id.tvBody);
                tvBody.setText(nativeContentAd.getBody());
                adView.setBodyView(tvBody);
            } catch (Exception ignored) {
            }
            // This block has no try of its own; an exception here, such as an empty image list,
            // jumps to the outer catch, so the ad is never added and the already cleared container
            // stays empty.
            MediaView mediaView = adView.findViewById(R.id.media);
            ImageView mainImageView = adView.findViewById(R.id.ivCoverPhoto);
            // Apps can check the VideoController's hasVideoContent property to determine if
            // the NativeContentAd has a video asset.
            if (nativeContentAd.getVideoController().hasVideoContent()) {
                mainImageView.setVisibility(View.GONE);
                adView.setMediaView(mediaView);
            } else {
                mediaView.setVisibility(View.GONE);
                adView.setImageView(mainImageView);
                mainImageView.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                adView.setImageView(mainImageView);
            }
            adView.setNativeAd(nativeContentAd);
            adLayout.addView(adView);
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" rather than failing inside
            // the catch.
            Log.e("err", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh check: 90,000 ms after the last ad gives 1.5 minutes and triggers a new request,
        // while 30,000 ms gives 0.5 and does not.
        long currentTimeMSec = System.currentTimeMillis();
        float durationMin = (currentTimeMSec - timeMSec) / (1000.0f * 60);
        // The timeMSec != 0 test skips the refresh until a native ad has actually been shown, so a
        // first load still in flight from onCreate is not duplicated.
        if (durationMin >= 1 && timeMSec != 0) {
            adLoader.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
        }
    }
}

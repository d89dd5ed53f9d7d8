/*
 * Shows the images of one assets folder as a vertical staggered grid with
 * ShapeSelectorActivity.COL_COUNT columns and loads a banner ad. Each cell is a ShapeAdapter cell,
 * so a tap ends this screen with the cell's url. Subclasses override only getFolder to show
 * another folder.
 */
package cydaRix.photo.editor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.adapters.ShapeAdapter;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.DataUtil;

/**
 * Three-column grid of the photo frames in assets; a tap returns the frame's url as "result".
 */
public class FramesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        RecyclerView recyclerShape = findViewById(R.id.recyclerShape);
        // loadAsset swallows any error, so a missing or unreadable folder gives an empty grid
        // rather than a crash.
        recyclerShape.setAdapter(new ShapeAdapter(this, DataUtil.loadAsset(this, getFolder())));
        // The column count must match the one ShapeAdapter divides the screen width by, so that
        // each cell fills exactly one column.
        recyclerShape.setLayoutManager(new StaggeredGridLayoutManager(ShapeSelectorActivity.COL_COUNT,
                StaggeredGridLayoutManager.VERTICAL));

        AdView mAdView = findViewById(R.id.adView);
        // DataSingletonUtil.testDevice marks the device the ad request treats as a test device.
        mAdView.loadAd(new AdRequest.Builder().addTestDevice(DataSingletonUtil.testDevice).build());
    }

    /**
     * The assets folder that the grid shows.
     */
    protected String getFolder() {
        return "photo_frames";
    }
}

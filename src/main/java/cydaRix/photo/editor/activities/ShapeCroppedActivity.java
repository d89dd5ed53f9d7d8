/*
 * Shows the strings returned by DataUtil.loadCroppedPhoto in a three-column vertical staggered
 * grid through CroppedAdapter, reveals a tip view when that list is empty, and keeps a banner ad
 * hidden until an ad has actually loaded.
 */
package cydaRix.photo.editor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.adapters.CroppedAdapter;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.DataUtil;

public class ShapeCroppedActivity extends AppCompatActivity {

    /**
     * Column count passed to the StaggeredGridLayoutManager below.
     */
    public static final int COL_COUNT = 3;
    private RecyclerView recyclerShape;
    private ArrayList<String> dataCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_cropped);
        recyclerShape = findViewById(R.id.recyclerShape);


        dataCropped = DataUtil.loadCroppedPhoto();
        // The list must not be null, or size() throws here; an empty list is the only case that
        // makes the tip visible.
        if (dataCropped.size() <= 0) {
            findViewById(R.id.tvTip).setVisibility(View.VISIBLE);
        }
        CroppedAdapter mDataAdapter = new CroppedAdapter(this, dataCropped);
        recyclerShape.setAdapter(mDataAdapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(COL_COUNT, StaggeredGridLayoutManager.VERTICAL);
        recyclerShape.setLayoutManager(manager);


        final AdView mAdView = findViewById(R.id.adView);
        // The banner starts hidden and is shown only from onAdLoaded, so a failed load leaves no
        // blank ad space.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // The request carries the test device id held by DataSingletonUtil.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DataSingletonUtil
                .testDevice).build();
        mAdView.loadAd(adRequest);
    }
}

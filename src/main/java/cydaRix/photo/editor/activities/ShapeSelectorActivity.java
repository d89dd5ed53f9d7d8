/*
 * Lets the user browse a three-column staggered grid of entries from DataUtil, rendered by
 * ShapeAdapter. A non-empty "type" extra selects DataUtil.loadAsset, and a missing or empty one
 * falls back to DataUtil.loadShape. When SHOW_TOOL_BORDER_SETTING is true, a border panel appears,
 * holding a checkbox and a color picker initialised from the other two extras. Neither control
 * returns its value as an activity result; each writes its choice into the DataSingletonUtil
 * singleton. A banner ad stays hidden until it loads.
 */
package cydaRix.photo.editor.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.adapters.ShapeAdapter;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.utils.DataUtil;

public class ShapeSelectorActivity extends AppCompatActivity {

    public static final int COL_COUNT = 3;
    /**
     * Intent extra keys read in onCreate: whether to show the border panel, whether the border
     * starts checked, and its starting color.
     */
    public static final String SHOW_TOOL_BORDER_SETTING = "SHOW_TOOL_BORDER_SETTING";
    public static final String SQUARE_WITH_BORDER = "SQUARE_WITH_BORDER";
    public static final String SQUARE_BORDER_COLOR = "SQUARE_BORDER_COLOR";

    private RecyclerView recyclerShape;
    private ArrayList<String> dataFrames;
    private View rlSubToolControl;
    private CheckBox checkBoxBorder;

    /**
     * Starting color of the picker dialog. It is 0 unless the border panel is shown; then it comes
     * from SQUARE_BORDER_COLOR and defaults to white.
     */
    private int currentColor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_selector);
        rlSubToolControl = findViewById(R.id.rlSubToolControl);
        recyclerShape = findViewById(R.id.recyclerShape);
        checkBoxBorder = findViewById(R.id.checkBoxBorder);
        rlSubToolControl.setVisibility(View.GONE);

        String type = getIntent().getStringExtra("type");

        if (getIntent().getBooleanExtra(SHOW_TOOL_BORDER_SETTING, false)) {
            rlSubToolControl.setVisibility(View.VISIBLE);
            // The initial state is set before the listener below is attached, so only user toggles
            // reach DataSingletonUtil.currentCheckedBorder.
            checkBoxBorder.setChecked(getIntent().getBooleanExtra(SQUARE_WITH_BORDER, false));
            currentColor = getIntent().getIntExtra(SQUARE_BORDER_COLOR, Color.WHITE);
        }


        checkBoxBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DataSingletonUtil.getInstance().currentCheckedBorder = isChecked;
            }
        });

        // ShapeFrameCropActivity passes "frames_border" here, which leads to loadAsset.
        if (type != null && type.length() > 0) {
            dataFrames = DataUtil.loadAsset(this, type);
        } else {
            dataFrames = DataUtil.loadShape(this);
        }
        ShapeAdapter mDataAdapter = new ShapeAdapter(this, dataFrames);
        recyclerShape.setAdapter(mDataAdapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(COL_COUNT,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerShape.setLayoutManager(manager);


        final AdView mAdView = findViewById(R.id.adView);
        // Hidden until onAdLoaded, so a failed ad load leaves no empty banner.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DataSingletonUtil
                .testDevice).build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Opens a lightness-only color wheel that starts at currentColor. The empty live-selection and
     * cancel handlers mean only "ok" changes anything.
     */
    public void choiceColor(View v) {
        ColorPickerDialogBuilder
                .with(this)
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
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[]
                            allColors) {
                        // The field is updated too, so reopening the dialog in this activity
                        // starts at the last confirmed color.
                        currentColor = selectedColor;
                        DataSingletonUtil.getInstance().currentColor = currentColor;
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
}

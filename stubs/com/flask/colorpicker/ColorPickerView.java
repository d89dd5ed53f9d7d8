package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the colorpicker library's view, which no registry serves: a swatch of the chosen
 * colour over three sliders, red, green and blue, set from the initial colour. Every move sets the
 * swatch and tells the OnColorSelectedListener.
 */
public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final View swatch;
    private final SeekBar[] sliders = new SeekBar[3];
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int initialColor) {
        super(context);
        setOrientation(VERTICAL);
        swatch = new View(context);
        addView(swatch, LayoutParams.MATCH_PARENT, 120);
        int[] values = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < 3; i++) {
            sliders[i] = new SeekBar(context);
            sliders[i].setMax(255);
            sliders[i].setProgress(values[i]);
            sliders[i].setOnSeekBarChangeListener(this);
            addView(sliders[i]);
        }
        swatch.setBackgroundColor(getSelectedColor());
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return Color.rgb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swatch.setBackgroundColor(getSelectedColor());
        if (listener != null) {
            listener.onColorSelected(getSelectedColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public enum WHEEL_TYPE {
        FLOWER
    }
}

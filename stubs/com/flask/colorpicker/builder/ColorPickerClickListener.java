package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the colorpicker library's listener, which no registry serves: the positive button
 * hands it the chosen colour.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

package com.flask.colorpicker;

/**
 * Stand-in for the colorpicker library's listener, which no registry serves: told of each colour
 * that the user moves to.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

/*
 * A spinner adapter over font names. After ArrayAdapter has inflated and filled each view, it
 * applies the typeface at the same index, for both the closed spinner and every drop-down row. The
 * names and typefaces lists are matched by position, so they must be the same length.
 */
package cydaRix.photo.editor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The font names, each shown in its typeface; a null typeface shows the default one.
 */
public class SpinnerFontAdapter extends ArrayAdapter<String> {
    /**
     * The id of the TextView in the row layout; ArrayAdapter writes the name into it and this
     * adapter sets its typeface.
     */
    private final int textViewId;
    private final ArrayList<Typeface> typefaces;

    public SpinnerFontAdapter(Context context, int layout, int textViewId, ArrayList<String> names, ArrayList<Typeface> typefaces) {
        super(context, layout, textViewId, names);
        this.textViewId = textViewId;
        this.typefaces = typefaces;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withTypeface(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withTypeface(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * A recycled view keeps its last typeface, so the typeface is set again on every call. If
     * typefaces is shorter than names, get throws IndexOutOfBoundsException.
     */
    private View withTypeface(View view, int position) {
        ((TextView) view.findViewById(textViewId)).setTypeface(typefaces.get(position));
        return view;
    }
}

/*
 * A dialog for styling a piece of text and turning it into a bitmap. The user edits the text in an
 * EditText and can toggle bold, italic and underline, pick a color, set the size with a seek bar
 * and choose a font from a spinner. Each toolbar click updates the flags and then rebuilds the
 * typeface style from them. Done renders the EditText to a bitmap, hands it to OnResult and closes
 * the dialog.
 */
package cydaRix.photo.editor.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.adapters.SpinnerFontAdapter;
import cydaRix.photo.editor.utils.FunctionUtil;

public class TextBitmapViewDialog extends Dialog implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {
    Context context;
    EditText editText;
    ImageView ivBold, ivItalic, ivUnderline, ivTextColor;
    /**
     * Toggled by the toolbar buttons; bold and italic are combined into a typeface style at the
     * end of every onClick.
     */
    boolean bBold, bItalic, bUnderline;
    /**
     * Snapshot of the paint flags taken at construction, so turning underline off restores exactly
     * these flags.
     */
    int iCurrentPaint;
    /**
     * Starting color for the picker; it changes only when the picker's ok button is pressed.
     */
    int currentColor = Color.WHITE;
    private DiscreteSeekBar discreteSeekBar;
    Spinner spinner;
    /**
     * Kept index-aligned with the spinner labels; position 0 holds null, meaning the default
     * typeface.
     */
    ArrayList<Typeface> listTypeface;
    OnResult onResult;

    public TextBitmapViewDialog(Context context, OnResult onResult) {
        super(context);
        this.context = context;
        this.onResult = onResult;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text_bitmap_view);

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the caret so it does not appear in the captured bitmap.
                editText.setCursorVisible(false);
                // The bitmap is the EditText as drawn, so its size, color, font, style and
                // underline all carry over.
                Bitmap bitmap = FunctionUtil.getViewBitmap(editText);
                onResult.onBitmap(bitmap);
                dismiss();
            }
        });
        View view = findViewById(R.id.llRootDialog);
        editText = view.findViewById(R.id.editText);
        ivBold = view.findViewById(R.id.ivBold);
        ivItalic = view.findViewById(R.id.ivItalic);
        ivUnderline = view.findViewById(R.id.ivUnderline);
        ivTextColor = view.findViewById(R.id.ivColor);
        spinner = view.findViewById(R.id.spinner);

        ivBold.setOnClickListener(this);
        ivItalic.setOnClickListener(this);
        ivUnderline.setOnClickListener(this);
        ivTextColor.setOnClickListener(this);
        ivBold.setColorFilter(Color.BLACK);
        ivItalic.setColorFilter(Color.BLACK);
        ivUnderline.setColorFilter(Color.BLACK);

        iCurrentPaint = editText.getPaintFlags();

        discreteSeekBar = view.findViewById(R.id.discreteSeekBar);
        // Text size ranges from 1 to 100 and starts at 20; onProgressChanged passes the value to
        // setTextSize, which reads it as sp.
        discreteSeekBar.setMax(100);
        discreteSeekBar.setMin(1);
        discreteSeekBar.setProgress(20);
        discreteSeekBar.setOnProgressChangeListener(this);

        ArrayList<String> data = FunctionUtil.getListFont(context);
        ArrayList<String> strings = new ArrayList<>();
        listTypeface = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            try {
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + data.get(i));
                listTypeface.add(myTypeface);
                // The label is the text before the first dot, so "abc.regular.ttf" shows as "abc";
                // fonts that fail to load are skipped.
                String str = data.get(i).substring(0, data.get(i).indexOf("."));
                strings.add(str);
            } catch (Exception ex) {

            }
        }
        // Both lists get their entry at index 0, so choosing "None" sets a null typeface, which
        // restores the default.
        strings.add(0, "None");
        listTypeface.add(0, null);
        SpinnerFontAdapter spinnerFontAdapter = new SpinnerFontAdapter(
                context, R.layout.item_spinner_font, R.id.tvFontName, strings,
                listTypeface);
        spinner.setAdapter(spinnerFontAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // This replaces the typeface directly, so the bold and italic flags are only
                // reapplied at the next toolbar click.
                editText.setTypeface(listTypeface.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivBold:
                bBold = !bBold;
                if (bBold) {
                    v.setBackgroundResource(R.drawable.pressed);
                    ivBold.setColorFilter(Color.WHITE);
                } else {
                    // A resource id of 0 removes the highlight background.
                    v.setBackgroundResource(0);
                    ivBold.setColorFilter(Color.BLACK);
                }
                break;

            case R.id.ivItalic:
                bItalic = !bItalic;
                if (bItalic) {
                    v.setBackgroundResource(R.drawable.pressed);
                    ivItalic.setColorFilter(Color.WHITE);
                } else {
                    v.setBackgroundResource(0);
                    ivItalic.setColorFilter(Color.BLACK);
                }
                break;

            case R.id.ivUnderline:
                bUnderline = !bUnderline;
                if (bUnderline) {
                    ivUnderline.setColorFilter(Color.WHITE);
                    v.setBackgroundResource(R.drawable.pressed);
                    // Underline is OR-ed onto the saved flags rather than the current ones, so
                    // toggling it never adds up other flag changes.
                    editText.setPaintFlags(iCurrentPaint | Paint.UNDERLINE_TEXT_FLAG);

                } else {
                    v.setBackgroundResource(0);
                    ivUnderline.setColorFilter(Color.BLACK);
                    editText.setPaintFlags(iCurrentPaint);
                }
                break;

            case R.id.ivColor:

                // The color is applied only when ok is pressed; live selections and cancel leave
                // the text unchanged.
                ColorPickerDialogBuilder
                        .with(context)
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
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                currentColor = selectedColor;
                                editText.setTextColor(selectedColor);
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
                break;

        }

        // This runs after every click, including the color button. Typeface.create with NORMAL
        // takes the current family without its style, and the flags are then applied again; for
        // example, bold on and italic off gives BOLD.
        Typeface tf = editText.getTypeface();
        tf = Typeface.create(tf, Typeface.NORMAL);
        if (bBold && bItalic) {
            editText.setTypeface(tf, Typeface.BOLD_ITALIC);
        } else if (bBold) {
            editText.setTypeface(tf, Typeface.BOLD);
        } else if (bItalic) {
            editText.setTypeface(tf, Typeface.ITALIC);
        } else {
            editText.setTypeface(tf, Typeface.NORMAL);
        }
        editText.invalidate();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        editText.setTextSize(value);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * Receives the rendered text bitmap just before the dialog dismisses itself.
     */
    public interface OnResult {
        void onBitmap(Bitmap bitmap);
    }
}

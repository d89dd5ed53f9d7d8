/*
 * Turns BackgroundAdapter into a chooser. The callback puts the tapped url in the "result" extra,
 * sets RESULT_OK and finishes the host activity, and the cells are resized to one grid column
 * each.
 */
package cydaRix.photo.editor.adapters;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import cydaRix.photo.editor.activities.ShapeSelectorActivity;
import cydaRix.photo.editor.interfaces.DataInterface;
import cydaRix.photo.editor.utils.DataSingletonUtil;

/**
 * Image cells of a chooser grid; a tap returns the cell's url as "result" and closes the chooser.
 */
public class ShapeAdapter extends BackgroundAdapter {

    public ShapeAdapter(final Activity activity, ArrayList<String> data) {
        super(activity, data, new DataInterface() {
            @Override
            public void onResult(String url) {
                Intent intent = new Intent();
                intent.putExtra("result", url);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        // This replaces the fifth of the screen set by super(). The float cast avoids integer
        // division; if COL_COUNT were 3, a 1080-pixel screen would give 360-pixel cells.
        widthSize = DataSingletonUtil.getInstance().getScreenWidth(activity) / (float) ShapeSelectorActivity.COL_COUNT;
    }
}

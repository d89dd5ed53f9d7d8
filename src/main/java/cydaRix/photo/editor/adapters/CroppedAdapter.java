/*
 * Lists saved crop files in the chooser grid. It keeps ShapeAdapter's cell width and result
 * behaviour but loads each entry as a local path.
 */
package cydaRix.photo.editor.adapters;

import android.app.Activity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

/**
 * ShapeAdapter for the paths of saved crops.
 */
public class CroppedAdapter extends ShapeAdapter {

    public CroppedAdapter(Activity activity, ArrayList<String> data) {
        super(activity, data);
    }

    @Override
    protected RequestCreator load(String path) {
        // Wrapping the path in a File makes Picasso read it from the filesystem rather than as a
        // url.
        return Picasso.with(context).load(new File(path));
    }
}

package cydaRix.photo.editor.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The lists that the choosers show: images of an assets folder as "file:///android_asset/" urls,
 * and the paths of the crops saved so far, each sorted by name.
 */
public class DataUtil {

    public static ArrayList<String> loadAsset(Context context, String folder) {
        ArrayList<String> data = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(folder);
            Arrays.sort(names);
            for (String name : names) {
                data.add("file:///android_asset/" + folder + "/" + name);
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    public static ArrayList<String> loadShape(Context context) {
        return loadAsset(context, "shapes");
    }

    public static ArrayList<String> loadBackgroundsData(Context context) {
        return loadAsset(context, "backgrounds");
    }

    public static ArrayList<String> loadCroppedPhoto() {
        ArrayList<String> data = new ArrayList<>();
        File[] files = SaveBitmapUtil.getCroppedPath().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                data.add(file.getPath());
            }
        }
        return data;
    }
}

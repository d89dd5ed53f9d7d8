package cydaRix.photo.editor.utils;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;

import java.io.File;

/**
 * State shared by the screens: the crop handed to EditorActivity and the border choice that
 * ShapeSelectorActivity leaves for the square-shape mode.
 */
public class DataSingletonUtil {
    public static String testDevice = AdRequest.DEVICE_ID_EMULATOR;
    private static DataSingletonUtil instance;

    public File selectedFile;
    public boolean currentCheckedBorder;
    // White, the border colour that EditorActivity starts with, until a colour is chosen.
    public int currentColor = Color.WHITE;

    public static DataSingletonUtil getInstance() {
        if (instance == null) {
            instance = new DataSingletonUtil();
        }
        return instance;
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

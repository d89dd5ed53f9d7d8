package cydaRix.photo.editor.activities;

/**
 * Three-column grid of the stickers in assets; a tap returns the sticker's url as "result".
 */
public class StickersActivity extends FramesActivity {

    @Override
    protected String getFolder() {
        return "stickers";
    }
}

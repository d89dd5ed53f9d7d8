/*
 * A TextView that, from each of its three constructors, replaces its typeface with a font loaded
 * from the app's assets.
 */
package cydaRix.photo.editor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PromoteTextView extends TextView {
    public PromoteTextView(Context context) {
        super(context);
        init();
    }

    public PromoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * An exception while loading the asset font is swallowed, so the view keeps the typeface it
     * inherited from its style or attributes.
     */
    private void init() {
        try {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/adine-kirnberg.regular.ttf");
            setTypeface(myTypeface);
        }catch (Exception ex){

        }
    }
}

/*
 * Constructing it shows the spinner at once, so the caller keeps the instance to dismiss it;
 * because setCancelable is false, the back key never closes it.
 */
package ost.unityplugin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over a transparent, non-cancelable dialog; it shows itself when made.
 */
public class CircleIndicator extends Dialog {
    public CircleIndicator(Activity activity) {
        super(activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(activity));
        setCancelable(false);
        show();
    }
}

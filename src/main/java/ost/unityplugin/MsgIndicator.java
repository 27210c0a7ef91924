/*
 * The same dialog as CircleIndicator, but its content is a row holding the spinner and then the
 * message text. Constructing it shows it, and only dismissing it closes it.
 */
package ost.unityplugin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message beside it over a transparent, non-cancelable dialog; it shows itself
 * when made.
 */
public class MsgIndicator extends Dialog {
    public MsgIndicator(Activity activity, String msg) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(activity);
        // LinearLayout defaults to horizontal, so the text sits to the right of the spinner,
        // centred on it vertically.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(msg);
        // The text is white because the transparent window puts it straight over whatever lies
        // behind.
        text.setTextColor(Color.WHITE);
        layout.addView(text);

        setContentView(layout);
        setCancelable(false);
        show();
    }
}

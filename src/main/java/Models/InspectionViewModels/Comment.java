/*
 * Tracks whether a preset comment TextView is pressed and recolours it on each toggle.
 */
package Models.InspectionViewModels;

import android.content.Context;
import android.widget.TextView;

import cherry.android.com.cherry.R;

/**
 * A preset comment TextView that toggles between pressed and unpressed.
 */
public class Comment {

    private TextView textView;
    /**
     * Starts false, so the first toggle shows the view as pressed.
     */
    private boolean pressed;

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * Needs setTextView first; pressed shows white text on button_pressed, unpressed black on
     * button_unpressed.
     */
    public void toggleBackgroundColor(Context context) {
        pressed = !pressed;
        textView.setBackgroundColor(context.getColor(pressed ? R.color.button_pressed : R.color.button_unpressed));
        textView.setTextColor(context.getColor(pressed ? R.color.white : R.color.black));
    }
}

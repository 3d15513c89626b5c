/*
 * Keeps the camera button's pressed state in step with a service: togglePressedIfValue sets it
 * from the service's photo, toggleBackgroundColor flips it, and both recolour the ImageView
 * through one setter.
 */
package Models.InspectionViewModels;

import Models.Service.Service;

import android.content.Context;
import android.widget.ImageView;

import cherry.android.com.cherry.R;

/**
 * The camera button of a service row: pressed (button_pressed) while the service holds media.
 */
public class InspectionButtonImage {

    private ImageView imageView;
    private boolean pressed;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void togglePressedIfValue(Context context, Service item) {
        // Any non-null photo presses the button; null unpresses it.
        setPressed(context, item.getPhoto() != null);
    }

    public void toggleBackgroundColor(Context context) {
        setPressed(context, !pressed);
    }

    private void setPressed(Context context, boolean pressed) {
        this.pressed = pressed;
        imageView.setBackgroundColor(context.getColor(pressed ? R.color.button_pressed : R.color.button_unpressed));
    }
}

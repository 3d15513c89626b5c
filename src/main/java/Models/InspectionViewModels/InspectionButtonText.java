package Models.InspectionViewModels;

import Models.Service.Light;
import Models.Service.LightService;

import android.content.Context;
import android.widget.TextView;

import cherry.android.com.cherry.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A TextView used as a button of a service row (ok, rec, att, na, quantity or comment). A pressed
 * status button takes its status colour (ok green, rec red, att yellow, na grey); a pressed
 * quantity or comment button, whose status is null, takes button_pressed.
 */
public class InspectionButtonText {

    private TextView textView;
    private String serviceStatus;
    private boolean pressed;

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void toggleBackgroundColor(Context context) {
        setPressed(context, !pressed);
    }

    public void togglePressed(Context context) {
        setPressed(context, true);
    }

    public void toggleUnpressed(Context context) {
        setPressed(context, false);
    }

    /**
     * Pressed when the item's status is this button's status.
     */
    public void togglePressedIfTypeSelected(Context context, String itemType, String status) {
        setPressed(context, status != null && status.equals(itemType));
    }

    /**
     * Pressed when the value is not empty.
     */
    public void togglePressedIfValueStr(Context context, String value) {
        setPressed(context, value != null && !value.trim().isEmpty());
    }

    /**
     * Pressed when the quantity is a number above 0.
     */
    public void togglePressedIfValueInt(Context context, String qty) {
        int value = 0;
        try {
            value = Integer.parseInt(qty.trim());
        } catch (NullPointerException | NumberFormatException e) {
            // Not a quantity: unpressed.
        }
        setPressed(context, value > 0);
    }

    /**
     * Pressed when the lights service is marked ok.
     */
    public void toggleLightIfTypeOk(Context context, LightService item) {
        setPressed(context, "ok".equals(item.getItemType()));
    }

    /**
     * Pressed when lights are saved under the status.
     */
    public void toggleLightIfType(Context context, HashMap<String, ArrayList<Light>> lights, String status) {
        ArrayList<Light> saved = lights == null ? null : lights.get(status);
        setPressed(context, saved != null && !saved.isEmpty());
    }

    private void setPressed(Context context, boolean pressed) {
        this.pressed = pressed;
        int background = R.color.button_unpressed;
        int text = R.color.black;
        if (pressed) {
            if ("ok".equals(serviceStatus)) {
                background = R.color.inspection_green;
                text = R.color.white;
            } else if ("rec".equals(serviceStatus)) {
                background = R.color.inspection_red;
                text = R.color.white;
            } else if ("att".equals(serviceStatus)) {
                background = R.color.inspection_yellow;
            } else if ("na".equals(serviceStatus)) {
                background = R.color.grey_400;
            } else {
                background = R.color.button_pressed;
                text = R.color.white;
            }
        }
        textView.setBackgroundColor(context.getColor(background));
        textView.setTextColor(context.getColor(text));
    }
}

package Models.Service;

import android.content.Context;
import android.widget.Button;

import cherry.android.com.cherry.R;

/**
 * One light of a lights service, shown as a toggle button: selected lights are saved under the
 * status the modal was opened for. service_inspection_id is the id of the saved record and
 * _destroy the flag that asks the server to delete it.
 */
public class Light {

    private String service_id;
    private String service_inspection_id;
    private boolean _destroy;
    private transient Button button;

    private Light() {
    }

    /**
     * A light of the given service id, not selected until pressed or restored.
     */
    public Light(String serviceId, Context context) {
        this.service_id = serviceId;
    }

    public String getService_id() {
        return service_id;
    }

    public String getService_inspection_id() {
        return service_inspection_id;
    }

    public void setService_inspection_id(String serviceInspectionId) {
        this.service_inspection_id = serviceInspectionId;
    }

    public boolean get_destroy() {
        return _destroy;
    }

    public void set_destroy(boolean destroy) {
        this._destroy = destroy;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    /**
     * Toggles the light; a light that is let go is marked for deletion.
     */
    public void onPress(Context context) {
        setSelected(context, !button.isSelected());
    }

    /**
     * Shows a restored light as selected unless it is marked for deletion.
     */
    public void onStart(Context context) {
        setSelected(context, !_destroy);
    }

    private void setSelected(Context context, boolean selected) {
        _destroy = !selected;
        button.setSelected(selected);
        button.setBackgroundColor(context.getColor(selected ? R.color.button_pressed : R.color.button_unpressed));
        button.setTextColor(context.getColor(selected ? R.color.white : R.color.black));
    }
}

package Models.Service;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A front or back lights service: the chosen lights, kept per status.
 */
public class LightService extends Service {

    private HashMap<String, ArrayList<Light>> lights = new HashMap<>();

    public HashMap<String, ArrayList<Light>> getLights() {
        if (lights == null) {
            lights = new HashMap<>();
        }
        return lights;
    }

    /**
     * Replaces the lights of a status with those whose button is selected in the modal.
     */
    public void saveLights(HashMap<Integer, Light> byViewId, String status) {
        ArrayList<Light> selected = new ArrayList<>();
        for (Light light : byViewId.values()) {
            if (light.getButton() != null && light.getButton().isSelected()) {
                selected.add(light);
            }
        }
        getLights().put(status, selected);
    }
}

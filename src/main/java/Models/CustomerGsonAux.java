package Models;

import java.util.ArrayList;
import java.util.List;

/**
 * The inspection server's customer record: sent when a customer is saved (vehicles_attributes)
 * and read from its replies and from the messages list (vehicles, messages).
 */
public class CustomerGsonAux {

    public String id;
    public int store_id;
    public String full_name;
    public String phone;
    public String email;
    public String state;
    public String license;
    public String license_plate_state;
    public String license_expiration_date;
    public List<VehicleForSave> vehicles_attributes = new ArrayList<>();
    public List<Vehicle> vehicles = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();

    /**
     * The most recently added vehicle, or null when there is none.
     */
    public Vehicle get_last_vehicle() {
        if (vehicles == null || vehicles.isEmpty()) {
            return null;
        }
        return vehicles.get(vehicles.size() - 1);
    }
}

package Models;

/**
 * The vehicle attributes nested in a customer save (vehicles_attributes).
 */
public class VehicleForSave {

    public String make;
    public String model;
    public int year;
    public String vin;
    public String mileage;
    public String license;
    public String license_plate_state;
    public String license_expiration_date;
}

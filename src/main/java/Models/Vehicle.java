/*
 * Holds one vehicle record as plain fields, some public and used directly, the rest reached
 * through getters and setters; no method checks, converts or validates a value.
 */
package Models;

/**
 * The inspection server's vehicle: owner name, country and state, plate and plate state, expiry
 * date, year, make, model, mileage, its id and the owner's user id.
 */
public class Vehicle {

    private int id;
    /**
     * The owner's name, country and state have no accessors, so other code reads and writes these
     * public fields directly.
     */
    public String name;
    public String country;
    public String state;
    private String license;
    public String license_plate_state;
    public String license_expiration_date;
    private String vin;
    private String make;
    private String model;
    /**
     * An Integer rather than an int, so the year can be absent; getYear may return null and a
     * caller that unboxes it must check first.
     */
    private Integer year;
    private String mileage;
    public int user_id;

    public void setVehicleId(int id) {
        this.id = id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Reads the same public license_plate_state field that other code may also set directly.
     */
    public String getLicenseState() {
        return license_plate_state;
    }

    public void setLicenseState(String licenseState) {
        this.license_plate_state = licenseState;
    }

    /**
     * Writes license_expiration_date; there is no getter, since the field itself is public.
     */
    public void setLicenseStateExpiration(String licenseExpirationDate) {
        this.license_expiration_date = licenseExpirationDate;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }
}

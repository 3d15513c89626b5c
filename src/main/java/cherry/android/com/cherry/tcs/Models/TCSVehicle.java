package cherry.android.com.cherry.tcs.Models;

import Models.Vehicle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vehicle of an order in TCS terms. It converts to the cherry Vehicle of the inspection, which
 * is created once and kept (transient, like TCSCustomer's customer).
 */
public class TCSVehicle {
    private String licensePlate;
    private String licenseState;
    private String vin;
    private String make;
    private String model;
    private String year;
    private String option;
    private String mileage;
    private String vehicleSysID;
    private String customerSysID;

    private transient Vehicle cherryVehicle;

    public TCSVehicle() {
    }

    /**
     * The TCS form of a cherry vehicle, which is kept as its cherry vehicle. A null vehicle gives
     * an empty one.
     */
    public TCSVehicle(Vehicle vehicle) {
        cherryVehicle = vehicle;
        if (vehicle == null)
            return;

        licensePlate = vehicle.getLicense();
        licenseState = vehicle.getLicenseState();
        vin = vehicle.getVin();
        make = vehicle.getMake();
        model = vehicle.getModel();
        year = vehicle.getYear() == null ? null : String.valueOf(vehicle.getYear());
        mileage = vehicle.getMileage();
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getVehicleSysID() {
        return vehicleSysID;
    }

    public void setVehicleSysID(String vehicleSysID) {
        this.vehicleSysID = vehicleSysID;
    }

    public void setCustomerSysID(String customerSysID) {
        this.customerSysID = customerSysID;
    }

    /**
     * Splits "year make model", e.g. "2015 Ford F-150" into 2015, Ford and F-150. Without a
     * leading number the first word is the make. A null or blank text changes nothing.
     */
    public void yearMakeModelFromDesc(String desc) {
        if (desc == null || desc.trim().isEmpty())
            return;

        String rest = desc.trim();
        year = null;
        if (rest.matches("\\d+(\\s.*)?")) {
            String[] yearAndRest = rest.split("\\s+", 2);
            year = yearAndRest[0];
            rest = yearAndRest.length > 1 ? yearAndRest[1] : "";
        }
        String[] makeAndModel = rest.split("\\s+", 2);
        make = makeAndModel[0].isEmpty() ? null : makeAndModel[0];
        model = makeAndModel.length > 1 ? makeAndModel[1] : null;
    }

    /**
     * Same as getCherryVehicle().
     */
    public Vehicle toCherryVehicle() {
        return getCherryVehicle();
    }

    public Vehicle getCherryVehicle() {
        // Created once and then reused. Every call overwrites these fields from this object; a
        // year that is not a number becomes null.
        if (cherryVehicle == null)
            cherryVehicle = new Vehicle();

        cherryVehicle.setLicense(licensePlate);
        cherryVehicle.setLicenseState(licenseState);
        cherryVehicle.setVin(vin);
        cherryVehicle.setMake(make);
        cherryVehicle.setModel(model);
        try {
            cherryVehicle.setYear(Integer.valueOf(year.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            cherryVehicle.setYear(null);
        }
        cherryVehicle.setMileage(mileage);

        return cherryVehicle;
    }

    public void setCherryVehicle(Vehicle cherryVehicle) {
        this.cherryVehicle = cherryVehicle;
    }

    /**
     * The create payload with the same keys as the fields; null fields are left out. On a
     * JSONException the partly filled object is returned.
     */
    public JSONObject toCreateJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("licensePlate", licensePlate);
            obj.put("licenseState", licenseState);
            obj.put("vin", vin);
            obj.put("make", make);
            obj.put("model", model);
            obj.put("year", year);
            obj.put("option", option);
            obj.put("mileage", mileage);
            obj.put("vehicleSysID", vehicleSysID);
            obj.put("customerSysID", customerSysID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}

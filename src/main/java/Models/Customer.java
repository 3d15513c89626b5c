package Models;

import Controllers.InspectionController;

import Utils.Utilities;

import android.app.Activity;
import android.net.Uri;

import cherry.android.com.cherry.AppController;

import com.google.gson.Gson;

/**
 * The inspection server's customer of an inspection. It holds the inspection's procedure and so
 * its services.
 */
public class Customer {

    private String id;
    private String full_name;
    private String phone;
    private String email;
    private String city;
    private String state;
    private String zip;
    private String country;
    Procedure procedure;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return full_name;
    }

    public void setFullName(String fullName) {
        this.full_name = fullName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    /**
     * Looks a vehicle up by VIN, or by plate and plate state, on the inspection server. The reply
     * reaches the activity as on_NetworkFinish or onNetworkError with GetCarfaxVin_Details or
     * GetCarfaxLicense_Details.
     */
    public static void getVehicleCarfax(Activity activity, Vehicle params, boolean byVin) {
        String query = byVin ? "vin=" + encode(params.getVin())
                : "license=" + encode(params.getLicense()) + "&state=" + encode(params.getLicenseState());
        new InspectionController(activity,
                byVin ? Utilities.ApiCalled.GetCarfaxVin_Details : Utilities.ApiCalled.GetCarfaxLicense_Details,
                Utilities.RequestType.Request).send("vehicles/search?" + query);
    }

    /**
     * Creates (no id yet) or updates the selected inspection's customer and vehicle on the
     * inspection server. The reply reaches the activity as onNetworkFinish with
     * SaveAndUpdateCustomer, Create or Update, and extra.
     */
    public static void SaveCustomer(Activity activity, int extra) {
        Customer customer = AppController.getSelectedInspection().getCustomer();
        boolean isNew = customer.getId() == null || customer.getId().isEmpty();
        String body = new Gson().toJson(Utilities.getCustomerObjectFromSelectedInspection(isNew));
        new InspectionController(activity, Utilities.ApiCalled.SaveAndUpdateCustomer,
                isNew ? Utilities.RequestType.Create : Utilities.RequestType.Update)
                .setRequest(isNew ? "POST" : "PUT", body, extra)
                .send("customers" + (isNew ? "" : "/" + encode(customer.getId())));
    }

    private static String encode(String value) {
        return Uri.encode(value == null ? "" : value.trim());
    }
}

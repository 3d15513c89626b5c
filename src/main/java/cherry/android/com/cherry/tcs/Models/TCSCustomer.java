/*
 * Holds a customer record under the field names used for create and search requests, and maps it
 * to and from the app's Customer model. Most text fields default to "" while IDs and vehicle
 * fields default to null. That matters because the JSON builders include any non-null field and
 * isEmpty treats both null and "" as blank. The Customer link is kept in a transient field and is
 * refreshed from this object each time getCherryCustomer is called.
 */
package cherry.android.com.cherry.tcs.Models;

import Models.Customer;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class TCSCustomer {
    private String customerSysID;
    private String memberSysID;
    private String lastName = "";
    private String firstName = "";
    private String phone = "";
    private String phoneSMS = "";
    private String phoneType = "";
    private String email = "";
    private String phoneID;
    private String emailID;
    private String address1 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String vehicleSysID;
    private String vehicleDesc;
    private String licensePlate;
    private String licenseState;
    private String vin;
    private String household;
    private String displayName;

    /**
     * Linked Customer, set by the copying constructor or created lazily by getCherryCustomer;
     * transient, so Java serialization skips it.
     */
    private transient Customer cherryCustomer;

    public TCSCustomer() {
    }

    /**
     * The full name fills both displayName and lastName; firstName keeps its empty default and the
     * IDs stay null.
     */
    public TCSCustomer(Customer customer) {
        cherryCustomer = customer;

        displayName = customer.getFullName();
        lastName = customer.getFullName();
        phone = customer.getPhone();
        email = customer.getEmail();
        city = customer.getCity();
        state = customer.getState();
        zip = customer.getZip();
    }

    public String getCustomerSysID() {
        return customerSysID;
    }

    public void setCustomerSysID(String customerSysID) {
        this.customerSysID = customerSysID;
    }

    public String getMemberSysID() {
        return memberSysID;
    }

    public void setMemberSysID(String memberSysID) {
        this.memberSysID = memberSysID;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Computed once and cached: first name "Ann" and last name "Lee" give "Ann Lee", and later
     * name setters do not change it unless setDisplayName(null) clears the cache.
     */
    public String getDisplayName() {
        if (displayName == null) {
            if (firstName != null)
                displayName = firstName;
            if (displayName != null && lastName != null)
                displayName += " " + lastName;
            else if (lastName != null)
                displayName = lastName;
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * True only for exactly "Y", case-sensitive; the boolean setter writes "Y" or "N".
     */
    public boolean getPhoneSMSBoolean() {
        return phoneSMS.equals("Y") ? true : false;
    }

    public void setPhoneSMSBoolean(boolean phoneSMS) {
        this.phoneSMS = phoneSMS ? "Y" : "N";
    }


    public void setPhoneSMS(String phoneSMS) {
        this.phoneSMS = phoneSMS;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneID() {
        return phoneID;
    }

    public void setPhoneID(String phoneID) {
        this.phoneID = phoneID;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        // A null city is returned as "", so callers can concatenate or compare without a null
        // check; getState does the same.
        if (city != null) {
            return city;
        } else {
            return "";
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        if (state != null) {
            return state;
        } else {
            return "";
        }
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

    public String getVehicleSysID() {
        return vehicleSysID;
    }

    public void setVehicleSysID(String vehicleSysID) {
        this.vehicleSysID = vehicleSysID;
    }

    public String getVehicleDesc() {
        return vehicleDesc;
    }

    public void setVehicleDesc(String vehicleDesc) {
        this.vehicleDesc = vehicleDesc;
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

    public String getHousehold() {
        return household;
    }

    public void setHousehold(String household) {
        this.household = household;
    }

    /**
     * Overwrites city, email, phone, full name, state and zip on the linked Customer on every
     * call, so direct edits to those fields on it are replaced the next time; the full name is
     * firstName, a space, then lastName.
     */
    public Customer getCherryCustomer() {
        if (cherryCustomer == null)
            cherryCustomer = new Customer();

        // Get info from the TCS object
        cherryCustomer.setCity(city);
        cherryCustomer.setEmail(email);
        cherryCustomer.setPhone(phone);
        cherryCustomer.setFullName(firstName + " " + lastName);
        cherryCustomer.setState(state);
        cherryCustomer.setZip(zip);

        return cherryCustomer;
    }

    public void setCherryCustomer(Customer cherryCustomer) {
        this.cherryCustomer = cherryCustomer;
    }

    /**
     * Builds the create request body by adding every non-null field under its own name, so fields
     * still holding their "" default are sent as empty strings.
     */
    public JSONObject toCreateJSON() {
        JSONObject obj = new JSONObject();
        try {
            if (customerSysID != null)
                obj.put("customerSysID", customerSysID);
            if (memberSysID != null)
                obj.put("memberSysID", memberSysID);
            if (vehicleSysID != null)
                obj.put("vehicleSysID", vehicleSysID);
            if (lastName != null)
                obj.put("lastName", lastName);
            // A null or empty first name is sent as a single space instead of being left out.
            if (firstName != null && firstName.length() > 0)
                obj.put("firstName", firstName);
            else
                obj.put("firstName", " ");
            if (phone != null)
                obj.put("phone", phone);
            if (email != null)
                obj.put("email", email);
            if (address1 != null)
                obj.put("address1", address1);
            if (city != null)
                obj.put("city", city);
            if (state != null)
                obj.put("state", state);
            if (zip != null)
                obj.put("zip", zip);
        } catch (JSONException e) {
            // A failed put is only logged, and the caller gets whatever keys were added before it.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The search body holds only name, contact and vehicle identification fields, each included
     * when non-null, even if it is "".
     */
    public JSONObject toSearchJSON() {
        JSONObject obj = new JSONObject();
        try {
            if (lastName != null)
                obj.put("lastName", lastName);
            if (firstName != null)
                obj.put("firstName", firstName);
            if (phone != null)
                obj.put("phone", phone);
            if (email != null)
                obj.put("email", email);
            if (licensePlate != null)
                obj.put("licensePlate", licensePlate);
            if (licenseState != null)
                obj.put("licenseState", licenseState);
            if (vin != null)
                obj.put("vin", vin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Walks every field this class declares, including the transient Customer link, by reflection
     * and returns false at the first value that is neither null nor "". A newly constructed object
     * therefore reports empty even though many fields start as "".
     */
    public boolean isEmpty() {
        for (Field f : this.getClass().getDeclaredFields()) {
            try {
                if (f.get(this) != null && ! f.get(this).equals(""))
                    return false;
            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged and treated as blank.
                e.printStackTrace();
            }
        }
        return true;
    }
}

/*
 * Holds one work order as received through Gson and builds the JSON bodies sent to create or
 * update it. toCreateJSON and toUpdateJSON both start from getBasicJSON, which adds customer,
 * vehicle and technician IDs, every inspection held by AppController (each wrapped in a
 * TCSInspection), and the tire data held in the tires field. The wrapping writes tire and brake
 * measurements into AppController's current order, so this object's tires only reflect them when
 * it is that order. The transient customer, vehicle and tires are filled by setters or
 * createBasicVehicle rather than by Gson. getCherryCustomerFromTCSOrder maps the order's vehicle
 * and customer into the app's customer model.
 */
package cherry.android.com.cherry.tcs.Models;

import Models.CustomerGsonAux;
import Models.Inspection;
import Models.VehicleForSave;

import Utils.Utilities;

import cherry.android.com.cherry.tcs.AppController;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCSOrder implements Comparable <TCSOrder> {

    private String orderID;
    private String locationID;
    private String orderDate;
    private String orderStatus;
    private List<TCSTechnician> technicians = new ArrayList<TCSTechnician>();
    private int orderStateID;
    private String jobType;
    private String customerName;
    private String poNumber;
    private String vehiclePlate;
    private String vehicleState;
    private String vehicleVIN;
    private String vehicleMake;
    private String vehicleModel;
    private String vehicleYear;
    private String vehicleDesc;
    private String orderTotalSub;
    /**
     * Gson skips transient fields, so these three never come from or go into the order's Gson
     * JSON; getBasicJSON reads them directly instead.
     */
    private transient TCSCustomer customer;
    private transient TCSVehicle vehicle;
    private transient TCSTires tires;
    private String orderTotalTax;
    private String orderTotalShopFee;
    private String orderTotal;
    private String orderComment;
    private String mileageIn;
    private String hunterReportURL;
    private ArrayList<Inspection> inspections;
    private List<TCSPackage> packages = new ArrayList<TCSPackage>();

    /**
     * The JSON key is vehicleOption while the Java field and accessors use option.
     */
    @SerializedName("vehicleOption")
    private String option;
    private String customerSysID;
    private String memberSysID;
    private String vehicleSysID;
    private EpicoreInfo epicoreInfo;
    private List<VehicleSpec> vehicleSpecs;
    /**
     * Package-private and possibly null until getUpdates creates it.
     */
    List<TCSPackageUpdate> updates;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * A null status reads back as an empty string; the customerName, vehiclePlate, vehicleState,
     * vehicleVIN and vehicleDesc getters do the same, while the other getters can return null.
     */
    public String getOrderStatus() { return orderStatus == null ? "" : orderStatus; }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public List<TCSTechnician> getTechnicians() {
        return technicians;
    }

    public void setTechnicians(List<TCSTechnician> technicians) {
        this.technicians = technicians;
    }

    public int getOrderStateID() {
        return orderStateID;
    }

    public void setOrderStateID(int orderStateID) {
        this.orderStateID = orderStateID;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getCustomerName() {
        return customerName == null ? "" : customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public String getVehiclePlate() {
        return vehiclePlate == null ? "" : vehiclePlate;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }

    public String getVehicleState() {
        return vehicleState == null ? "" : vehicleState;
    }

    public void setVehicleState(String vehicleState) {
        this.vehicleState = vehicleState;
    }

    public String getVehicleVIN() {
        return vehicleVIN == null ? "" : vehicleVIN;
    }

    public void setVehicleVIN(String vehicleVIN) {
        this.vehicleVIN = vehicleVIN;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleDesc() {
        return vehicleDesc == null ? "" : vehicleDesc;
    }

    public void setVehicleDesc(String vehicleDesc) {
        this.vehicleDesc = vehicleDesc;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getVehicleSysID() {
        return vehicleSysID;
    }

    public void setVehicleSysID(String vehicleSysID) {
        this.vehicleSysID = vehicleSysID;
    }

    public String getOrderTotalSub() {
        return orderTotalSub;
    }

    public void setOrderTotalSub(String orderTotalSub) {
        this.orderTotalSub = orderTotalSub;
    }

    public String getOrderTotalTax() {
        return orderTotalTax;
    }

    public void setOrderTotalTax(String orderTotalTax) {
        this.orderTotalTax = orderTotalTax;
    }

    public String getOrderTotalShopFee() {
        return orderTotalShopFee;
    }

    public void setOrderTotalShopFee(String orderTotalShopFee) {
        this.orderTotalShopFee = orderTotalShopFee;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderComment() {
        return orderComment;
    }

    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }

    public List<TCSPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<TCSPackage> packages) {
        this.packages = packages;
    }

    public TCSCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(TCSCustomer customer) {
        this.customer = customer;
    }

    public TCSVehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(TCSVehicle vehicle) {
        this.vehicle = vehicle;
    }

    public String getHunterReportURL() {
        return hunterReportURL;
    }

    public void setHunterReportURL(String hunterReportURL) {
        this.hunterReportURL = hunterReportURL;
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

    public String getMileageIn() {
        return mileageIn;
    }

    public TCSTires getTires() {
        return tires;
    }

    public void setTires(TCSTires tires) {
        this.tires = tires;
    }

    public void setMileageIn(String mileageIn) {
        this.mileageIn = mileageIn;
    }

    public ArrayList<Inspection> getInspections() {
        return inspections;
    }

    public void setInspections(ArrayList<Inspection> inspections) {
        this.inspections = inspections;
    }


    public EpicoreInfo getEpicoreInfo() {
        return epicoreInfo;
    }

    public void setEpicoreInfo(EpicoreInfo epicoreInfo) {
        this.epicoreInfo = epicoreInfo;
    }

    public List<VehicleSpec> getVehicleSpecs() {
        return vehicleSpecs;
    }

    public void setVehicleSpecs(List<VehicleSpec> vehicleSpecs) {
        this.vehicleSpecs = vehicleSpecs;
    }

    /**
     * Creates the list on first access, so toUpdateJSON and callers adding updates always get a
     * non-null list.
     */
    public List<TCSPackageUpdate> getUpdates() {
        if(updates == null)
            setUpdates(new ArrayList<TCSPackageUpdate>());
        return updates;
    }

    public void setUpdates(List<TCSPackageUpdate> updates) {
        this.updates = updates;
    }

    /**
     * Fields shared by create and update requests; each optional ID is added only when known,
     * while memberSysID is always present.
     */
    private JSONObject getBasicJSON() throws JSONException
    {
        JSONObject basicJSON = new JSONObject();

        // memberSysID falls back to an empty string when there is no customer or no member ID,
        // whereas customerSysID is simply left out.
        if(customer != null)
        {
            if(customer.getCustomerSysID() != null)
                basicJSON.put("customerSysID", customer.getCustomerSysID());

            if(customer.getMemberSysID() != null)
                basicJSON.put("memberSysID", customer.getMemberSysID());
            else
                basicJSON.put("memberSysID", "");
        }
        else
            basicJSON.put("memberSysID", "");

        if(orderID != null)
            basicJSON.put("orderID", orderID);
        // Zero, the int default, means no state and is omitted; note the JSON key is orderStateId
        // with a lowercase d.
        if(orderStateID > 0)
            basicJSON.put("orderStateId", orderStateID);


        if(vehicle != null) {
            if(vehicle.getVehicleSysID() != null)
                basicJSON.put("vehicleSysID", vehicle.getVehicleSysID());
        }

        // AppController.getCurrentTechnician() must be non-null here, as it is dereferenced
        // without a check.
        if(AppController.getCurrentTechnician().getUserSysID() != null)
        {
            basicJSON.put("userSysID", AppController.getCurrentTechnician().getUserSysID());
        }
        if(AppController.getCurrentTechnician().getTechSysID() != null)
        {
            basicJSON.put("techSysID", AppController.getCurrentTechnician().getTechSysID());
        }

        JSONArray inspections = new JSONArray();

        // Every inspection in AppController is sent, not the inspections list stored on this
        // order.
        for(int j = 0; j < AppController.getInspections().size(); j++) {
            Inspection i = AppController.getInspections().get(j);
            // The flag is cleared on the stored inspection itself before copying, so it stays
            // cleared after this call.
            i.pre_draft = 0;
            // Wrapping makes jsonForInspection use TCSInspection's tire and brake overrides.
            TCSInspection newInspection = new TCSInspection(i);

            JSONObject jsonInspectionObject = newInspection.jsonForInspection(AppController.getContext());
            // store_id is dropped from each inspection's JSON before it is added to the array.
            jsonInspectionObject.remove("store_id");
            inspections.put(jsonInspectionObject);

        }

        basicJSON.put("inspections", inspections);

        // Each tire section is converted to a Gson string and re-parsed into org.json; treadDepth,
        // inflation and brakes must serialize to objects and dotNumbers to an array, or the
        // constructor throws JSONException.
        if(tires != null)
        {
            if(tires.treadDepth != null)
            {
                JSONObject treadDepth = new JSONObject((new Gson()).toJson(tires.treadDepth));
                basicJSON.put("treadDepth", treadDepth);
            }
            if(tires.inflation != null)
            {
                JSONObject inflations = new JSONObject((new Gson().toJson(tires.inflation)));
                basicJSON.put("inflation", inflations);
            }
            if(tires.dotNumbers != null)
            {
                JSONArray dotNumbers = new JSONArray((new Gson()).toJson(tires.dotNumbers));
                basicJSON.put("dotNumbers", dotNumbers);
            }
            if(tires.brakes != null)
            {
                JSONObject brakes = new JSONObject((new Gson().toJson(tires.brakes)));
                basicJSON.put("brakes", brakes);
            }

        }
        return basicJSON;
    }

    /**
     * A JSONException is printed and the object built so far is returned; if getBasicJSON itself
     * throws, the result is an empty object.
     */
    public JSONObject toCreateJSON() {
        JSONObject createOrderJson = new JSONObject();

        try {
            createOrderJson = getBasicJSON();

            JSONArray packages = new JSONArray();

            if(getOrderDate() != null)
            {
                createOrderJson.put("orderDate", getOrderDate());
            }
            else
            {
                // Without a stored date, today's date is sent as yyyy-MM-dd in the device's
                // default time zone, with no time part.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currenTime = sdf.format(Calendar.getInstance().getTime());
                createOrderJson.put("orderDate", currenTime);
            }

            // jobType is always sent as "Work Order", whatever the jobType field holds.
            createOrderJson.put("jobType", "Work Order");

            for(TCSPackage p : getPackages())
            {
                JSONObject j = new JSONObject();

                if(p.getPackageSysID() != null)
                    j.put("packageSysID", p.getPackageSysID());
                // Every package in the create request is marked Approved.
                j.put("tcsInspectStatus", "Approved");

                packages.put(j);
            }

            createOrderJson.put("packages", packages);

            // With org.json, putting a null value removes the key, so a missing mileage is simply
            // absent from the request.
            createOrderJson.put("mileageIn", getMileageIn());
            if(getOrderComment() != null)
                createOrderJson.put("orderComment", getOrderComment());

        } catch (JSONException e) {
            e.printStackTrace();
        }



        return createOrderJson;
    }

    /**
     * Sends the basic fields plus one entry per pending TCSPackageUpdate, with only its non-null
     * fields; the updates list is not cleared here.
     */
    public JSONObject toUpdateJSON()
    {
        JSONObject updateOrderJson = new JSONObject();

        try {
            updateOrderJson = getBasicJSON();

            JSONArray subPackages = new JSONArray();

            for(TCSPackageUpdate u : getUpdates())
            {
                JSONObject j = new JSONObject();

                if(u.getPackageSysID() != null)
                    j.put("packageSysID", u.getPackageSysID());
                if(u.getAction() != null)
                    j.put("action", u.getAction());
                if(u.getReason() != null)
                    j.put("reason", u.getReason());
                if(u.getTimeStart() != null)
                    j.put("timeStart", u.getTimeStart());
                if(u.getTimeStop() != null)
                    j.put("timeStop", u.getTimeStop());
                if(u.getTimeTotal() != null)
                    j.put("timeTotal", u.getTimeTotal());

                if(u.getTcsInspectStatus() != null) {
                    j.put("tcsInspectStatus", u.getTcsInspectStatus());
                }

                subPackages.put(j);
            }

            // The packages key is omitted entirely when there are no updates.
            if(subPackages.length() > 0)
                updateOrderJson.put("packages", subPackages);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return updateOrderJson;
    }

    @Override
    public int compareTo(TCSOrder another) {
        // Orders compare as strings, so "10" sorts before "9".
        return orderID.compareTo(another.orderID);
    }

    /**
     * Replaces any existing vehicle with one built from this order's flat vehicle fields.
     */
    public void createBasicVehicle()
    {
        vehicle = new TCSVehicle();
        vehicle.setCustomerSysID(getCustomerSysID());
        vehicle.setLicenseState(getVehicleState());
        vehicle.setLicensePlate(getVehiclePlate());

        // The description is parsed only when make, model and year are all null; if any one is
        // set, the three fields are used as they are, even if the others are null.
        if(vehicleMake == null && vehicleModel == null && vehicleYear == null) {
            vehicle.yearMakeModelFromDesc(getVehicleDesc());
        }
        else
        {
            vehicle.setMake(getVehicleMake());
            vehicle.setModel(getVehicleModel());
            vehicle.setYear(getVehicleYear());
        }
        vehicle.setVin(getVehicleVIN());
        vehicle.setVehicleSysID(getVehicleSysID());
        vehicle.setMileage(getMileageIn());

    }

    /**
     * Builds the app's customer record with a single vehicle entry from this order's vehicle and
     * customer.
     */
    public CustomerGsonAux getCherryCustomerFromTCSOrder() {

        CustomerGsonAux cherryCustomer = new CustomerGsonAux();
        VehicleForSave newVehicle = new VehicleForSave();

        TCSVehicle v = getVehicle();
        TCSCustomer c = getCustomer();

        if(v != null) {
            // store_id comes from the other AppController's selected store, parsed as an int in
            // both branches.
            cherryCustomer.store_id = Integer.parseInt(cherry.android.com.cherry.AppController.getCurrentUser().getSelectedStore().getId());

            cherryCustomer.license = v.getLicensePlate();
            newVehicle.make = v.getMake();
            newVehicle.model = v.getModel();
            cherryCustomer.license_plate_state = Utilities.getNameFromState(v.getLicenseState(), 0);
            try {
                // A year that is null or not a number, such as "", becomes 0.
                newVehicle.year = Integer.parseInt(v.getYear());
            } catch (Exception e) {
                newVehicle.year = 0;
            }
            newVehicle.vin = v.getVin();
            newVehicle.mileage = v.getMileage();
        }
        else
        {
            cherryCustomer.store_id = Integer.parseInt(cherry.android.com.cherry.AppController.getCurrentUser().getSelectedStore().getId());
        }

        // String concatenation turns a null name part into the text "null", for example "Ann
        // null".
        cherryCustomer.full_name = c.getFirstName() + " " + c.getLastName();
        cherryCustomer.state = c.getState();
        cherryCustomer.phone = c.getPhone();
        cherryCustomer.email = c.getEmail();

        // License fields are copied from the customer record, so without a vehicle they stay at
        // CustomerGsonAux's defaults.
        newVehicle.license = cherryCustomer.license;
        newVehicle.license_plate_state = cherryCustomer.license_plate_state;
        newVehicle.license_expiration_date = cherryCustomer.license_expiration_date;

        cherryCustomer.vehicles_attributes.add(newVehicle);
        // vehicles is set to null, leaving the new vehicle only in vehicles_attributes.
        cherryCustomer.vehicles = null;

        return cherryCustomer;
    }

}

package Models;

import Controllers.InspectionController;

import Models.Service.LightService;
import Models.Service.Service;

import Utils.Utilities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cherry.android.com.cherry.AppController;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One inspection: the services of a procedure (held by its customer) for a customer and vehicle.
 * It is new until the server has given it an id. draft 1 means saved as a draft; pre_draft 1
 * means saved only to get an id before media is taken. Every piece of state has a public
 * getter/setter pair, because TCSInspection copies an inspection through them.
 */
public class Inspection {

    private String id;
    public int temp_id;
    public String workOrderID;
    public Integer draft = 0;
    public Integer pre_draft = 0;
    public String mileage;
    public String created_at;
    public String liveFeedUrl;
    public Procedure procedure;
    private Customer customer;
    private Vehicle vehicle;
    public List<JsonObject> inspections_services = new ArrayList<>();

    public Inspection() {
    }

    /**
     * A new inspection of the procedure. Its customer holds a copy of the procedure, so the
     * services filled in belong to this inspection only.
     */
    public Inspection(Procedure procedure) {
        Gson gson = new Gson();
        customer = new Customer();
        customer.procedure = gson.fromJson(gson.toJson(procedure), Procedure.class);
        this.procedure = new Procedure();
        this.procedure.id = procedure.id;
        this.procedure.name = procedure.name;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        created_at = iso.format(new Date());
    }

    public boolean isNewInspection() {
        return id == null;
    }

    /**
     * True when the procedure has services and every one of them has a status.
     */
    public boolean isCompleted() {
        return customer != null && customer.getProcedure() != null && customer.getProcedure().get_HaveServiceDone();
    }

    /**
     * created_at in local time, e.g. "12/17/2026 10:00 AM"; "" when unknown.
     */
    public String getStringCreated() {
        if (created_at == null) {
            return "";
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(iso.parse(created_at));
        } catch (ParseException e) {
            return created_at;
        }
    }

    /**
     * The inspection as the server takes it: every field, the selected store's id, and one entry
     * per service in inspections_services_attributes (with tires for tire services, brakes for
     * brake services and lights for light services). On a JSONException the part built so far is
     * returned.
     */
    public JSONObject jsonForInspection(Context context) {
        Gson gson = new Gson();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(gson.toJson(this));
            json.put("store_id", Integer.parseInt(AppController.getCurrentUser().getSelectedStore().getId()));

            JSONArray attributes = new JSONArray();
            if (customer != null && customer.getProcedure() != null) {
                for (Service service : customer.getProcedure().getServices()) {
                    JSONObject attribute = new JSONObject();
                    attribute.put("service_id", service.getService_id());
                    attribute.put("qty", quantity(service.getQty()));
                    attribute.put("status", service.getItemType() == null ? 0 : 1);
                    attribute.put("comment", service.getChosenComment());
                    attribute.put("item_type", service.getItemType());
                    attribute.put("icon", service.getPhoto());
                    if (service.getItemType() != null && service.getMap(service.getItemType()) != null) {
                        attribute.put("map", service.getMapValueNumber(service.getItemType()));
                    }
                    if (service.getType() == 6) {
                        attribute.put("tires", getJsonTires(service));
                    } else if (service.getType() == 5) {
                        attribute.put("brakes", getJsonBrakes(service));
                    } else if (service instanceof LightService) {
                        attribute.put("lights", new JSONObject(gson.toJson(((LightService) service).getLights())));
                    }
                    attributes.put(attribute);
                }
            }
            json.put("inspections_services_attributes", attributes);
        } catch (JSONException e) {
            Log.d("jsonForInspection", e.getMessage(), e);
        }
        return json;
    }

    /**
     * A quantity as a number; blank, invalid or negative quantities are 0.
     */
    private static int quantity(String qty) {
        try {
            return Math.max(0, Integer.parseInt(qty.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    protected JSONArray getJsonTires(Service service) throws JSONException {
        return new JSONArray(new Gson().toJson(service.getTires()));
    }

    protected JSONArray getJsonBrakes(Service service) throws JSONException {
        return new JSONArray(new Gson().toJson(service.getBrakes()));
    }

    /**
     * Saves the selected inspection as a full save (pre_draft 0): POST inspections when new, else
     * PUT inspections/{id}. The reply reaches the activity as onNetworkFinish with
     * SaveAndUpdateInspection, Create or Update, and extra.
     */
    public static void saveInspection(Activity activity, Integer extra) {
        Inspection inspection = AppController.getSelectedInspection();
        inspection.pre_draft = 0;
        send(activity, inspection, extra);
    }

    /**
     * Saves the selected inspection with the given pre_draft flag and draft 0; (activity, 0, 1)
     * is the pre-draft save that gets a new inspection its id before media is taken.
     */
    public static void saveInspection(Activity activity, int extra, int preDraft) {
        Inspection inspection = AppController.getSelectedInspection();
        inspection.pre_draft = preDraft;
        inspection.draft = 0;
        send(activity, inspection, extra);
    }

    private static void send(Activity activity, Inspection inspection, Integer extra) {
        boolean isNew = inspection.isNewInspection();
        new InspectionController(activity, Utilities.ApiCalled.SaveAndUpdateInspection,
                isNew ? Utilities.RequestType.Create : Utilities.RequestType.Update)
                .setRequest(isNew ? "POST" : "PUT", inspection.jsonForInspection(activity).toString(), extra)
                .send("inspections" + (isNew ? "" : "/" + inspection.getId()));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getTemp_id() {
        return temp_id;
    }

    public void setTemp_id(int tempId) {
        this.temp_id = tempId;
    }

    public String getWorkOrderID() {
        return workOrderID;
    }

    public void setWorkOrderID(String workOrderID) {
        this.workOrderID = workOrderID;
    }

    public Integer getDraft() {
        return draft;
    }

    public void setDraft(Integer draft) {
        this.draft = draft;
    }

    public Integer getPre_draft() {
        return pre_draft;
    }

    public void setPre_draft(Integer preDraft) {
        this.pre_draft = preDraft;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String createdAt) {
        this.created_at = createdAt;
    }

    public String getLiveFeedUrl() {
        return liveFeedUrl;
    }

    public void setLiveFeedUrl(String liveFeedUrl) {
        this.liveFeedUrl = liveFeedUrl;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    public void setProcedure(Procedure procedure) {
        this.procedure = procedure;
    }

    public List<JsonObject> getInspections_services() {
        return inspections_services;
    }

    public void setInspections_services(List<JsonObject> inspectionsServices) {
        this.inspections_services = inspectionsServices;
    }
}

package Models;

import Models.Service.Service;

import Utils.Utilities;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * An inspection type of a store, with its services. A pre-check procedure is used at check-in
 * and left out of the pickers.
 */
public class Procedure {

    public int id;
    public String name;
    private boolean pre_check;
    private ArrayList<Service> services = new ArrayList<>();
    private transient int selectedService;

    public String getId() {
        return String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    public boolean isPreCheck() {
        return pre_check;
    }

    public ArrayList<Service> getServices() {
        if (services == null) {
            services = new ArrayList<>();
        }
        return services;
    }

    public void setSelectedService(int index) {
        selectedService = index;
    }

    /**
     * True when the procedure has services and every one of them has a status.
     */
    public boolean get_HaveServiceDone() {
        if (getServices().isEmpty()) {
            return false;
        }
        for (Service service : services) {
            if (service.getItemType() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the services with those of a procedure reply ({"services": [...]}). The list object
     * stays the same, so adapters holding it see the new services.
     */
    public void loadServicesFromString(String json, Activity activity) {
        Procedure reply = fromReply(json, activity);
        if (reply != null) {
            getServices().clear();
            services.addAll(reply.getServices());
        }
    }

    /**
     * Adds the services of a procedure reply whose service_id is not held yet; the services held
     * keep their state.
     */
    public void addMissingServices(String json, Activity activity) {
        Procedure reply = fromReply(json, activity);
        if (reply == null) {
            return;
        }
        for (Service offered : reply.getServices()) {
            boolean held = false;
            for (Service service : getServices()) {
                if (service.getService_id() != null && service.getService_id().equals(offered.getService_id())) {
                    held = true;
                    break;
                }
            }
            if (!held) {
                services.add(offered);
            }
        }
    }

    /**
     * The parsed reply, or null (with a toast) when it cannot be read.
     */
    private static Procedure fromReply(String json, Activity activity) {
        try {
            Procedure reply = new Gson().fromJson(json, Procedure.class);
            if (reply != null) {
                return reply;
            }
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
        }
        Utilities.showToast(activity, "Unable to get the procedure services.");
        return null;
    }
}

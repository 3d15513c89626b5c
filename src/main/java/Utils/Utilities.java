package Utils;

import Models.Customer;
import Models.CustomerGsonAux;
import Models.Inspection;
import Models.Vehicle;
import Models.VehicleForSave;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cherry.android.com.cherry.AppController;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers and the enums that name requests and lists.
 */
public class Utilities {

    public enum StatusType { Incomplete, Recent }

    public enum RequestType { Request, Create, Update }

    public enum ApiCalled { GET_PROCEDURE_SERVICES, SaveAndUpdateCustomer, SaveAndUpdateInspection, GetCarfaxLicense_Details, GetCarfaxVin_Details }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The bitmap as JPEG, base64 encoded on one line, without a "data:" prefix.
     */
    public static String encodeImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The time elapsed since createdAt, an ISO-8601 date (UTC when it has no zone), in unit.
     * An empty or unreadable date counts as now.
     */
    public static long getDateDiffNew(String createdAt, TimeUnit unit) {
        if (createdAt == null) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                Date created = format.parse(createdAt.trim());
                return unit.convert(System.currentTimeMillis() - created.getTime(), TimeUnit.MILLISECONDS);
            } catch (ParseException e) {
                // Try the next pattern.
            }
        }
        return 0;
    }

    /**
     * The field's text, trimmed; never null.
     */
    public static String getCleanString(TextView field) {
        if (field == null || field.getText() == null) {
            return "";
        }
        return field.getText().toString().trim();
    }

    /**
     * freeze makes the field read-only (not focusable); otherwise it is editable again.
     */
    public static void freezeEditText(boolean freeze, EditText field) {
        field.setFocusable(!freeze);
        field.setFocusableInTouchMode(!freeze);
        field.setCursorVisible(!freeze);
        field.setLongClickable(!freeze);
    }

    /**
     * The inspection-server customer for a customer and its vehicle (which may be null): the
     * customer fields, the store, and the vehicle as the one entry of vehicles_attributes.
     */
    public static CustomerGsonAux getCustomerObject(Customer customer, Vehicle vehicle) {
        CustomerGsonAux cherryCustomer = new CustomerGsonAux();
        VehicleForSave newVehicle = new VehicleForSave();

        cherryCustomer.store_id = Integer.parseInt(AppController.getCurrentUser().getSelectedStore().getId());

        if (vehicle != null) {
            cherryCustomer.license = vehicle.getLicense();
            cherryCustomer.license_plate_state = getNameFromState(vehicle.getLicenseState(), 0);
            cherryCustomer.license_expiration_date = vehicle.license_expiration_date;
            newVehicle.make = vehicle.getMake();
            newVehicle.model = vehicle.getModel();
            newVehicle.year = vehicle.getYear() == null ? 0 : vehicle.getYear();
            newVehicle.vin = vehicle.getVin();
            newVehicle.mileage = vehicle.getMileage();
        }

        if (customer != null) {
            cherryCustomer.id = customer.getId();
            cherryCustomer.full_name = customer.getFullName();
            cherryCustomer.state = customer.getState();
            cherryCustomer.phone = customer.getPhone();
            cherryCustomer.email = customer.getEmail();
        }

        newVehicle.license = cherryCustomer.license;
        newVehicle.license_plate_state = cherryCustomer.license_plate_state;
        newVehicle.license_expiration_date = cherryCustomer.license_expiration_date;

        cherryCustomer.vehicles_attributes.add(newVehicle);
        cherryCustomer.vehicles = null;

        return cherryCustomer;
    }

    /**
     * getCustomerObject for the selected inspection's customer and vehicle; a new customer is
     * sent without its id.
     */
    public static CustomerGsonAux getCustomerObjectFromSelectedInspection(boolean isNew) {
        Inspection inspection = AppController.getSelectedInspection();
        CustomerGsonAux cherryCustomer = getCustomerObject(inspection.getCustomer(), inspection.getVehicle());
        if (isNew) {
            cherryCustomer.id = null;
        }
        return cherryCustomer;
    }

    /**
     * One part of a state text such as "UT - Utah": part 0 is the code, part 1 the name. A text
     * without that part (such as a bare code) is returned trimmed.
     */
    public static String getNameFromState(String state, int part) {
        if (state == null) {
            return null;
        }
        String[] parts = state.trim().split("\\s+-\\s+", 2);
        return part < parts.length ? parts[part].trim() : state.trim();
    }
}

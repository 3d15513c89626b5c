/*
 * Builds and sends the app's store-scoped HTTP requests for customers, vehicles, orders,
 * appointments, packages, techs, inspection answers and messages, and hands each response to the
 * caller's AsyncResponse delegate. Each public method other than the two message calls joins
 * getBaseURL(context) with one of the path constants. Most of them then add the selected store's
 * details, as query parameters on GET requests or as fields of a JSON body, and pass everything
 * with getHeaders to a new NetworkManager. Every method reads shared state from AppController (the
 * current user, the selected store and the auth token; updateOrder also reads the selected
 * inspection), so a user and a store must be selected before any call. A JSONException while
 * building a body is only printed, and the request is still sent with whatever fields were added
 * before it.
 */
package cherry.android.com.cherry.tcs.Network;

import Models.MyException;

import Network.NetworkDelegate.AsyncResponse;
import Network.NetworkManager;

import Utils.CherryAPI;
import Utils.Utilities;

import android.content.Context;

import cherry.android.com.cherry.tcs.AppController;
import cherry.android.com.cherry.tcs.Models.EpicoreInfo;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Models.TCSOrder;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its simple name with the superclass, so the parent is written with its full package name.
 * apiBase and getBaseURL are used below without qualification but are not declared here, so they
 * come from that parent.
 */
public class NetworkHelper extends Network.NetworkHelper {

    /**
     * Read on every request, so each request uses the product of the store selected at that
     * moment. A current user and a selected store must already exist.
     */
    private static String product() {
        return AppController.getCurrentUser().getSelectedStore().getProduct();
    }

    // Location
    private static final String customerCreate = apiBase + "customers";
    private static final String customerInfo = apiBase + "customers/search";
    private static final String customerList = apiBase + "customers/customer_list";
    private static final String vehicleCreate = apiBase + "vehicles";
    /**
     * orderList and orderCreate are the same path. orderSearch reaches it with an explicit GET and
     * query parameters, while createOrder uses the sendRequest overload that takes a JSON body and
     * no method argument.
     */
    private static final String orderList = apiBase + "orders";
    private static final String orderDetails = apiBase + "orders/order_details";
    private static final String packagesList = apiBase + "packages/tablet_list";
    private static final String techList = apiBase + "techs";
    private static final String orderCreate = apiBase + "orders";
    private static final String orderUpdate = apiBase + "orders/tcs_update";
    private static final String appointmentList = apiBase + "orders/appointment_list";

    //Inspection
    private static final String updateAnswers = apiBase + "update_condition_answers";
    private static final String vehicleSpecs = apiBase + "epicor_vehicle_specs";
    private static final String epicoreInfo = apiBase + "orders/retrieve_epicor_data";

    //Customer/Vehicle
    private static final String customerUpdate = apiBase + "orders/customer_update";
    private static final String vehicleUpdate = apiBase + "orders/vehicle_update";

    /**
     * Sends a GET with locationid, product and store_id in the query. The values are appended as
     * they are, without URL encoding. For example, location L1, product P and store 7 give base +
     * apiBase + "techs?locationid=L1&product=P&store_id=7".
     */
    public static void getTechList(Context context, AsyncResponse delegate){
        String url = getBaseURL(context);
        url += techList + "?locationid=" + AppController.getCurrentUser().getSelectedStore().getLocation() + "&product=" + product();

        url += "&store_id=" + AppController.getCurrentUser().getSelectedStore().getId();

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "GET", null, headers, true, delegate);
    }
    public static void createCustomer(Context context, TCSCustomer customer, AsyncResponse delegate){
        String url = getBaseURL(context) + customerCreate;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());
            // "action" carries the path constant itself, apiBase plus "customers", and not the
            // full URL built at the top of the method.
            postData.put("action", customerCreate);
            // The customer's toCreateJSON is nested under "customer". The store fields above stay
            // beside it at the top level.
            postData.put("customer", customer.toCreateJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, postData, headers, true, delegate);
    }
    public static void customerInfo(Context context, TCSCustomer customer, AsyncResponse delegate){
        String url = getBaseURL(context) + customerInfo;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());

            // With Android's org.json, putting a null value removes the key, so a missing
            // customerSysID is simply absent and never sent as JSON null.
            if(customer.getCustomerSysID() != null)
                postData.put("customerSysID", customer.getCustomerSysID());

            // A customer without a memberSysID still sends one, the string "1", so this field is
            // always present in the body.
            if(customer.getMemberSysID() != null)
                postData.put("memberSysID", customer.getMemberSysID());
            else
                postData.put("memberSysID", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        // Passes false in the flag after the headers, where most of the body requests here pass
        // true.
        networkManager.sendRequest(context, url, postData, headers, false, delegate);
    }
    public static void customerSearch(Context context, TCSCustomer customer, AsyncResponse delegate){
        String url = getBaseURL(context) + customerList;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid",  AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());

            // Only criteria the customer has set (non-null) go into the nested search object. A
            // customer with just lastName and phone set yields a search object holding those two
            // keys. An all-null customer sends an empty search object.
            JSONObject search = new JSONObject();
            if(customer.getLastName() != null){
                search.put("lastName", customer.getLastName());
            }
            if(customer.getFirstName() != null){
                search.put("firstName", customer.getFirstName());
            }
            if(customer.getPhone() != null){
                search.put("phone", customer.getPhone());
            }
            if(customer.getEmail() != null){
                search.put("email", customer.getEmail());
            }
            if(customer.getLicensePlate() != null){
                search.put("licensePlate", customer.getLicensePlate());
            }
            if(customer.getLicenseState() != null){
                search.put("licenseState", customer.getLicenseState());
            }
            if(customer.getVin() != null){
                search.put("vin", customer.getVin());
            }
            postData.put("search", search);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, postData, headers, true, delegate);
    }
    /**
     * Sends the same three store fields as createCustomer, with the vehicle's toCreateJSON nested
     * under "vehicle". No "action" field is sent here.
     */
    public static void createVehicle(Context context, TCSVehicle vehicle, AsyncResponse delegate){
        String url = getBaseURL(context) + vehicleCreate;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());
            postData.put("vehicle", vehicle.toCreateJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, postData, headers, true, delegate);
    }
    /**
     * Both search arguments may be null, and each optional filter is appended only when present.
     * store_id always comes last. Example: orderID "17" and a customer with no customerSysID give
     * ...orders?locationid=L&product=P&orderID=17&store_id=S.
     */
    public static void orderSearch(Context context, TCSOrder orderSearch, TCSCustomer customerSearch, AsyncResponse delegate){
        String url = getBaseURL(context) + orderList;
        url += "?locationid=" + AppController.getCurrentUser().getSelectedStore().getLocation() + "&product=" + product();

        if(orderSearch != null && orderSearch.getOrderID() != null){
            url += "&orderID=" + orderSearch.getOrderID();
        }

        if(customerSearch != null){
            if(customerSearch.getCustomerSysID() != null){
                url += "&customerSysID=" + customerSearch.getCustomerSysID();
            }
        }

        url += "&store_id=" + AppController.getCurrentUser().getSelectedStore().getId();

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "GET", null, headers, true, delegate);
    }

    /**
     * Sends the order lookup as a JSON body with the three store fields and a nested search
     * object. A null orderID sends that search object empty.
     */
    public static void orderDetails(Context context, String orderID, AsyncResponse delegate){
        String url = getBaseURL(context) + orderDetails;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());
            JSONObject search = new JSONObject();
            if(orderID != null){
                // orderID travels as a JSON number, so it must be a decimal integer string; "42"
                // becomes 42. A non-numeric value throws NumberFormatException, which the
                // JSONException handler does not catch, so nothing is sent.
                search.put("orderID", Integer.parseInt(orderID));
            }
            postData.put("search", search);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, postData, headers, true, delegate);
    }

    /**
     * The date is optional and is appended exactly as given, with no encoding, so it must already
     * be valid inside a URL query.
     */
    public static void appointmentList(Context context, String date, AsyncResponse delegate){
        String url = getBaseURL(context) + appointmentList;
        url += "?locationid=" + AppController.getCurrentUser().getSelectedStore().getLocation() + "&product=" + product();

        if(date != null){
            url += "&appointment_date=" + date;
        }

        url += "&store_id=" + AppController.getCurrentUser().getSelectedStore().getId();

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "GET", null, headers, true, delegate);
    }

    /**
     * The body carries only the three store fields that most calls here share.
     */
    public static void packagesList(Context context, AsyncResponse delegate){
        String url = getBaseURL(context) + packagesList;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, postData, headers, true, delegate);
    }

    /**
     * cherry_customer is added on every call, even when the customer or vehicle was already known
     * and left out of the body. It is built the same Gson round trip way as in updateOrder.
     */
    public static void createOrder(Context context, TCSOrder order, AsyncResponse delegate){
        String url = getBaseURL(context) + orderCreate;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());
            postData.put("order", order.toCreateJSON());

            // The customer's full create JSON is sent only when it has no memberSysID yet. A null
            // or "" memberSysID includes it, and a non-empty one leaves it out.
            if(order.getCustomer() != null && (order.getCustomer().getMemberSysID() == null || order.getCustomer().getMemberSysID().length() == 0)){
                postData.put("customer", order.getCustomer().toCreateJSON());
            }
            // The vehicle follows the same rule, keyed on vehicleSysID instead.
            if(order.getVehicle() != null  && (order.getVehicle().getVehicleSysID() == null || order.getVehicle().getVehicleSysID().length() == 0)){
                postData.put("vehicle", order.getVehicle().toCreateJSON());
            }

            // A missing customer or vehicle is passed on as null, which getCustomerObject leaves out.
            postData.put("cherry_customer", new JSONObject(new Gson().toJson(Utilities.getCustomerObject(order.getCustomer() == null ? null : order.getCustomer().getCherryCustomer(), order.getVehicle() == null ? null : order.getVehicle().getCherryVehicle()))));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, postData, headers, true, delegate);
    }

    /**
     * Uses toUpdateJSON for the order but toCreateJSON for customer and vehicle, and sends PUT to
     * orders/tcs_update, passing showProgress through. Unlike createOrder, a customer is sent
     * whenever one is present, whether or not it already has a sys ID.
     */
    public static void updateOrder(Context context, TCSOrder order, boolean showProgress, AsyncResponse delegate){
        String url = getBaseURL(context) + orderUpdate;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());
            postData.put("order", order.toUpdateJSON());

            if(order.getCustomer() != null) {
                postData.put("customer", order.getCustomer().toCreateJSON());
            }

            // Changes the caller's order by filling in a missing vehicle. The lines that follow
            // call getVehicle() without a null check, so this step must run before them.
            if(order.getVehicle() == null)
                order.createBasicVehicle();

            postData.put("vehicle", order.getVehicle().toCreateJSON());

            // A selected inspection takes precedence over the order's own customer and vehicle.
            // A missing customer is passed on as null.
            if(AppController.getSelectedInspection() != null){
                // Gson writes the object as a JSON string and JSONObject parses it back, so
                // cherry_customer is nested as an object, not a string. A parse failure jumps to
                // the handler and leaves the field out.
                postData.put("cherry_customer", new JSONObject(new Gson().toJson(Utilities.getCustomerObjectFromSelectedInspection(false))));
            }else{
                postData.put("cherry_customer", new JSONObject(new Gson().toJson(Utilities.getCustomerObject(order.getCustomer() == null ? null : order.getCustomer().getCherryCustomer(), order.getVehicle().getCherryVehicle()))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "PUT", postData, headers, showProgress, delegate);
    }
    /**
     * The body is the whole EpicoreInfo as Gson serializes it, plus store_id; locationid and
     * product are not added. If parsing fails, the empty object created first is what gets sent.
     */
    public static void updateAnswers(Context context, EpicoreInfo epicoreInfo, boolean showProgress, AsyncResponse delegate){
        String url = getBaseURL(context) + updateAnswers;

        JSONObject postData = new JSONObject();
        try {
            // Replaces the object made on the previous line. The store_id put afterwards
            // overwrites any store_id field that came from the serialized object.
            postData = new JSONObject(new Gson().toJson(epicoreInfo));
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "PUT", postData, headers, showProgress, delegate);
    }
    /**
     * Builds the body only from keys present in customerFields, plus the order's customerSysID and
     * memberSysID. It always sends exactly one contact member, and it sends address_primary only
     * when some address key exists.
     */
    public static void updateCustomer(Context context, TCSOrder order, Map<String, String> customerFields, boolean showProgress, AsyncResponse delegate){
        String url = getBaseURL(context) + customerUpdate;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());

            // A null customerSysID or memberSysID from the order is dropped by put rather than
            // sent as JSON null.
            postData.put("customerSysID", order.getCustomerSysID());
            //CONTACTS
            JSONArray contacts = new JSONArray();
            // contacts always holds this single member. contactTypes is sent even when empty, so
            // with neither email nor phone present the member has "contactTypes":[].
            JSONObject member = new JSONObject();
            member.put("memberSysID", order.getMemberSysID());
            if(customerFields.containsKey("lastName")){
                member.put("lastName", customerFields.get("lastName"));
            }
            if(customerFields.containsKey("firstName")){
                member.put("firstName", customerFields.get("firstName"));
            }
            JSONArray contactTypes = new JSONArray();
            // The email entry is keyed on "email", and its contactID comes from "emailID". That
            // contactID is dropped when the key is missing or null. Email is always marked as the
            // default and opted in.
            if(customerFields.containsKey("email")) {
                JSONObject email = new JSONObject();
                email.put("contactID", customerFields.get("emailID"));
                email.put("contactType", "Email");
                email.put("contactData", customerFields.get("email"));
                email.put("isDefaultEmail", true);
                email.put("optIn", true);
                contactTypes.put(email);
            }
            // The phone entry follows the same pattern with "phoneID". phoneSMS and phoneType are
            // copied only when their keys exist, and optIn is always true.
            if(customerFields.containsKey("phone")) {
                JSONObject phone = new JSONObject();
                phone.put("contactID", customerFields.get("phoneID"));
                phone.put("contactType", "Phone");
                phone.put("contactData", customerFields.get("phone"));
                if(customerFields.containsKey("phoneSMS")) {
                    phone.put("phoneSMS", customerFields.get("phoneSMS"));
                }
                if(customerFields.containsKey("phoneType")) {
                    phone.put("phoneType", customerFields.get("phoneType"));
                }
                phone.put("optIn", true);
                contactTypes.put(phone);
            }
            member.put("contactTypes", contactTypes);
            contacts.put(member);
            postData.put("contacts", contacts);

            //ADDRESS
            JSONObject address = new JSONObject();

            if(customerFields.containsKey("address1")){
                address.put("address1", customerFields.get("address1"));
            }
            if(customerFields.containsKey("address2")){
                address.put("address2", customerFields.get("address2"));
            }
            if(customerFields.containsKey("city")){
                address.put("city", customerFields.get("city"));
            }
            if(customerFields.containsKey("state")){
                address.put("state", customerFields.get("state"));
            }
            if(customerFields.containsKey("zip")){
                address.put("zip", customerFields.get("zip"));
            }
            if(customerFields.containsKey("country")){
                address.put("country", customerFields.get("country"));
            }

            // The PRIMARY marker is added after the size check, so it does not count as a field.
            // Only "zip" present gives {"zip":…,"address_sysID":"PRIMARY"}, and no address keys at
            // all leave address_primary out.
            if(address.length() > 0) {
                address.put("address_sysID", "PRIMARY");

                postData.put("address_primary", address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "PUT", postData, headers, showProgress, delegate);
    }
    /**
     * Sends POST rather than the PUT used by the other update calls. The body puts vehicleSysID
     * and the order's customerSysID at the top level beside the vehicle.
     */
    public static void updateVehicle(Context context, TCSOrder order, TCSVehicle vehicle, boolean showProgress, AsyncResponse delegate){
        String url = getBaseURL(context) + vehicleUpdate;

        JSONObject postData = new JSONObject();
        try {
            postData.put("store_id", AppController.getCurrentUser().getSelectedStore().getId());
            postData.put("locationid", AppController.getCurrentUser().getSelectedStore().getLocation());
            postData.put("product", product());

            postData.put("customerSysID", order.getCustomerSysID());
            postData.put("vehicleSysID", vehicle.getVehicleSysID());

            // The order is reduced to its orderID; no other order data goes into this body.
            JSONObject order1 = new JSONObject();
            order1.put("orderID", order.getOrderID());
            postData.put("order", order1);

            // Gson serializes the vehicle's fields directly instead of going through toCreateJSON,
            // so the key names follow the TCSVehicle field names.
            postData.put("vehicle", new JSONObject(new Gson().toJson(vehicle)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "POST", postData, headers, showProgress, delegate);
    }

    /**
     * The body holds only the VIN, so a null vin sends an empty object. No store fields are added,
     * and the flag after the headers is false.
     */
    public static void getEpicoreInfo(Context context, String vin, AsyncResponse delegate){
        String url = getBaseURL(context) + epicoreInfo;

        JSONObject postData = new JSONObject();
        try {
            postData.put("vin", vin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "POST", postData, headers, false, delegate);
    }

    /**
     * The VIN becomes a path segment, and store_id starts the query with "?" because it is the
     * only parameter. VIN V and store S give base + apiBase + "epicor_vehicle_specs/V?store_id=S".
     */
    public static void getVehicleSpecs(Context context, String vin, AsyncResponse delegate){
        String url = getBaseURL(context) + vehicleSpecs + "/" + vin;
        url += "?store_id=" + AppController.getCurrentUser().getSelectedStore().getId();

        NetworkManager networkManager = new NetworkManager();
        Map<String, String> headers = getHeaders(context, product());
        networkManager.sendRequest(context, url, "GET", null, headers, true, delegate);
    }

    /**
     * Cherry calls of the message screens; a URL that cannot be built is reported as a failure
     * (null).
     */
    public static void messageList(Context context, AsyncResponse delegate){
        // Sent as a GET with no body and the flag after the headers set to true.
        sendCherryRequest(context, "messages", "GET", null, true, delegate);
    }

    /**
     * customerId is placed in the path as given, so 42 yields customers/42/messages under the
     * CherryAPI URL. The body holds only the message text.
     */
    public static void addMessage(Context context, String customerId, String message, AsyncResponse delegate){
        JSONObject postData = new JSONObject();
        try {
            postData.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCherryRequest(context, "customers/" + customerId + "/messages", "POST", postData, false, delegate);
    }

    /**
     * The path is relative to CherryAPI.getApiUrl(context), not to getBaseURL plus apiBase. The
     * try wraps the whole statement, so a MyException from any call in it ends in
     * processFinish(null), and the delegate must accept a null result.
     */
    private static void sendCherryRequest(Context context, String path, String method, JSONObject postData, boolean showProgress, AsyncResponse delegate){
        try {
            new NetworkManager().sendRequest(context, CherryAPI.getApiUrl(context) + path, method, postData, getHeaders(context, product()), showProgress, delegate);
        } catch (MyException e) {
            delegate.processFinish(null);
        }
    }

    /**
     * Content-Type is set to JSON on every request, including GETs that carry no body.
     */
    private static Map<String, String> getHeaders(Context context, String product){
        Map<String, String> headers = new HashMap<>();

        // The auth token is read on every call. A fresh header map is built for each request.
        headers.put("Authorization", AppController.getAuth_token());
        headers.put("Content-Type", "application/json");

        return headers;
    }

}

/*
 * Drives a manual check of the networking layer from one screen. Each button sends one request
 * through a UserNetworking, StoreNetworking, CustomerNetworking or InspectionNetworking helper,
 * and every reply comes back to onNetworkFinish with a numeric code. That callback builds shared
 * state step by step: login (code 2) creates user and selects store 0, procedures (8) select
 * procedure 0, services (9) tag the first two services and select service 0, and the license
 * search (12) stores vin. Later buttons read that state, so they must be pressed in that order. A
 * camera photo, kept as base64Image, is attached to the services when they load.
 */
package cherry.android.com.cherry.Tests;

import CherryException.ProcedureException;

import Models.Service.Service;
import Models.User;

import Networking.CustomerNetworking;
import Networking.InspectionNetworking;
import Networking.Networking;
import Networking.StoreNetworking;
import Networking.UserNetworking;

import Utils.Utilities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cherry.android.com.cherry.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {


    /**
     * Log tag that logTest uses for every result message.
     */
    String TAG = "NETWORK_TESTS";

    /**
     * When true, logTest also shows each message as a short toast; when false, it only logs.
     */
    boolean displayToast = true;
    UserNetworking userNet;
    /**
     * Null until a login reply (code 2) arrives. Every button except login and take picture
     * dereferences it.
     */
    User user;
    StoreNetworking storeNet;
    CustomerNetworking customerNet;
    InspectionNetworking inspectionNet;
    Button btnLogin;
    Button btnLogout;
    Button btnGetStores;
    Button btnGetProcedures;
    Button btnGetServices;
    Button btnGetCustomer;
    Button btnGetVehicle;
    Button btnTakePicture;
    Button btnCreateInspection;
    /**
     * Request code that onActivityResult checks to recognize the camera result started by
     * takePicture.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Base64 text of the last camera thumbnail, set in onActivityResult. It is null until a photo
     * is taken.
     */
    String base64Image;
    /**
     * VIN read from the license search reply (code 12) and used by the get-vehicle button. It is
     * null before that reply arrives.
     */
    String vin;
    /**
     * Data URI prefix that the services handler joins to base64Image to form the service icons.
     */
    String base64Format = "data:image/jpg;base64,";

    /**
     * Looks up every button in activity_test and routes all their clicks to this activity's
     * onClick. It must run after setContentView, or findViewById has no views to find.
     */
    private void initViews(){
        btnLogin = findViewById(R.id.loginButton);
        btnLogout = findViewById(R.id.logoutButton);
        btnGetStores = findViewById(R.id.getStoresButton);
        btnGetProcedures = findViewById(R.id.getProceduresButton);
        btnGetServices = findViewById(R.id.getServicesButton);
        btnGetCustomer = findViewById(R.id.getCustomerButton);
        btnGetVehicle = findViewById(R.id.getVehicleButton);
        btnTakePicture = findViewById(R.id.btnTakePicture);
        btnCreateInspection = findViewById(R.id.btnCreateInspection);

        btnLogin.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnGetStores.setOnClickListener(this);
        btnGetProcedures.setOnClickListener(this);
        btnGetServices.setOnClickListener(this);
        btnGetCustomer.setOnClickListener(this);
        btnGetVehicle.setOnClickListener(this);
        btnTakePicture.setOnClickListener(this);
        btnCreateInspection.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initViews();

        // Each helper gets this activity as its Networking.iNetwork listener, so all replies land
        // in onNetworkFinish.
        userNet = new UserNetworking(this);
        storeNet = new StoreNetworking(this);
        customerNet = new CustomerNetworking(this);
        inspectionNet = new InspectionNetworking(this);
    }


    /**
     * Dispatches on the clicked view's id. Each case sends one request and returns at once; the
     * reply arrives later in onNetworkFinish.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.loginButton:
                userNet.loginJSON("tester@mail.example", "PASSWORD_PLACEHOLDER");
                break;
            case R.id.logoutButton:
                userNet.logout(user.getAuth_token());
                break;
            case R.id.getStoresButton:
                storeNet.getStores(user.getAuth_token());
                break;
            case R.id.getProceduresButton:
                // Uses the first store in the user's list, while the services request uses the
                // selected store. Both are store 0 once the login reply has set the selection.
                storeNet.getProcedures(user.getAuth_token(), user.getUserStore().get(0).getId());
                break;
            case R.id.getServicesButton:
                // Needs the procedures reply first, because that reply is what selects procedure 0
                // on the selected store.
                storeNet.getProcedureServices(user.getAuth_token(), user.getSelectedStore().getSelectedProcedure().getId(), user.getSelectedStore().getId());
                break;
            case R.id.getCustomerButton:
                // Searches with the fixed plate and state that getCustSearchParams returns.
                JSONObject params = getCustSearchParams();
                customerNet.getVehicleByLicense(user.getAuth_token(), params.optString("license"), params.optString("license_plate_state"));
                break;
            case R.id.getVehicleButton:
                // Needs the customer search first: the VIN comes from its vehicle (code 12).
                customerNet.getVehicleByVin(user.getAuth_token(), vin);
                break;
            case R.id.btnTakePicture:
                takePicture();
                break;
            case R.id.btnCreateInspection:
                createInspection();
                break;
        }
    }

    /**
     * Sends the payload built by jsonFromInspections. The services must be loaded first, because
     * that builder iterates the selected procedure's services.
     */
    private void createInspection() {
         inspectionNet.createInspection(jsonFromInspections(), user.getAuth_token());
    }

    /**
     * Starts the camera only when some activity can handle ACTION_IMAGE_CAPTURE; otherwise the
     * click does nothing. The photo comes back in onActivityResult.
     */
    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Single callback for every request. The which argument is the result code reported by the
     * networking helpers, and JSON is the response body. Codes that are not listed fall to default
     * and are ignored.
     */
    @Override
    public void onNetworkFinish(int which, String JSON) {
        switch(which){
            case 0:
                //Failure
                logTest("FAILED REQUEST");
                break;
            case 1:
                //Bad Credentials
                logTest("Bad credentials");
                break;
            case 2:
                //Logged In
                logTest("Logged in successfully");
                // A fresh User replaces any earlier one, so store and procedure selections from a
                // previous login are dropped.
                user = new User();
                user.stringToUser(JSON);
                user.setSelectedStore(0);
                break;
            case 7:
                //Stores
                logTest("Retrieved Stores");

                break;
            case 8:
                //Procedures
                logTest("Retrieved Procedure");

                try{
                    // If parsing throws ProcedureException, setSelectedProcedure is skipped and
                    // only a toast is shown.
                    user.getSelectedStore().loadProceduresFromString(JSON);
                    user.getSelectedStore().setSelectedProcedure(0);
                }catch(ProcedureException e){
                    Utilities.showToast(this,"Unable to retrieve procedure");
                }
                break;
            case 9:
                //Services
                logTest("Retrieved Services");

                // Assumes the response holds at least two services, since indexes 0 and 1 are
                // read. The icon is the data URI prefix plus the photo taken with takePicture, if
                // one was taken.
                user.getSelectedStore().getSelectedProcedure().loadServicesFromString(JSON, this);
                Service service = user.getSelectedStore().getSelectedProcedure().getServices().get(0);
                Service service2 = user.getSelectedStore().getSelectedProcedure().getServices().get(1);
                service.setItemType("rec");
                service2.setItemType("att");
                if (base64Image != null) {
                    service.setIcon(base64Format + base64Image);
                    service2.setIcon(base64Format + base64Image);
                }
                user.getSelectedStore().getSelectedProcedure().setSelectedService(0);
                break;
            case 10:
                //Customer
                logTest("Retrieved Customer");
                break;
            case 11:
                //No Customer
                logTest("No Customer Found");
                break;
            case 12:
                //Vehicle By License
                logTest("Vehicle Found by license");
                try {
                    // Takes the VIN field from the reply. A body that is not JSON is only logged,
                    // and vin keeps its earlier value.
                    vin = new JSONObject(JSON).optString(Utils.Constants.VIN);
                } catch (JSONException e) {
                    Log.d("searchCustomerVin", e.getMessage(), e);
                }
                break;
            case 28:
                //Vehicle By Vin
                logTest("Vehicle Found by vin");
                break;
            case 500:
                //Internal Server Error
                logTest("Server Error");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled captures and other request codes. The thumbnail Bitmap is read from
        // the "data" extra of the returned intent.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            base64Image = Utilities.encodeImage(imageBitmap);
        }
    }

    private void logTest(String message){
        Log.d(TAG, message);
        if(displayToast){
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the create-inspection body. It holds the selected store id as an int, fixed
     * vehicle_id and mileage, and one entry per service of the selected procedure under
     * inspections_services_attributes. A JSONException is logged, and the partly filled object is
     * still returned.
     */
    public JSONObject jsonFromInspections() {
        JSONObject inspectionJson = new JSONObject();
        try {
            // The store id must be a numeric string here; a NumberFormatException is not caught by
            // this method.
            inspectionJson.put("store_id", Integer.parseInt(user.getSelectedStore().getId()));
            inspectionJson.put("vehicle_id", 1);
            inspectionJson.put("mileage", "100");
            JSONArray inspectionsArray = new JSONArray();
            for (Service service : user.getSelectedStore().getSelectedProcedure().getServices()) {
                JSONObject srvJson = new JSONObject();
                srvJson.put("service_id", Integer.parseInt(service.getService_id()));
                try {
                    // Quantity is clamped to zero or more. For example, "3" gives 3, while "-2" or
                    // non-numeric text such as "abc" gives 0.
                    int qty = Integer.parseInt(service.getQty());
                    if (qty > -1) {
                        srvJson.put("qty", qty);
                    } else {
                        srvJson.put("qty", 0);
                    }
                } catch (NumberFormatException nfe) {
                    srvJson.put("qty", 0);
                }
                srvJson.put("status", 1);
                srvJson.put("comment", service.getChosenComment());
                srvJson.put("item_type", service.getItemType());
                srvJson.put("icon", service.getPhoto());
                inspectionsArray.put(srvJson);
            }
            inspectionJson.put("inspections_services_attributes", inspectionsArray);
        } catch (JSONException e) {
            Log.d("jsonFromInspections", e.getMessage(), e);
        }
        return inspectionJson;
    }

    /**
     * Returns the fixed plate and state that the customer button searches for.
     */
    private JSONObject getCustSearchParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("license", "y393zp");
            params.put("license_plate_state", "UT");
        } catch (JSONException e) {
            Log.d("searchCustomerVin", e.getMessage(), e);
        }
        return params;
    }
}

/*
 * Lets staff search for a customer by name, phone, email, licence plate, plate state or VIN, then
 * open a result or begin a new check-in. onCreate binds the views once, and every onResume wires
 * the listeners, reloads the logo, clears the customer data in AppController and fetches the
 * technician list when no technician is set. A search goes through NetworkHelper.customerSearch,
 * and CustomerSearchDelegate fills two parallel lists that CustomerResultAdapter displays. Picking
 * a row stores the customer and vehicle in AppController and fetches details through
 * CustomerInfoDelegate, which then starts check-in. Check-in is launched with CHECKIN_REQUEST, so
 * a CLOSE_RESULT reply also finishes this screen.
 */
package cherry.android.com.cherry.tcs;

import Adapters.ProcedureServicesAdapter;

import Network.NetworkDelegate;

import Networking.DownloadImageTask;
import Networking.ResultError;

import Utils.Json;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.SearchStateDelegateActivity;
import cherry.android.com.cherry.tcs.Adapters.CustomerResultAdapter;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Models.TCSTechnician;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CustomerSearchActivity extends SearchStateDelegateActivity implements View.OnClickListener, CustomerResultAdapter.ItemClickListener, SearchStateDelegateActivity.SearchStateInterface
{
	Button searchButton;
	Button newButton;
	Button messageButton;
	EditText firstNameEditText;
	EditText lastNameEditText;
	EditText phoneEditText;
	EditText emailEditText;
	EditText licenseNumberEditText;
	EditText VINNumberEditText;
	ImageButton vinScan;
	TextView tvNoCustomerFound;
	NestedScrollView resultLayout;
    ArrayAdapter<String> stateAdapter;
    RecyclerView resultRecycler;

    // Dealer logo shown at the top of the screen.
    GifImageView ivDashboardILogo;

    /**
     * Both lists are parsed from the same "customers" array, so index i in each describes the same
     * result row; onItemClick reads both with the same adapter position.
     */
    List<TCSCustomer> customerList;
	List<TCSVehicle>vehicleList;


	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_search);

		getViews();
	}
	
	/**
	 * setViews runs on every resume, so listeners are re-attached and the logo is downloaded again
	 * each time the screen returns. AppController's customer data is cleared only after that.
	 */
	protected void onResume(){
		super.onResume();
		setViews();
		AppController.clearTCSCustomerData();
	}
	
	private void getViews(){
		searchButton    = findViewById(R.id.searchButton);
		newButton       = findViewById(R.id.newButton);
		messageButton   = findViewById(R.id.messageButton);
        firstNameEditText = findViewById(R.id.firstName);
        lastNameEditText = findViewById(R.id.lastName);
        phoneEditText = findViewById(R.id.phoneNumber);
        emailEditText = findViewById(R.id.emailAddress);
        licenseNumberEditText = findViewById(R.id.licenseNumber);
        VINNumberEditText = findViewById(R.id.VIN);
        vinScan = findViewById(R.id.vinScan);
        selectedState = findViewById(R.id.selected_state);
		tvNoCustomerFound = findViewById(R.id.tvNoCustomerFound);
		resultRecycler  = findViewById(R.id.resultRecyler);
		resultLayout    = findViewById(R.id.resultLayout);
        ivDashboardILogo = findViewById(R.id.ivDashboardLogo);
	}
	
	private void setViews(){

		// Load the dealer logo.
		if( AppController.getCurrentUser().getLogo() != null )
			new DownloadImageTask( ivDashboardILogo,this, AppController.getCurrentUser().getAuth_token() ).execute( AppController.getCurrentUser().getLogo() );

		searchButton.setOnClickListener(this);
		newButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		vinScan.setOnClickListener(this);
		// The technician list is requested only while no technician is chosen; TechListDelegate
		// then shows the picker or an error dialog.
		if ( AppController.getCurrentTechnician() == null ) {
			NetworkHelper.getTechList(this, new TechListDelegate());
		}


		// The state field is not typed into. Gaining focus opens SearchStateActivity, after
		// storing this screen in AppController.past_activity, and it does nothing while the
		// loading dialog is showing.
		selectedState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(b && !LoadingPanel.dialog.isShowing()){
					AppController.past_activity = CustomerSearchActivity.this;
					Intent intent = new Intent(CustomerSearchActivity.this,SearchStateActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch ( v.getId() )
		{
			case R.id.searchButton:
				AppController.hideKeyboard(this);
				// A search that goodSearch rejects never reaches the network and leaves the
				// previous results on screen.
				if ( goodSearch() ) {
					NetworkHelper.customerSearch(this, getSearchCustomer(), new CustomerSearchDelegate());
				}
				break;

			// Starts check-in straight from the form without a search. Customer and vehicle are
			// built from the same fields, so plate, state and VIN go to both.
			case R.id.newButton:
				TCSCustomer searchCustomer = getSearchCustomer();
				TCSVehicle searchVehicle = getSearchVehicle();
				AppController.setCurrentCustomer(searchCustomer);
				AppController.setCurrentVehicle(searchVehicle);
				startCheckIn();
				break;

			case R.id.messageButton:
				startActivity( new Intent(this, MessagesActivity.class) );
				break;

			case R.id.vinScan:
				Intent i = new Intent(this, ScanningActivity.class);
				// Request code 1 is the code onActivityResult checks to read the scanned barcode.
				startActivityForResult(i, 1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("jake", "onActivityResult");

		if (requestCode == 1) {

			// Only a successful scan changes the VIN field; a cancelled scan leaves it as it was.
			if (resultCode == RESULT_OK) {
				String barcode = data.getStringExtra("key");
				Log.e("jake", "onActivityResult barcode=" + barcode);
				// Pull a 17-character VIN out of the scanned barcode if one is present.
				Pattern codePattern = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
				// The character class leaves out I, O and Q, as VINs do, and find takes the
				// leftmost 17-character run. For example, "*1HGCM82633A004352*" yields the inner
				// 17 characters, while a barcode with no such run is copied as scanned.
				Matcher m = codePattern.matcher(barcode);
				if( m.find() )
					VINNumberEditText.setText(m.group());
				else
					VINNumberEditText.setText(barcode);
			}
		}
		else if (requestCode == ProcedureServicesAdapter.CHECKIN_REQUEST) {
			// Check-in returns CLOSE_RESULT to close this screen as well.
			if (resultCode == ProcedureServicesAdapter.CLOSE_RESULT)
			{
				finish();
			}
		}
	}

	private boolean goodSearch()
	{
		// Rejects only one case: a plate state with every other field empty. Any other mix passes,
		// including a form that is completely empty. For example, state alone puts the error on
		// the plate field and moves focus there.
		if ( Utilities.getCleanString(selectedState).length() > 0  &&
				Utilities.getCleanString(firstNameEditText).length() <= 0 &&
				Utilities.getCleanString(lastNameEditText).length() <= 0 &&
				Utilities.getCleanString(phoneEditText).length() <= 0 &&
				Utilities.getCleanString(emailEditText).length() <= 0 &&
				Utilities.getCleanString(licenseNumberEditText).length() <= 0 &&
				Utilities.getCleanString(VINNumberEditText).length() <= 0 )
		{
			licenseNumberEditText.setError("Searching by license plate state requires at least 1 letter or number of the license plate number.");
			licenseNumberEditText.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Sets only the fields whose cleaned text is non-empty, so blank inputs stay unset in the
	 * request. The state is cut to its first two characters, which requires the cleaned state text
	 * to have at least two.
	 */
	private TCSCustomer getSearchCustomer()
	{
		TCSCustomer               customer = new TCSCustomer();
		if ( Utilities.getCleanString(firstNameEditText).length() > 0 )
			customer.setFirstName(Utilities.getCleanString(firstNameEditText));
		if ( Utilities.getCleanString(lastNameEditText).length() > 0 )
			customer.setLastName(Utilities.getCleanString(lastNameEditText));
		if ( Utilities.getCleanString(phoneEditText).length() > 0 )
			customer.setPhone(Utilities.getCleanString(phoneEditText));
		if ( Utilities.getCleanString(emailEditText).length() > 0 )
			customer.setEmail(Utilities.getCleanString(emailEditText));
		if ( Utilities.getCleanString(licenseNumberEditText).length() > 0 )
			customer.setLicensePlate(Utilities.getCleanString(licenseNumberEditText));
		if ( Utilities.getCleanString(selectedState).length() > 0 )
			customer.setLicenseState(Utilities.getCleanString( selectedState ).substring( 0,2));
		if ( Utilities.getCleanString(VINNumberEditText).length() > 0 )
			customer.setVin(Utilities.getCleanString(VINNumberEditText));

		return customer;
	}
	/**
	 * Carries only the vehicle-identifying fields: plate, state (cut to two characters as above)
	 * and VIN.
	 */
	private TCSVehicle getSearchVehicle()
	{
		TCSVehicle vehicle = new TCSVehicle();
		if ( Utilities.getCleanString(licenseNumberEditText).length() > 0 )
			vehicle.setLicensePlate(Utilities.getCleanString(licenseNumberEditText));
		if ( Utilities.getCleanString(selectedState).length() > 0 )
			vehicle.setLicenseState(Utilities.getCleanString(selectedState).substring(0,2));
		if ( Utilities.getCleanString(VINNumberEditText).length() > 0 )
			vehicle.setVin(Utilities.getCleanString(VINNumberEditText));
		return vehicle;
	}

	/**
	 * Called after every search response, including a null or unparsable one. The results panel
	 * and its heading are revealed the first time, and the "no customer" label follows whether
	 * customerList is null or empty.
	 */
	private void searchCompletion()
	{
		if(resultLayout.getVisibility() != View.VISIBLE){
			resultLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.tvResults).setVisibility(View.VISIBLE);
		}
		if ( customerList == null || customerList.size() == 0 )
			tvNoCustomerFound.setVisibility(View.VISIBLE);
		else
			tvNoCustomerFound.setVisibility(View.GONE);

		firstNameEditText.setVisibility(View.VISIBLE);
		lastNameEditText.setVisibility(View.VISIBLE);
		emailEditText.setVisibility(View.VISIBLE);;
		phoneEditText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick( View view, final int position, boolean haveVehicleList )
	{
		// Adapter positions run one ahead of list indexes, so position 1 maps to customerList[0]
		// and vehicleList[0]; the same offset is used in every branch below.
		final TCSCustomer customer = customerList.get(position-1);
		// When the row reports a vehicle list, a dialog asks whether to add a vehicle to this
		// customer, add a new household member, or cancel.
		if (haveVehicleList )
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CustomerSearchActivity.this);
			LayoutInflater inflater = LayoutInflater.from(CustomerSearchActivity.this);
			View dialogView = inflater.inflate(R.layout.dialog_add_vehicle, null);
			dialogBuilder.setView(dialogView);
			final AlertDialog dialog = dialogBuilder.show();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			Button bVehicle = dialogView.findViewById(R.id.bVehicle);
			Button bMember = dialogView.findViewById(R.id.bMember);
			Button bCancel = dialogView.findViewById(R.id.bCancel);
			bVehicle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					AppController.setCurrentCustomer(customer);
					// This path sets only the customer and leaves the current vehicle as it was;
					// CustomerInfoDelegate then fills the address and starts check-in.
					NetworkHelper.customerInfo(CustomerSearchActivity.this, AppController.getCurrentCustomer(), new CustomerInfoDelegate());
				}
			});
			bMember.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomerSearchActivity.this);
					alertDialogBuilder.setTitle("New Household Member");
					alertDialogBuilder.setPositiveButton("Copy Address", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            // The new member gets only the source customer's sys ID. The info
                            // fetch then writes the primary address into this fresh object, and
                            // the row's vehicle is stored as the current vehicle.
                            TCSCustomer customerAddress = new TCSCustomer();
							customerAddress.setCustomerSysID( customer.getCustomerSysID() );
                            AppController.setCurrentCustomer(customerAddress);
                            NetworkHelper.customerInfo(CustomerSearchActivity.this, AppController.getCurrentCustomer(), new CustomerInfoDelegate() );
                            AppController.setCurrentVehicle(vehicleList.get( position - 1  ) );
						}
					});
					alertDialogBuilder.setNegativeButton("New Address", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            // Same as above but with no address fetch, so check-in opens with the
                            // sys ID and vehicle only.
                            TCSCustomer customerAddress = new TCSCustomer();
							customerAddress.setCustomerSysID( customer.getCustomerSysID() );
                            AppController.setCurrentCustomer(customerAddress);
							AppController.setCurrentVehicle(vehicleList.get(position - 1));
                            startCheckIn();
						}
					});
					alertDialogBuilder.show();
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				}
			});
			bCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}
		else
		{
			// A row without a vehicle list goes straight to the info fetch, with both the row's
			// vehicle and customer stored first.
			AppController.setCurrentVehicle(vehicleList.get(position-1));
			AppController.setCurrentCustomer(customer );
			NetworkHelper.customerInfo(CustomerSearchActivity.this, AppController.getCurrentCustomer(), new CustomerInfoDelegate());
		}
	}

	private void startCheckIn()
	{
		// CLOSE_RESULT from this request finishes the search screen too.
		startActivityForResult(new Intent(this, CustomerCheckInActivity.class), ProcedureServicesAdapter.CHECKIN_REQUEST);
	}

	/**
	 * Parses the technician list reply. Success with at least one technician opens
	 * SelectTechnicianDialogFragment, and every other outcome, including a JSON error, shows a
	 * "Network Error" dialog whose OK finishes this screen.
	 */
	private class TechListDelegate implements NetworkDelegate.AsyncResponse
	{
		@Override
		public void processFinish(String responseStr)
		{
			try
			{
				if (responseStr != null)
				{
					JSONObject responseJson = new JSONObject(responseStr);
					JSONObject response = responseJson.optJSONObject("response");
					if (response != null)
					{
						// Status is compared without regard to case, so "Success" and "SUCCESS"
						// both pass; a missing status falls through to the message or generic
						// failure.
						if (response.has("status") && response.optString("status").equalsIgnoreCase("success"))
						{
							List<TCSTechnician> technicianList = Json.toListOfJavaClass(TCSTechnician.class, response.getJSONArray("technicians").toString(), new TypeToken<List<TCSTechnician>>()
							{
							}.getType());

							if (technicianList.size() <= 0 )
							{
								failure("No technicians found for locationID " + AppController.getCurrentUser().getSelectedStore().getLocation() );
								return;
							}
							SelectTechnicianDialogFragment selectTechnicianDialogFragment = new SelectTechnicianDialogFragment();
							selectTechnicianDialogFragment.technicianList = technicianList;
							selectTechnicianDialogFragment.show(CustomerSearchActivity.this.getFragmentManager(), "SelectTechnician");
						}
						else if ( response.has("message") )
						{
							failure( response.optString("message") );
						}
						else
						{
							failure("Server responded with a failed status for call to TechList" );
						}
					}
					else
					{
						failure("Server call to TechList failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
					}
				}
				else
				{
					failure("Server call to TechList failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
				}
			}
			catch ( JSONException je ) {
				je.printStackTrace();
				failure("Server call to TechList failed or responded with non-JSON data for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
			}
		}

		/**
		 * Builds and shows the error dialog; its only button closes the whole activity, not just
		 * the dialog.
		 */
		private void failure( String msg ) {
			AlertDialog.Builder downloadDialog = new AlertDialog.Builder(CustomerSearchActivity.this);
			downloadDialog.setTitle("Network Error");
			downloadDialog.setMessage(msg);
			downloadDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CustomerSearchActivity.this.finish();
				}
			});
			downloadDialog.setIcon(android.R.drawable.ic_dialog_alert);
			downloadDialog.show();
		}
	}

	/**
	 * Parses the search reply into customerList and vehicleList and rebuilds the result list. A
	 * failed status, null reply or JSON error leaves both lists untouched, yet searchCompletion
	 * still runs at the end.
	 */
	private class CustomerSearchDelegate implements NetworkDelegate.AsyncResponse
	{
		@Override
		public void processFinish(String responseStr)
		{
			if (responseStr != null)
			{
				try
				{
					JSONObject responseJson = new JSONObject(responseStr);
					JSONObject response = responseJson.optJSONObject("response");

					if (response != null)
					{
						if (response.has("status") && response.optString("status").equalsIgnoreCase("success"))
						{
							if ( response.has("customers") ) {
                                customerList = Json.toListOfJavaClass(TCSCustomer.class, response.getJSONArray("customers").toString(), new TypeToken<List<TCSCustomer>>() {
                                }.getType());
                                vehicleList = Json.toListOfJavaClass(TCSVehicle.class, response.getJSONArray("customers").toString(), new TypeToken<List<TCSVehicle>>() {
                                }.getType());
                            } else {
							    // A success without a "customers" key empties the lists in place,
							    // or creates empty ones on the first search, so the earlier
							    // results are not shown again.
							    if ( customerList != null )
							        customerList.clear();
							    else
							    	customerList = new ArrayList<>();

                                if ( vehicleList != null )
                                    vehicleList.clear();
                                else
                                    vehicleList = new ArrayList<>();
                            }
							// A new layout manager and adapter are attached on each successful
							// response, which replaces whatever rows were shown before.
							LinearLayoutManager layoutManager = new LinearLayoutManager(CustomerSearchActivity.this);
							layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
							if ( resultRecycler != null )
							{
								resultRecycler.setHasFixedSize( true );
								resultRecycler.setLayoutManager(layoutManager);
								CustomerResultAdapter adapter = new CustomerResultAdapter(customerList, CustomerSearchActivity.this);
								adapter.setClickListener(CustomerSearchActivity.this);
								resultRecycler.setAdapter(adapter);
							}
						}
					}
				}
				catch ( JSONException je ) {
					je.printStackTrace();
				}
			}
			searchCompletion();
		}
	}

	/**
	 * Copies the primary address from the customer-info reply into AppController's current
	 * customer. Only keys present in the reply are copied, so absent ones keep their old values.
	 */
	private class CustomerInfoDelegate implements NetworkDelegate.AsyncResponse
	{
		@Override
		public void processFinish(String responseStr)
		{
			if (responseStr != null)
			{
				try
				{
					// getJSONObject throws when the response or its customer is missing, which the
					// catch below treats like any other failed lookup.
					JSONObject object = new JSONObject( responseStr);
					object = object.getJSONObject("response");
					object = object.getJSONObject("customer");

					if ( object.has("address_primary") )
					{
						JSONObject addr = object.optJSONObject("address_primary" );
						if ( addr.has("address1") )
							AppController.getCurrentCustomer().setAddress1( addr.optString("address1"));
						if ( addr.has("city") )
							AppController.getCurrentCustomer().setCity( addr.optString("city") );
						if ( addr.has("state") )
							AppController.getCurrentCustomer().setState( addr.optString("state") );
						if ( addr.has("zip") )
							AppController.getCurrentCustomer().setZip( addr.optString("zip") );
					}
				}
				catch ( JSONException je )
				{
					je.printStackTrace();
				}
			}
			// Check-in starts whether the lookup succeeded, returned null or failed to parse, so a
			// failed fetch only means a missing address.
			startCheckIn();
		}
	}
	/**
	 * These interface callbacks do nothing on this screen, and validate always returns false.
	 */
	@Override
	public void onNetworkError(Utilities.ApiCalled apiCalled, final ResultError resultError) {

	}

	@Override
	public void on_NetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String string) {

	}

	@Override
	public void searchStateCarfax(String state) {

	}

	@Override
	public boolean validate() {
		return false;
	}
}

package cherry.android.com.cherry;

import Networking.ResultError;

import Utils.Utilities;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens whose state field is filled by SearchStateActivity. Before opening the
 * picker a screen points selectedState at its field and stores itself in
 * AppController.past_activity; the picker writes the chosen text into that field and calls
 * searchStateCarfax. The vehicle look-up replies come back through on_NetworkFinish and
 * onNetworkError.
 */
public abstract class SearchStateDelegateActivity extends AppCompatActivity {

    public EditText selectedState;

    public interface SearchStateInterface {
        void searchStateCarfax(String state);

        void on_NetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String response);

        void onNetworkError(Utilities.ApiCalled apiCalled, ResultError resultError);

        boolean validate();
    }

    // The interface methods are declared here as well, so the picker can call them through
    // past_activity (a class cannot implement its own nested interface).
    public abstract void searchStateCarfax(String state);

    public abstract void on_NetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String response);

    public abstract void onNetworkError(Utilities.ApiCalled apiCalled, ResultError resultError);

    public abstract boolean validate();
}

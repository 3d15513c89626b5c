package cherry.android.com.cherry;

import Models.Inspection;
import Models.User;

import Utils.LoadingPanel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The Application. Holds the process-wide session in statics: the current user (kept across
 * restarts when remember-me is on), the inspections and the selected one, the media container,
 * and the screen that opened the state picker.
 */
public class AppController extends Application {

    private static final String PREFERENCES = "cherry_session";
    private static final String REMEMBER_USER = "remember_user";
    private static final String USER = "user";
    private static final String BACKGROUND_INSPECTION = "background_inspection";

    private static AppController instance;
    private static User currentUser;
    protected static ArrayList<Inspection> inspections;
    private static int selectedInspection;
    private static Inspection backgroundInspection;
    private static Object imageContainer;
    /** Inspection screens alive now. */
    private static int inspectionScreens;

    /** The screen that opened the state picker; the picker fills its selectedState. */
    public static SearchStateDelegateActivity past_activity;

    /** Debug builds prefer the store "Test store 1". */
    public static boolean debug = BuildConfig.DEBUG;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A hidden dialog, so that LoadingPanel.dialog can be read before the first Show.
        LoadingPanel.dialog = new Dialog(this);

        // An inspection that was open when the app went to the background and the process ended
        // is given back once, by getBackgroundInspection.
        SharedPreferences preferences = getPreferences(this);
        String json = preferences.getString(BACKGROUND_INSPECTION, null);
        if (json != null) {
            try {
                backgroundInspection = new Gson().fromJson(json, Inspection.class);
            } catch (RuntimeException e) {
                Log.d("AppController", "Background inspection unreadable", e);
            }
            preferences.edit().remove(BACKGROUND_INSPECTION).apply();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof InspectionActivity) inspectionScreens++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof InspectionActivity) inspectionScreens--;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Back in the foreground: the kept copy is no longer needed.
                getPreferences(activity).edit().remove(BACKGROUND_INSPECTION).apply();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * When the whole UI is hidden while an inspection screen is open, the selected inspection is
     * kept in case the process ends.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Inspection inspection = getSelectedInspection();
        if (level >= TRIM_MEMORY_UI_HIDDEN && inspectionScreens > 0 && inspection != null) {
            try {
                getPreferences(this).edit().putString(BACKGROUND_INSPECTION, new Gson().toJson(inspection)).apply();
            } catch (RuntimeException e) {
                Log.d("AppController", "Background inspection not kept", e);
            }
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The logged-in user. After a restart it is read back from the preferences when remember-me
     * was on at login.
     */
    public static User getCurrentUser() {
        if (currentUser == null && instance != null) {
            SharedPreferences preferences = getPreferences(instance);
            String json = preferences.getString(USER, null);
            if (json != null && preferences.getBoolean(REMEMBER_USER, false)) {
                try {
                    currentUser = new Gson().fromJson(json, User.class);
                } catch (RuntimeException e) {
                    preferences.edit().remove(USER).apply();
                }
            }
        }
        return currentUser;
    }

    /**
     * Sets the user; with remember-me on it is also kept in the preferences.
     */
    public static void setCurrentUser(User user, Context context) {
        currentUser = user;
        SharedPreferences preferences = getPreferences(context);
        if (user != null && preferences.getBoolean(REMEMBER_USER, false)) {
            try {
                preferences.edit().putString(USER, new Gson().toJson(user)).apply();
            } catch (RuntimeException e) {
                Log.d("AppController", "User not kept", e);
            }
        } else {
            preferences.edit().remove(USER).apply();
        }
    }

    public static void setRememberUser(Context context, boolean remember) {
        SharedPreferences.Editor editor = getPreferences(context).edit().putBoolean(REMEMBER_USER, remember);
        if (!remember) {
            editor.remove(USER);
        }
        editor.apply();
    }

    /**
     * Logs the user out of the app: the user is dropped here and from the preferences.
     */
    public static void clearCurrentUser(Context context) {
        currentUser = null;
        getPreferences(context).edit().remove(USER).apply();
    }

    public static String getAuth_token() {
        User user = getCurrentUser();
        return user == null ? null : user.getAuth_token();
    }

    /**
     * Never null: an empty list is created when there is none.
     */
    public static ArrayList<Inspection> getInspections() {
        if (inspections == null) {
            inspections = new ArrayList<>();
        }
        return inspections;
    }

    public static void setInspections(ArrayList<Inspection> list) {
        inspections = list;
    }

    /**
     * Null when there is no list or the selected index is outside it.
     */
    public static Inspection getSelectedInspection() {
        if (inspections == null || selectedInspection < 0 || selectedInspection >= inspections.size()) {
            return null;
        }
        return inspections.get(selectedInspection);
    }

    public static void setSelectedInspection(int index) {
        selectedInspection = index;
    }

    public static int getSelectedInspectionIndex() {
        return selectedInspection;
    }

    /**
     * The inspection kept when the process ended in the background, once; null otherwise.
     */
    public static Inspection getBackgroundInspection(Context context) {
        Inspection inspection = backgroundInspection;
        backgroundInspection = null;
        return inspection;
    }

    /**
     * The service or brake measurement whose media is being taken.
     */
    public static void setImageContainer(Object container) {
        imageContainer = container;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Logs the class and method that called it.
     */
    public static void functionReport() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length - 1; i++) {
            if (stack[i].getMethodName().equals("functionReport") && stack[i].getClassName().equals(AppController.class.getName())) {
                StackTraceElement caller = stack[i + 1];
                Log.d("functionReport", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
                return;
            }
        }
    }
}

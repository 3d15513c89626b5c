package Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * The one app-wide modal "loading" dialog. While it is up, the state pickers are not opened.
 */
public class LoadingPanel {

    /**
     * Never null: AppController creates a hidden dialog when the app starts, and Show replaces it.
     */
    public static Dialog dialog;

    public static void Show(Activity activity) {
        Show(activity, "Loading...");
    }

    public static void Show(Activity activity, String message) {
        HideLoad();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        dialog = progress;
        progress.show();
    }

    /**
     * Hides the dialog; does nothing when none is showing.
     */
    public static void HideLoad() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // The activity that showed it is already gone.
            }
        }
    }
}

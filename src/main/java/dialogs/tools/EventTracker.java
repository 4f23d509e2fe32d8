package dialogs.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Shared state of the dialogs: the host activity, the app's preferences with their editor and the
 * app configuration. Events go to the log: no analytics service is reached from this build.
 */
public class EventTracker {

    public Context context;
    public FragmentActivity activity;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public AppConfig config;

    public EventTracker(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
        init();
    }

    /**
     * Opens the default preferences and their editor once; later calls keep them.
     */
    public void init() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            editor = preferences.edit();
        }
    }

    public void trackEvent(String category, String action, String label) {
        if (config.trackingEnabled)
            Log.i("EventTracker", category + " | " + action + " | " + label);
    }

    /**
     * Whether the device is online. The display arguments are the caller's hints for a message
     * about a missing connection; this build shows none and only answers.
     */
    public boolean checkConnection(boolean showDialog, boolean showToast, FragmentActivity host,
                                   String message, DialogInterface.OnClickListener onRetry) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}

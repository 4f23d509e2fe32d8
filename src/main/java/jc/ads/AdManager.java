package jc.ads;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

import dialogs.tools.EventTracker;
import dialogs.tools.ResponseListener;

/**
 * Ad settings and helpers of the app: the banner's preferences and configuration, event logging,
 * the connection check before ads, and form requests to the app's server.
 */
public class AdManager extends EventTracker {

    /**
     * The same object as the tracker's config, typed for the ad settings.
     */
    public AdConfig config;
    /**
     * The same object as the tracker's preferences.
     */
    public SharedPreferences prefs;
    public BannerAdView bannerView;
    public static boolean startAppInitialized = false;

    /**
     * The three flags ask for banner, full-screen and native ads; this app shows banners only, and
     * the flags are kept for its callers.
     */
    public AdManager(Context context, AdConfig config, boolean bannerAds, boolean fullScreenAds, boolean nativeAds) {
        super(context, config);
        this.config = config;
        prefs = preferences;
    }

    public void logEvent(String event, String type, String info) {
        if (config.eventTrackingEnabled)
            Log.i("AdManager", event + " | " + type + " | " + info);
    }

    /**
     * Ads need a connection; the display arguments are handed on to checkConnection.
     */
    public boolean canShowAds(boolean showDialog, boolean showToast, FragmentActivity host,
                              String message, DialogInterface.OnClickListener onRetry) {
        return checkConnection(showDialog, showToast, host, message, onRetry);
    }

    /**
     * Hands the activity on to the dialogs that are shown next.
     */
    public void prepareAds(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts the form to url off the main thread and hands the reply, parsed as a JSON array, to
     * the listener on the main thread with the given code and the HTTP status. Any failure (no
     * connection, an error status, a reply that is no JSON array) hands on null.
     */
    public void sendRequest(final String url, final ContentValues form, final ResponseListener listener, final String code) {
        new AsyncTask<Void, Void, JSONArray>() {
            int status = -1;

            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, Object> field : form.valueSet()) {
                        if (body.length() > 0)
                            body.append('&');
                        body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    return new JSONArray(readReply(connection));
                } catch (Exception e) {
                    logEvent("exception", "sendRequest " + code, e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                listener.onResponseWithCode(result, code, status);
            }
        }.execute();
    }

    /**
     * Reads a connection's reply as UTF-8 text, then closes the connection. An error status throws.
     */
    public static String readReply(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            reply.write(buffer, 0, n);
        in.close();
        connection.disconnect();
        return reply.toString("UTF-8");
    }
}

/*
 * Sets up app-wide state when the process starts. It builds the ad manager, whose preferences
 * double as the app's store, then reads user settings, loads the saved channel list from the
 * database and picks theme resources. The results live in static fields that activities and
 * adapters read directly, so onCreate must finish before they are used. loadChannels fills
 * storedChannels and channelTwitterNames together, and restartApp schedules a relaunch and ends
 * the process.
 */
package com.lordevo.newsheadlines;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Vector;

import jc.ads.AdManager;

public class App extends Application {


    @Override
    public void onCreate() {

        adConfig = new AppAdConfig(this);
        // Built first because prefs below is taken from it and logEvent forwards to it.
        adsManager = new AdManager(this, adConfig, true, true, true);
        prefs = adsManager.preferences;
        loadPreferences();
        // The default font size comes from the normalTextSize dimension resource when FONT_SIZE
        // was never saved.
        normalTextSize = prefs.getFloat("FONT_SIZE", getResources().getDimension(R.dimen.normalTextSize));
        // Replaces the nvmEnabled value that loadPreferences just derived from the image option.
        nvmEnabled = prefs.getBoolean("NVM", true);
        loadChannels(getApplicationContext());
        // themeName must be read before applyTheme, which compares it; an empty default selects
        // the dark resource set.
        themeName = PreferenceManager.getDefaultSharedPreferences(this).getString("THEME", "");
        applyTheme();
        // Applied before super.onCreate, using the platform theme chosen by applyTheme.
        setTheme(platformTheme);

        super.onCreate();

        // Counts launches: the stored value goes up by one on every process start, so 0 becomes 1
        // on the first run.
        int whatIsNew = prefs.getInt("WHAT_IS_NEW6", 0);
        whatIsNew++;
        prefs.edit().putInt("WHAT_IS_NEW6", whatIsNew).commit();
    }


    static boolean updating;
    static SharedPreferences prefs;

    static int loadCount = 0;
    static boolean channelsLoading = false;
    static boolean animationEnabled;
    static boolean imagesEnabled;

    public static AppAdConfig adConfig;
    static AdManager adsManager;

    protected static int thumbWidth = 300, thumbHeight = 300;
    protected static int refreshIntervalMs = 3 * 60 * 1000;
    protected static boolean autoRefresh = false;
    protected static boolean forceRefresh = false;
    public static int borderDrawable;
    public static int drawerIconRes;
    public static ColorStateList textColors;
    public static int textColor;
    public static int appCompatTheme;
    public static int platformTheme;

    public static Vector<String> channelTwitterNames = new Vector<String>(10);
    public static Vector<ChannelInfo> storedChannels = new Vector<ChannelInfo>(10);
    public static HashMap<String, ChannelInfo> channelCache = new HashMap<String, ChannelInfo>(10);

    public static boolean busy = false;
    public static boolean reportSent = false, reportPending = false;
    public static String lastChannel = "";
    public static String themeName = "";
    public static int maxStoredChannels = 10;
    public static int storedChannelCount = 0;
    public static int cacheSize = 2;
    public static float normalTextSize = 5.0f;
    public static boolean nvmEnabled = true, debugMode = false;


    private void loadPreferences() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        animationEnabled = pref.getBoolean(getString(R.string.key_enableAnimation), true);

        // The option is stored as a string and parsed. 1 keeps both flags on, 2 turns nvmEnabled
        // off, 3 turns images off, and any other number leaves both on.
        int imgOption = Integer.parseInt(pref.getString(getString(R.string.key_image_options), "1"));
        imagesEnabled = true;
        nvmEnabled = true;

        if (imgOption == 1)
            nvmEnabled = true;

        if (imgOption == 2)
            nvmEnabled = false;
        if (imgOption == 3)
            imagesEnabled = false;


    }


    public void applyTheme() {

        String[] themeArray = getResources().getStringArray(R.array.theme_array_values);
        // Only the second entry of theme_array_values selects the light resources; any other name,
        // including the empty default, falls to the dark set.
        if (themeName.equals(themeArray[1])) {
            borderDrawable = R.drawable.border_botton_white;
            drawerIconRes = R.drawable.navigation_drawer_white;
            textColors = getResources().getColorStateList(R.color.tweeta_text_white);
            textColor = Color.WHITE;
            appCompatTheme = R.style.Theme_AppCompat_Light;
            platformTheme = android.R.style.Theme_Light;

        } else {
            borderDrawable = R.drawable.border_botton;
            drawerIconRes = R.drawable.navigation_drawer_black;
            textColors = getResources().getColorStateList(R.color.tweeta_text);
            textColor = Color.BLACK;
            appCompatTheme = R.style.Theme_AppCompat;
            platformTheme = android.R.style.Theme_Black;
        }

    }


    public static void logMessage(String tag, String message) {
    }


    static void logEvent(String event, String type, String info) {

        // Depends on onCreate having built adsManager.
        adsManager.logEvent(event, type, info);

    }


    public static void setUpdating(boolean val) {
        updating = val;
    }



    public static void loadChannels(Context context) {

        // Names are cleared first so that a reload does not duplicate entries.
        channelTwitterNames.removeAllElements();

        ChannelDbHelper channelDbHelper = new ChannelDbHelper(context);

        try {
            storedChannels = channelDbHelper.getChannels();

            // The trailing report entry is added only when at least one channel is stored, so an
            // empty database leaves the list empty.
            if (storedChannels.size() > 0) {

                for (ChannelInfo rowItem : storedChannels) {
                    channelTwitterNames.addElement(rowItem.getIconName());

                }
                channelTwitterNames.addElement("report"); // added at the end of the channels list

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts the report entry too: 3 stored channels give 4 names and a count of 4, while none
        // give 0.
        storedChannelCount = channelTwitterNames.size();
        channelsLoading = false;

    }


    public static void restartApp(Context context, int delay) {

        // The delay is in milliseconds and is added to the current wall-clock time; 0 becomes 2
        // ms.
        if (delay == 0)
            delay = 2;

        Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getActivity(context, 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);
        // Ends the process right after scheduling, so the alarm's launch intent starts the app
        // fresh.
        System.exit(2);
    }


}

/*
 * Lets the user browse channels by region and category, backed by two server requests whose
 * replies both come back through onResponseWithCode. Startup sends a request tagged Regions. Its
 * reply, or the bundled regions asset when the reply is null, becomes CategoryGroup objects shown
 * in the drawer by ChannelExpandableAdapter. Picking a category there calls openCategory, whose
 * reply is parsed into channelCategories and pushed into ChannelChooserFragment as parallel
 * arrays. Parse failures raise a retry dialog only while the activity is visible. The stored
 * channels button fills the fragment from App's saved list instead.
 */
package com.lordevo.newsheadlines;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevo.adapters.ChannelExpandableAdapter;

import dialogs.tools.ResponseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsChooserNav extends android.support.v7.app.AppCompatActivity implements ResponseListener {

    private DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private ExpandableListView drawerList;
    ChannelChooserFragment channelsFragment;
    LinearLayout drawerView;
    /**
     * Built from each category reply; each Category holds the ChannelInfo list that
     * showRegionChannels reads.
     */
    public ArrayList<Category> channelCategories;
    /**
     * Built from the regions reply and handed by reference to the drawer adapter in setupDrawer.
     */
    ArrayList<CategoryGroup> regions;
    /**
     * True only between onResume and onPause; it gates showConfirmDialog.
     */
    boolean visible = false;

    private String[] channelNames;
    private String[] channelTwitterNames;
    private TextView showStoredButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the AppCompat views are created with it.
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer_layout);
        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };

        // Lets the action bar home button drive the drawer; see onOptionsItemSelected and
        // onPostCreate.
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        channelsFragment = new ChannelChooserFragment();
        Bundle bundle = new Bundle();
        // Starts the fragment in its loading state; setupDrawer or the channel reply hides it
        // later.
        bundle.putBoolean("SHOW_LOADING" , true);
        channelsFragment.setArguments(bundle);

        showStoredButton= (TextView) findViewById(R.id.showStoredChannelsButton);
        showStoredButton.setTextColor(App.textColors);
        showStoredButton.setBackgroundResource(R.drawable.tweeta_button);


        showStoredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelsFragment != null)
                    showStoredChannels();
            }
        });

        // The fragment is added once here and then reused; later replies update it in place
        // instead of replacing it.
        getSupportFragmentManager().beginTransaction().add(R.id.gggframe_layout, channelsFragment).commit();


        // Shown only until the flag is saved, which showHintDialog does before displaying.
        if (!App.prefs.getBoolean("HINT_CHANNEL_CHHOSER", false))
            showHintDialog(R.string.hint_channel_chooser, R.string.what_is_new_title);

        setTitle(R.string.loading_channels_list_title);

        // The result is OK regardless of what the user does here.
        setResult(RESULT_OK);
        // Called last, after the fragment and drawer views exist, because the reply handler uses
        // both.
        fetchRegions();

    }


    /**
     * Reads the category at this index of channelCategories, not of regions. All arrays share
     * index i; isNewChannel carries isNew.
     */
    private void showRegionChannels(int region) {
        ArrayList<ChannelInfo> channelInfoList = channelCategories.get(region).getChannels();
        int size = channelInfoList.size();
        channelNames = new String[size];
        channelTwitterNames = new String[size];
        // The channel reply carries no tab or sort index, so these come from whatever each
        // ChannelInfo was constructed with.
        int[] channelOrder = new int[size];
        int[] channelCat = new int[size];
        boolean[] isNew = new boolean[size];

        for (int i = 0; i < size; i++) {

            ChannelInfo channelInfo = channelInfoList.get(i);
            channelNames[i] = channelInfo.getName();
            channelTwitterNames[i] = channelInfo.getIconName();
            isNew[i] = channelInfo.isNew();
            channelCat[i] = channelInfo.getTabIndex();
            channelOrder[i] = channelInfo.getSortIndex();

        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_LOADING" , false);
        bundle.putStringArray("ChannelsList", channelNames);
        bundle.putStringArray("channelsTwitterName", channelTwitterNames);
        bundle.putBooleanArray("isNewChannel", isNew);
        bundle.putIntArray("ChannelsCat", channelCat);
        bundle.putIntArray("ChannelsOrder", channelOrder);
        // Pushes into the existing fragment rather than creating a new one.
        channelsFragment.updateFromBundle(bundle);
        drawerList.setItemChecked(region, true);
        // drawerView is assigned in setupDrawer, which runs before any category can be chosen from
        // the drawer.
        drawerLayout.closeDrawer(drawerView);

    }


    public void showHintDialog(int msgId, int titleId) {


        // Save the state
        App.prefs.edit().putBoolean("HINT_CHANNEL_CHHOSER", true).commit();

        // The flag is committed before the dialog is built, so the hint never shows again even if
        // this dialog is closed without pressing OK.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(msgId).setTitle(titleId);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        AlertDialog alert = dialog.create();
        alert.setIcon(R.drawable.loading_icon);
        alert.show();

    }


    public void showConfirmDialog(int msgId, int titleId) {
        // While paused, the dialog is skipped entirely, so an error that arrives in the background
        // leaves no prompt.
        if (visible) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(msgId).setTitle(titleId);

            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                    // Declining leaves the screen as if Back were pressed.
                    onBackPressed();
                }
            });
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                    // Accepting retries the regions request, for a failed channel list too.
                    fetchRegions();
                }
            });

            AlertDialog alert = dialog.create();
            alert.setIcon(R.drawable.loading_icon);
            alert.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button tap to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onMessage(String resp) { }





    @Override
    public void onResponse(JSONArray json) {

    }

    @Override
    public void onResponseWithCode(JSONArray json, String resultCode, int status) {


        // Every other result code, including the Channles tag sent by openCategory, goes to the
        // channel branch below.
        if (resultCode.equals("Regions")) {

            if (json == null) {
                // A null reply falls back to the bundled regions asset; that loader returns an
                // empty array on failure, giving a drawer with no groups.
                json = loadRegionsFromAssets();
            }
            try {

                String categoryKey = "CategoryEn";
                String regionKey = "RegionEn";

                Locale loc = ChannelsChooserNav.this.getResources().getConfiguration().locale;

                String currLang = loc.getLanguage();
                // The language picks the JSON keys: a locale such as ar gives CategoryAr and
                // RegionAr, and any other gives the En keys.
                if (currLang.startsWith("ar")) {
                    categoryKey = "CategoryAr";
                    regionKey = "RegionAr";
                }

                int count = json.length();
                regions = new ArrayList<CategoryGroup>(count);

                for (int i = 0; i < count; i++) {
                    // Each region object needs a region name and a category array whose items
                    // carry a category name, Order and CatID; a missing key throws JSONException
                    // and aborts the whole list.
                    JSONObject jsonObj = (JSONObject) json.get(i);
                    JSONArray categoryJson = jsonObj.getJSONArray("category");
                    ArrayList<Category> channelCategoryList = new ArrayList<Category>();

                    CategoryGroup categoryGroup = new CategoryGroup();
                    categoryGroup.setName(jsonObj.getString(regionKey));

                    for (int index = 0; index < categoryJson.length(); index++) {
                        JSONObject childJObj = (JSONObject) categoryJson.get(index);
                        String name = childJObj.getString(categoryKey);
                        Category item = new Category();
                        int order = childJObj.getInt("Order");
                        int id = childJObj.getInt("CatID");
                        item.setName(name);
                        item.setCatId(id);
                        item.setOrder(order);
                        channelCategoryList.add(item);
                    }

                    categoryGroup.setCategories(channelCategoryList);
                    regions.add(categoryGroup);
                }

                // Only reached when every region parsed; it installs the adapter and opens the
                // drawer.
                setupDrawer();
            } catch (JSONException e) {

                // On a parse failure, regions may be partly built, but the drawer is not set up.
                showConfirmDialog(R.string.loading_channels_list_error, R.string.loading_channels_list_title);
                App.logEvent("exception", "Error loading Regions", e.toString());
            }
        } else {

            try {
                if (json == null) {
                    // A null channel reply has no asset fallback, unlike regions; the user is
                    // offered the retry dialog.
                    showConfirmDialog(R.string.loading_channels_list_error,
                            R.string.loading_channels_list_title);
                    App.logEvent("info", "Error loading Regions", "json is null");
                } else {
                    String categoryKey = "CategoryEn";

                    Locale loc = ChannelsChooserNav.this.getResources().getConfiguration().locale;

                    String currentLanguage = loc.getLanguage();
                    if (currentLanguage.startsWith("ar"))
                        categoryKey = "CategoryAr";

                    int count = json.length();
                    channelCategories = new ArrayList<Category>(count);

                    for (int i = 0; i < count; i++) {

                        JSONObject jsonObj = (JSONObject) json.get(i);
                        String categoryName = jsonObj.getString(categoryKey);
                        JSONArray channelsJson = jsonObj.getJSONArray("channels");
                        ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
                        Category category = new Category();
                        category.setName(categoryName);

                        for (int j = 0; j < channelsJson.length(); j++) {
                            JSONObject channelObj = (JSONObject) channelsJson.get(j);
                            String name = channelObj.getString("ChannelName");
                            String twitterName = channelObj.getString("TwitterName");
                            // The server flags new channels with 1; any other number means not
                            // new.
                            boolean isNew = channelObj.getInt("new") == 1;
                            // A channel counts as stored when its TwitterName value is already in
                            // App's loaded list.
                            boolean isStored = App.channelTwitterNames.contains(twitterName);
                            channels.add(new ChannelInfo(name, twitterName, isStored, isNew));
                        }

                        category.setChannels(channels);
                        channelCategories.add(category);

                    }

                    // Opens the first category; an empty reply has none, so the list is emptied
                    // and the loading indicator hidden.
                    if (channelCategories.isEmpty()) {
                        channelsFragment.updateList(new ArrayList<ChannelRow>());
                        channelsFragment.setLoadingState(View.GONE);
                    } else
                        showRegionChannels(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showConfirmDialog(R.string.loading_channels_list_error, R.string.loading_channels_list_title);
                // Logged through the ad manager directly, with the user event type instead of
                // exception.
                App.adsManager.logEvent("user", "Error loading Channels", e.getMessage());

            }
        }
    }


    private JSONArray loadRegionsFromAssets() {
        final JSONArray regions = new JSONArray();
        BufferedReader bufferedReader = null;
        try {

            // Lines are joined without separators; JSON needs none between tokens.
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("regions")));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }

            return new JSONArray(buffer.toString());


        } catch (IOException e) {

            // Read failures show the retry dialog, log the error and return the empty array
            // created above.
            try {
                showConfirmDialog(R.string.loading_channels_list_error, R.string.loading_channels_list_title);
                App.logEvent("exception", "Error reading Regions from file ", e.getMessage());

            } finally {
                if (bufferedReader != null)
                    try {
                        bufferedReader.close();
                    } catch (IOException e1) {
                    }
            }

            return regions;

        } catch (JSONException e) {

            // Parse failures are handled the same way as read failures.
            try {
                showConfirmDialog(R.string.loading_channels_list_error, R.string.loading_channels_list_title);
                App.logEvent("exception", "Error reading Regions from file ", e.getMessage());
                e.printStackTrace();

            } finally {
                if (bufferedReader != null)
                    try {
                        bufferedReader.close();
                    } catch (IOException e1) {
                    }
            }
            return regions;

        } finally {
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
        }

    }

    public void setupDrawer() {
        drawerView = (LinearLayout) findViewById(R.id.drawer_view);
        // The adapter reads regions by reference, so this must run after regions is filled.
        drawerList.setAdapter(new ChannelExpandableAdapter(this, regions));
        drawerLayout.openDrawer(drawerView);

        // Hides the loading state the fragment started in.
        channelsFragment.setLoadingState(View.GONE);
    }

    private void fetchRegions() {

        ContentValues formValues = new ContentValues();
        // Both requests send this same form field.
        formValues.put("ddd", "22");

        // The reply comes back to onResponseWithCode with result code Regions.
        App.adsManager.sendRequest("https://newsapp.example/ssl/news/php/Region_Cat.php", formValues, this, "Regions");

    }


    public void openCategory(String categoryName, int catId) {
        // Loading shows until the category reply is handled; an empty reply hides it again.
        channelsFragment.setLoadingState(View.VISIBLE);
        drawerLayout.closeDrawer(Gravity.START);
        // catId is appended as the CatID query parameter, so 7 gives CatID=7.
        String reqUrl = "https://newsapp.example/ssl/news/php/channelslist.php?CatID=" + catId;
        getSupportActionBar().setTitle(categoryName);

        ContentValues formValues = new ContentValues();
        formValues.put("ddd", "22");

        App.adsManager.sendRequest(reqUrl, formValues, this, "Channles");

    }



    public void showStoredChannels(){

        // storedChannelCount includes the trailing report name, so it is above 0 whenever any
        // channel is stored; with none, the current list and title stay.
        if (App.storedChannelCount > 0) {
            ArrayList<ChannelRow> rows = new ArrayList<ChannelRow>(App.storedChannelCount);
            for (ChannelInfo rowItem : App.storedChannels) {
                // Stored rows are marked as stored; only names, icon names and new flags are
                // carried over.
                ChannelRow row = new ChannelRow(rowItem.getName(), rowItem.getIconName(), true, rowItem.isNew());
                rows.add(row);
            }
            channelsFragment.updateList(rows);

            drawerLayout.closeDrawer(Gravity.START);
            getSupportActionBar().setTitle(R.string.savedChannels);
        }
    }


}

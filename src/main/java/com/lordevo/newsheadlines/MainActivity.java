/*
 * Puts the tabs fragment in main_content and builds a three-item drawer whose positions map to
 * actions in the click listener. On a first start, tab 0 is shown and the chooser is opened for a
 * result when no channel is stored. When the chooser returns, the channels are reloaded and a new
 * tabs fragment replaces the old one at the same tab. After recreation the restored fragment is
 * looked up instead of being made again.
 */
package com.lordevo.newsheadlines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordevo.adapters.DrawerItem;
import com.lordevo.adapters.DrawerItemAdapter;

import java.util.ArrayList;

import dialogs.tools.RateDialog;

/**
 * The main screen: a tab per stored channel and the report tab, and a drawer that opens the
 * channel chooser, refreshes the current channel and opens the rate dialog.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Ties the chooser's result to onActivityResult.
     */
    private static final int REQUEST_CHOOSE_CHANNELS = 1;
    private DrawerLayout drawerLayout;
    /**
     * The tabs fragment now shown. showTabs replaces it, and the drawer's refresh item uses it.
     */
    ChannelTabsFragment tabsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's theme is set before any view is inflated, so that the action bar and the
        // content use it.
        setTheme(App.appCompatTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(App.drawerIconRes);

        // The order of these items fixes the positions the listener tests: 0 opens the chooser, 1
        // refreshes, and any other position opens the rate dialog.
        ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
        drawerItems.add(new DrawerItem(getString(R.string.drawer_channels), R.drawable.loading_icon));
        drawerItems.add(new DrawerItem(getString(R.string.drawer_refresh), R.drawable.ic_info));
        drawerItems.add(new DrawerItem(getString(R.string.drawer_rate), R.drawable.ic_warning));
        ListView drawerList = (ListView) findViewById(R.id.main_drawer);
        drawerList.setAdapter(new DrawerItemAdapter(this, R.layout.drawer_item, drawerItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(Gravity.START);
                if (position == 0)
                    openChannelsChooser();
                else if (position == 1)
                    tabsFragment.refreshCurrentChannel();
                else
                    new RateDialog(App.adsManager, MainActivity.this, App.adConfig)
                            .show(getSupportFragmentManager(), "RateDialog");
            }
        });

        // A null state means a first start. After recreation the fragment manager has already put
        // back the tabs fragment, so only the reference is needed; replacing it would throw the
        // restored one away.
        if (savedInstanceState == null) {
            showTabs(0);
            if (App.storedChannelCount == 0)
                openChannelsChooser();
        } else {
            tabsFragment = (ChannelTabsFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        }
    }

    private void showTabs(int selectedTab) {
        // The field is set before commit, so later drawer clicks reach the new fragment and not
        // the one it replaces.
        tabsFragment = new ChannelTabsFragment(selectedTab);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, tabsFragment).commit();
    }

    private void openChannelsChooser() {
        startActivityForResult(new Intent(this, ChannelsChooserNav.class), REQUEST_CHOOSE_CHANNELS);
    }

    /**
     * The chooser always returns RESULT_OK: the tabs are built again from the stored channels,
     * on the tab that was selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_CHANNELS) {
            // The selected tab is read from the old fragment before showTabs replaces it. For
            // example, if tab 2 was shown, the rebuilt tabs open on tab 2 again.
            App.loadChannels(this);
            showTabs(tabsFragment.getSelectedTab("onActivityResult"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer, and returning true stops further handling of the
        // item.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else
                drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void logDebug(String message) {
        if (App.debugMode)
            Log.d("MainActivity", message);
    }

    public void onTabsCreated() {
        logDebug("tabs created: " + App.storedChannelCount);
    }

    public void showHintDialog(int iconId, int titleId, int messageId, int buttonId, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(buttonId, listener).create();
        // The icon is set on the dialog after it has been created from the builder.
        dialog.setIcon(iconId);
        dialog.show();
    }

    public void openUrl(String url) {
        // The article screen reads the address from the URL extra.
        startActivity(new Intent(this, URLWebViewActivity.class).putExtra("URL", url));
    }
}

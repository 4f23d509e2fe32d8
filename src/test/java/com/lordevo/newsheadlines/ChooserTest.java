/*
 * Robolectric tests of the channel chooser screen, started the way a user reaches it, with the
 * stub news server run by the Host rule. firstStart or fromMainDrawer has the main screen start
 * the chooser; startChooser then builds that activity and runs the main looper until the region
 * drawer has an adapter. The tests open a category, check rows and press buttons, then turn the
 * drawer and channel list into plain strings (drawerText, rows, stored) and compare them with
 * fixed expectations. The main and chooserIntent fields hold the latest main screen and the intent
 * it used, so the chooser's result can be returned to that same screen later.
 */
package com.lordevo.newsheadlines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The channel chooser, from the app's start: the main screen opens it, the user picks channels. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    /**
     * The drawer as drawerText writes it: each region's name, ": ", its categories joined by ", ",
     * then "; ". The Gulf region with Local News and Business gives "Gulf: Local News, Business;
     * ".
     */
    static final String DRAWER = "Gulf: Local News, Business; World: International, Sports; ";
    /**
     * Set by firstStart or the category test. fromMainDrawer and startChooser read it, so a main
     * screen must be started before either is called.
     */
    MainActivity main;
    /**
     * The intent the main screen sent to open the chooser, kept so Host.returnResult can answer
     * exactly that request.
     */
    Intent chooserIntent;

    /**
     * Before each test, starts the stub server if none answers yet. After each test, clears the
     * proxy settings and closes every activity started through Host.
     */
    @Rule
    public final Host host = new Host();

    // The drawer from the server; the hint once.
    @Test
    public void drawerListsRegionsAndHintShowsOnce() throws Exception {
        ChannelsChooserNav first = firstStart();
        assertEquals(DRAWER, drawerText(first));
        // The first start shows the hint dialog; keep it so the second opening can be compared
        // with it.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.getString(R.string.hint_channel_chooser), message(hint));
        first.finish();
        ChannelsChooserNav second = fromMainDrawer();
        assertEquals(DRAWER, drawerText(second));
        // assertSame proves that no newer dialog was shown, so opening the chooser a second time
        // does not show the hint again.
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
    }

    // No server, the drawer comes from assets/regions.
    @Test
    public void unreachableServerBuildsDrawerFromAssets() throws Exception {
        // Routes http and https through a proxy on local port 9, so every request fails. The
        // drawer must still match DRAWER, which it can only get from the bundled regions asset.
        Host.serverUnreachable(true);
        ChannelsChooserNav chooser = firstStart();
        assertEquals(DRAWER, drawerText(chooser));
        assertEquals(chooser.getString(R.string.hint_channel_chooser), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    // A category's channels, their "new" mark and stored state.
    @Test
    public void categoryShowsChannelsNewMarkAndStoredState() throws Exception {
        // Stores Desert Herald before the main screen starts, so the chooser is expected to show
        // it as checked.
        new ChannelDbHelper(RuntimeEnvironment.getApplication()).addChannel("Desert Herald", "DesertHerald", false);
        App.loadChannels(RuntimeEnvironment.getApplication());
        main = Host.start(MainActivity.class, null);
        // With one stored channel, the main screen does not open the chooser on its own.
        assertNull(shadowOf(main).peekNextStartedActivity());
        ListView list = openCategory(fromMainDrawer(), 0, 0);
        // Desert Herald is checked only because it was stored. Coast Times carries the NEW mark,
        // so its channel_row_new view is visible.
        assertEquals("[ ] Gulf Daily|[ ] Coast Times NEW|[x] Desert Herald|", rows(list));
    }

    // Check stores, uncheck removes; a restart and the main screen's tabs follow.
    @Test
    public void checkingStoresUncheckingRemovesAndTabsFollow() throws Exception {
        ChannelsChooserNav chooser = firstStart();
        ListView list = openCategory(chooser, 0, 0);
        // Check Gulf Daily, check Coast Times, then tap Gulf Daily again to uncheck it. The row
        // string then shows that a second tap removes the channel.
        check(list, 0);
        check(list, 1);
        check(list, 0);
        assertEquals("[ ] Gulf Daily|[x] Coast Times NEW|[ ] Desert Herald|", rows(list));
        App.loadChannels(chooser); // a restart reads the database again
        // After reloading, the list holds the one stored channel's icon name followed by "report".
        assertEquals(Arrays.asList("CoastTimes", "report"), App.channelTwitterNames);
        chooser.finish();
        // Returns RESULT_OK to the main screen through the chooser's own request, so the main
        // screen rebuilds its tabs from the database.
        Host.returnResult(main, chooserIntent, Activity.RESULT_OK);
        Host.runUntil(() -> main.tabsFragment.getView() != null);
        assertEquals(2, App.storedChannelCount);
        // The first child of sliding_tabs holds one view per tab: one stored channel plus the
        // report tab makes 2.
        assertEquals(2, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
    }

    // "Saved channels" lists the channels stored from two categories.
    @Test
    public void savedChannelsListsStoredOnes() throws Exception {
        ChannelsChooserNav chooser = firstStart();
        // Stores Gulf Daily from the first category, then opens the second category, so the stored
        // channels come from two categories.
        check(openCategory(chooser, 0, 0), 0);
        ListView list = openCategory(chooser, 0, 1);
        assertEquals("[ ] Gulf Markets Today|[ ] Trade Ledger NEW|", rows(list));
        check(list, 1);
        chooser.findViewById(R.id.showStoredChannelsButton).performClick();
        // The same ListView now lists the stored channels from both categories, all checked, and
        // Trade Ledger keeps its NEW mark.
        assertEquals("[x] Gulf Daily|[x] Trade Ledger NEW|", rows(list));
        assertEquals(chooser.getString(R.string.savedChannels), chooser.getSupportActionBar().getTitle());
    }

    // A failed channel list offers a retry; Yes asks for the regions again, No leaves.
    @Test
    public void failedChannelListRetriesOrLeaves() throws Exception {
        ChannelsChooserNav chooser = firstStart();
        // Made unreachable only after the drawer has loaded, so the next category request is the
        // one that fails.
        Host.serverUnreachable(true);
        AlertDialog retry = failCategory(chooser);
        // The current adapter is kept so the wait below can tell when the drawer has been rebuilt.
        ExpandableListAdapter before = drawer(chooser).getExpandableListAdapter();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes asks for the regions again. With the server still unreachable, the new adapter is
        // built from the assets and must give the same text.
        Host.runUntil(() -> drawer(chooser).getExpandableListAdapter() != before);
        assertEquals(DRAWER, drawerText(chooser));
        assertFalse(chooser.isFinishing());
        failCategory(chooser).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the looper so the finish asked for by the No button has run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
    }

    // Rule: stored order kept, a duplicate keeps its place, the middle one can be removed.
    @Test
    public void dbKeepsOrderAndRemovesMiddle() {
        ChannelDbHelper db = new ChannelDbHelper(RuntimeEnvironment.getApplication());
        // Each added channel is given the next tab index. Adding "b" a second time leaves its
        // index at 1 and adds no row, so the result is "a0 b1* c2 ".
        db.addChannel("A", "a", false);
        db.addChannel("B", "b", true);
        db.addChannel("C", "c", false);
        db.addChannel("B", "b", true);
        assertEquals("a0 b1* c2 ", stored(db.getChannels()));
        // Removing the middle channel moves "c" down from index 2 to 1.
        db.removeChannel("b");
        assertEquals("a0 c1 ", stored(db.getChannels()));
    }

    // Rule: an Arabic locale reads RegionAr and CategoryAr.
    @Test
    @Config(qualifiers = "ar")
    public void arabicLocaleShowsArabicNames() throws Exception {
        // The expected text has the same "region: category, category; " shape as DRAWER, with the
        // names taken from the Arabic fields.
        assertEquals("الخليج: أخبار محلية, اقتصاد وأعمال; العالم: أخبار دولية, رياضة; ", drawerText(firstStart()));
    }

    // Rule: a regions reply with a missing key gives the retry dialog and no new drawer.
    @Test
    public void regionsReplyWithMissingKeyShowsRetry() throws Exception {
        ChannelsChooserNav chooser = firstStart();
        ExpandableListAdapter before = drawer(chooser).getExpandableListAdapter();
        // The reply is fed straight to the chooser, tagged "Regions" with code 200. Its only
        // object carries just "category".
        chooser.onResponseWithCode(new JSONArray("[{\"category\":[]}]"), "Regions", 200);
        assertEquals(chooser.getString(R.string.loading_channels_list_error), message(ShadowAlertDialog.getLatestAlertDialog()));
        // The failed reply must not replace the drawer's adapter, so the drawer keeps its earlier
        // content.
        assertSame(before, drawer(chooser).getExpandableListAdapter());
        assertEquals(DRAWER, drawerText(chooser));
    }

    // Rule: a channel list reply with no category empties the list and ends the loading.
    @Test
    public void emptyChannelListReplyShowsNoChannels() throws Exception {
        ChannelsChooserNav chooser = firstStart();
        ListView list = openCategory(chooser, 0, 0);
        // Clicking the second category starts a load. The reply, tagged "Channles" with code 200,
        // is fed right after the click and before the looper runs, so this empty array is the
        // reply the chooser handles.
        category(chooser, 0, 1).performClick();
        chooser.onResponseWithCode(new JSONArray("[]"), "Channles", 200);
        assertEquals(View.GONE, chooser.findViewById(R.id.chooser_loading).getVisibility());
        // An empty array leaves the adapter with no rows, so rows returns "".
        assertEquals("", rows(list));
    }

    /** The first start: no stored channel, so the main screen opens the chooser. */
    ChannelsChooserNav firstStart() throws Exception {
        // Nothing is stored yet, so the main screen starts the chooser itself.
        main = Host.start(MainActivity.class, null);
        return startChooser();
    }

    /** Later: the first item of the main screen's drawer opens the chooser. */
    ChannelsChooserNav fromMainDrawer() throws Exception {
        ListView items = main.findViewById(R.id.main_drawer);
        // Builds the first drawer row from the adapter and clicks it, which has the main screen
        // start the chooser.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        return startChooser();
    }

    ChannelsChooserNav startChooser() throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call sees only an
        // activity started since the previous call.
        chooserIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelsChooserNav.class.getName(), chooserIntent.getComponent().getClassName());
        ChannelsChooserNav chooser = Host.start(ChannelsChooserNav.class, chooserIntent);
        // The region drawer's adapter is set only when the regions reply arrives, so the looper is
        // run until it exists.
        Host.runUntil(() -> drawer(chooser).getExpandableListAdapter() != null);
        return chooser;
    }

    static ExpandableListView drawer(ChannelsChooserNav chooser) {
        return chooser.findViewById(R.id.left_drawer);
    }

    static View category(ChannelsChooserNav chooser, int region, int index) {
        // Builds a new child view from the adapter instead of finding one on screen. The tests
        // rely on that view handling its own click.
        return drawer(chooser).getExpandableListAdapter().getChildView(region, index, false, null, drawer(chooser));
    }

    static ListView openCategory(ChannelsChooserNav chooser, int region, int index) throws Exception {
        View loading = chooser.findViewById(R.id.chooser_loading);
        category(chooser, region, index).performClick();
        // The loading view shows as soon as the category is clicked, before any reply arrives. It
        // hides once the channel list has been filled.
        assertEquals(View.VISIBLE, loading.getVisibility());
        Host.runUntil(() -> loading.getVisibility() == View.GONE);
        return chooser.findViewById(R.id.chooser_list);
    }

    static AlertDialog failCategory(ChannelsChooserNav chooser) throws Exception {
        // The latest dialog is remembered so the wait can tell a newly shown one from it. Category
        // 0,0 is always the one clicked.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        category(chooser, 0, 0).performClick();
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chooser.getString(R.string.loading_channels_list_error), message(retry));
        assertTrue(retry.isShowing());
        return retry;
    }

    static String drawerText(ChannelsChooserNav chooser) {
        ExpandableListView view = drawer(chooser);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group view is a TextView holding the region name. Each child view's textView1
            // holds a category name, joined by ", " from the second one on.
            text.append(((TextView) adapter.getGroupView(g, true, null, view)).getText()).append(": ");
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                text.append(c > 0 ? ", " : "").append(((TextView) adapter.getChildView(g, c, false, null, view)
                        .findViewById(R.id.textView1)).getText());
            text.append("; ");
        }
        return text.toString();
    }

    /** Each row as the user sees it: its check box, name and the "new" mark when visible. */
    static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CheckBox check = row.findViewById(R.id.channel_row_check);
            // A checked Desert Herald row without a visible mark gives "[x] Desert Herald|". A
            // visible channel_row_new view adds " NEW" before the bar.
            text.append(check.isChecked() ? "[x] " : "[ ] ").append(check.getText())
                    .append(row.findViewById(R.id.channel_row_new).getVisibility() == View.VISIBLE ? " NEW|" : "|");
        }
        return text.toString();
    }

    static void check(ListView list, int i) {
        // Clicks the check box of a newly built row. The next rows call shows the result only if
        // that click updates the adapter's state.
        list.getAdapter().getView(i, null, list).findViewById(R.id.channel_row_check).performClick();
    }

    static String stored(Vector<ChannelInfo> channels) {
        StringBuilder text = new StringBuilder();
        for (ChannelInfo c : channels)
            text.append(c.getIconName()).append(c.getTabIndex()).append(c.isNew() ? "* " : " ");
        return text.toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}

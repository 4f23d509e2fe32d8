/*
 * Robolectric tests of the main screen, with the Host rule starting the stub news server and
 * closing each test's activities. mainWith stores channels and loads them before starting the main
 * screen, so no chooser opens. page clicks a tab and runs the main looper until that tab's
 * fragment shows more than one item. The tests cover the path from the splash screen to the main
 * screen, the tabs and their titles, paging older headlines into the RecyclerView, the merged
 * report tab, the cached page when offline, the article and share intents, reused row views, the
 * time-ago text and Tweeta parsing.
 */
package com.lordevo.newsheadlines;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;
import java.util.Vector;

import com.squareup.picasso.Picasso;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Gives each test the stub server and closes the activities it started through Host.
     */
    @Rule
    public final Host host = new Host();

    /** Stores the channels as the chooser does, then starts the main screen. */
    private static MainActivity mainWith(String... names) {
        ChannelDbHelper dbHelper = new ChannelDbHelper(RuntimeEnvironment.getApplication());
        for (String name : names)
            dbHelper.addChannel(name.replaceAll("(.)([A-Z])", "$1 $2"), name, false);
        // Loaded before the main screen starts, so it sees the stored channels and does not open
        // the chooser.
        App.loadChannels(RuntimeEnvironment.getApplication());
        return Host.start(MainActivity.class, null);
    }

    private static ViewGroup tabs(MainActivity main) {
        // The first child of sliding_tabs holds one view per tab, in tab order.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    /** The headlines of a tab, once its first page has come. */
    private static TweetaAdapter page(MainActivity main, int tab) throws Exception {
        tabs(main).getChildAt(tab).performClick();
        // The fragment, its view and a first page must all exist. A list of one item holds only
        // the loading row, so more than one item means headlines have arrived.
        Host.runUntil(() -> main.tabsFragment.channelFragments.get(tab) != null
                && main.tabsFragment.channelFragments.get(tab).getView() != null
                && list(main, tab).getAdapter().getItemCount() > 1);
        return (TweetaAdapter) list(main, tab).getAdapter();
    }

    private static RecyclerView list(MainActivity main, int tab) {
        return main.tabsFragment.channelFragments.get(tab).getView().findViewById(R.id.tweests_list);
    }

    @Test
    public void startShowsSplashThenMainActivityWhichOpensTheChooser() {
        Activity splash = Host.start(Splash.class, null);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The splash starts nothing at first. After 1000 ms of looper clock it must have started
        // the main screen and be finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Host.start(MainActivity.class, next);
        assertEquals(App.appCompatTheme, main.getThemeResId());
        // No channel is stored, so the main screen opens the chooser.
        assertEquals(ChannelsChooserNav.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsHaveServerIconsFollowTheTitleAndHintTheReportTwice() throws Exception {
        // the first start: the chooser stores the channels, and their icons load afresh, not from
        // Picasso's memory of an earlier test, while the collector runs
        for (String name : new String[]{"GulfDaily", "CoastTimes"})
            Picasso.with(RuntimeEnvironment.getApplication()).invalidate("http://newsapp.example/NewsTweets/icons/" + name + ".jpg");
        MainActivity main = Host.start(MainActivity.class, null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        new ChannelDbHelper(main).addChannel("Gulf Daily", "GulfDaily", false);
        new ChannelDbHelper(main).addChannel("Coast Times", "CoastTimes", false);
        // The two channels are stored the way the chooser stores them, then the result is returned
        // to the main screen's request.
        Host.returnResult(main, chooser, Activity.RESULT_OK);
        Host.runUntil(() -> {
            System.gc();
            // The main screen writes each channel's icon to a file named by its icon name. The
            // collector runs on every round of the wait.
            return new File(main.getFilesDir(), "GulfDaily").exists() && new File(main.getFilesDir(), "CoastTimes").exists();
        });
        // Two channel tabs plus the report tab.
        assertEquals(3, tabs(main).getChildCount());
        // The title follows the selected tab: a channel tab shows that channel's display name.
        Host.runUntil(() -> main.getTitle().toString().equals("Gulf Daily"));

        tabs(main).getChildAt(1).performClick();
        Host.runUntil(() -> main.getTitle().toString().equals("Coast Times"));
        // Visits the report tab three times, returning to the first tab each time, so the title is
        // checked on every visit.
        for (int i = 0; i < 3; i++) {
            tabs(main).getChildAt(2).performClick();
            Host.runUntil(() -> main.getTitle().toString().equals(main.getString(R.string.report_hint_title)));
            tabs(main).getChildAt(0).performClick();
            Host.runUntil(() -> main.getTitle().toString().equals("Gulf Daily"));
        }
        int hints = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (shadowOf((android.app.AlertDialog) dialog).getMessage().toString().equals(main.getString(R.string.report_hint)))
                hints++;
        // The report hint is shown on the first two visits only, so three visits must give exactly
        // 2 such dialogs.
        assertEquals(2, hints);
    }

    @Test
    public void channelTabListsNewestHeadlinesThenTheOlderPageBelow() throws Exception {
        TweetaAdapter adapter = page(mainWith("GulfDaily"), 0);
        // the 10 newest headlines and a loading row
        assertEquals(11, adapter.getItemCount());
        assertTrue(adapter.tweetas.get(0).getText().startsWith("New city park opens"));

        RecyclerView list = (RecyclerView) adapter.fragment.getView().findViewById(R.id.tweests_list);
        TextView timeAgo = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tweeta_element_timeago);
        // The time-ago text of each headline begins with "since ".
        assertTrue(timeAgo.getText().toString().startsWith("since "));

        list.scrollToPosition(7);
        // Scrolling to position 7 asks for the next page of older headlines, which brings the
        // count to at least 15.
        Host.runUntil(() -> adapter.getItemCount() >= 15);
        // the page below the last headline is empty: the loading row goes and every headline stays
        list.scrollToPosition(adapter.getItemCount() - 1);
        // The loading row is held as a null entry at the end of tweetas. The wait ends when the
        // empty page below has removed it.
        Host.runUntil(() -> adapter.tweetas.lastElement() != null);
        // and back up to the top, as a reader does; the list keeps them all
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            // Scrolls one position at a time, letting each bind and any load run before the next.
            list.scrollToPosition(i);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(15, adapter.getItemCount());
        long lastId = Long.MAX_VALUE;
        int headlines = 0;
        for (Tweeta tweeta : adapter.tweetas) {
            if (tweeta != null) {
                // Ids must strictly decrease, which proves newest-first order and no repeated
                // headline across the two pages.
                assertTrue(Long.parseLong(tweeta.getIdStr()) < lastId);
                lastId = Long.parseLong(tweeta.getIdStr());
                headlines++;
            }
        }
        assertEquals(15, headlines);
    }

    @Test
    public void reportTabMergesAllChannelsNewestFirstWithLogos() throws Exception {
        MainActivity main = mainWith("GulfDaily", "CoastTimes");
        // The wait lasts until both channels' icon files exist, so the report rows can find a logo
        // for each source.
        Host.runUntil(() -> new File(main.getFilesDir(), "GulfDaily").exists() && new File(main.getFilesDir(), "CoastTimes").exists());
        TweetaAdapter adapter = page(main, 2);
        // 20 merged headlines from the two channels. Every entry is read below without a null
        // check, so this tab's list must hold no loading row.
        assertEquals(20, adapter.getItemCount());
        long last = Long.MAX_VALUE;
        Vector<String> sources = new Vector<String>();
        for (Tweeta tweeta : adapter.tweetas) {
            // createdAt may repeat across channels, so the order is only checked to be
            // non-increasing.
            assertTrue(tweeta.getCreatedAt() <= last);
            last = tweeta.getCreatedAt();
            sources.add(tweeta.source);
        }
        assertTrue(sources.contains("GulfDaily") && sources.contains("CoastTimes"));
        ImageView logo = list(main, 2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tweeta_element_logo_view);
        // A report row shows the logo of its source channel.
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void unreachableServerShowsTheCachedPage() throws Exception {
        // Loading the first page while online stores it, and the offline start below is expected
        // to show that stored page.
        String newest = page(mainWith("GulfDaily"), 0).tweetas.get(0).getText();
        Host.serverUnreachable(true);
        TweetaAdapter offline = page(Host.start(MainActivity.class, null), 0);
        // The stored page comes back as the same 10 headlines plus the loading row, newest first.
        assertEquals(11, offline.getItemCount());
        assertEquals(newest, offline.tweetas.get(0).getText());
    }

    @Test
    public void headlineOpensItsArticleAndShareSendsIt() throws Exception {
        MainActivity main = mainWith("GulfDaily");
        TweetaAdapter adapter = page(main, 0);
        Tweeta newest = adapter.tweetas.get(0);
        android.view.View row = list(main, 0).findViewHolderForAdapterPosition(0).itemView;

        row.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(URLWebViewActivity.class.getName(), article.getComponent().getClassName());
        // A row click opens the article screen and passes the headline's link in the "URL" extra.
        assertEquals("http://newsapp.example/articles/gulfdaily/new-city-park-opens", article.getStringExtra("URL"));

        row.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share sends a chooser intent that wraps the real intent. Its EXTRA_TEXT must carry the
        // channel's display name, the headline and its expanded link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Gulf Daily") && text.contains(newest.getText())
                && text.contains(newest.getExpandedUrl()));
    }

    @Test
    public void reusedRowShowsItsOwnPictureAndLink() throws Exception {
        MainActivity main = mainWith("GulfDaily");
        TweetaAdapter adapter = page(main, 0);
        // the newest headline has a picture and a link, the next one neither
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list(main, 0), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.tweeta_element_img_view).getVisibility());
        adapter.onBindViewHolder(row, 1);
        row.itemView.findViewById(R.id.card_view).performClick();
        // After the rebind, a click must start nothing, so binding must reset the link the holder
        // had for headline 0.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void articleScreenKeepsItsOwnPageWhenTheUserComesBack() {
        String first = "http://newsapp.example/articles/gulfdaily/new-city-park-opens";
        // Built directly instead of through Host, so this test destroys it itself at the end.
        ActivityController<URLWebViewActivity> firstScreen = Robolectric.buildActivity(URLWebViewActivity.class,
                new Intent().putExtra("URL", first)).setup();
        Host.start(URLWebViewActivity.class, new Intent().putExtra("URL", "http://newsapp.example/articles/gulfdaily/recycling-drive"));
        // Another article screen ran in between. Coming back must not make the first one load the
        // second screen's URL.
        firstScreen.pause().stop().restart().resume();
        assertEquals(first, shadowOf((WebView) firstScreen.get().findViewById(R.id.webView)).getLastLoadedUrl());
        firstScreen.pause().stop().destroy();
    }

    @Test
    public void drawerOpensTheChooserRefreshesAndTheTabsFollowTheChooser() throws Exception {
        MainActivity main = mainWith("GulfDaily", "CoastTimes");
        ListView drawer = main.findViewById(R.id.main_drawer);
        TweetaAdapter adapter = page(main, 1);
        // An array, so the anonymous observer can set the flag from inside.
        boolean[] refreshed = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // Drawer item 1 is expected to send a change notification to the open tab's adapter.
        shadowOf(drawer).performItemClick(1);
        assertTrue(refreshed[0]);

        shadowOf(drawer).performItemClick(0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelsChooserNav.class.getName(), chooser.getComponent().getClassName());
        new ChannelDbHelper(main).addChannel("World Wire", "WorldWire", false);
        Host.returnResult(main, chooser, Activity.RESULT_OK);
        shadowOf(getMainLooper()).idle();
        // Three stored channels plus the report tab. The selected tab stays at index 1 after the
        // tabs are rebuilt.
        assertEquals(4, tabs(main).getChildCount());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void timeAgoCountsMinutesHoursAndDaysInEnglishAndArabic() throws Exception {
        TweetaAdapter adapter = page(mainWith("GulfDaily"), 0);
        Method timeAgo = TweetaAdapter.class.getDeclaredMethod("timeAgo", long.class, long.class);
        // Reflection with setAccessible reaches timeAgo(now, createdAt), both in milliseconds.
        timeAgo.setAccessible(true);
        // A minute is 60000 ms. now is set to 1000 minutes so every age below stays positive.
        long minute = 60000, now = 1000 * minute;
        // Each pair gives an age in minutes and the text expected for it. 150 minutes reads "two
        // hours", 1500 minutes (25 hours) reads "a day", and 15840 minutes (11 days) reads "11
        // days".
        String[][] english = {{"0", "now"}, {"1", "since a minute"}, {"2", "since two minutes"}, {"7", "since 7 minutes"},
                {"11", "since 11 minutes"}, {"60", "since an hour"}, {"150", "since two hours"}, {"660", "since 11 hours"},
                {"1500", "since a day"}, {"2880", "since two days"}, {"15840", "since 11 days"}};
        for (String[] age : english)
            assertEquals(age[1], timeAgo.invoke(adapter, now, now - Long.parseLong(age[0]) * minute));
        // In the Arabic locale, a count of 11 takes the singular unit word, while 7 keeps the
        // plural.
        adapter.locale = new Locale("ar");
        assertEquals("since 11 minute", timeAgo.invoke(adapter, now, now - 11 * minute));
        assertEquals("since 11 hour", timeAgo.invoke(adapter, now, now - 660 * minute));
        assertEquals("since 11 day", timeAgo.invoke(adapter, now, now - 15840 * minute));
        assertEquals("since 7 minutes", timeAgo.invoke(adapter, now, now - 7 * minute));
    }

    @Test
    public void tweetaCleansItsUrlAndSurvivesTheJsonRoundTrip() throws Exception {
        Tweeta linked = new Tweeta("7", "Park opens https://t.co/x", "Mon", 5L, "http://a.example/p", "a.example/p",
                "https://t.co/x", "GulfDaily", "");
        assertTrue(linked.hasUrl());
        assertEquals("Park opens  ", linked.getText());
        // With no expanded link, the display address inside the text is replaced by the literal
        // "<display_url>".
        assertEquals("Park opens <display_url>",
                new Tweeta("8", "Park opens a.example/p", "Mon", 5L, "", "a.example/p", "", "GulfDaily", "").getText());
        assertFalse(new Tweeta("9", "No link", "Mon", 5L, "", "", "", "GulfDaily", "").hasUrl());

        // A Tweeta rebuilt from toJson must keep its text, id, time, link and source channel.
        Tweeta copy = new Tweeta(linked.toJson());
        assertEquals(linked.getText(), copy.getText());
        assertEquals(linked.getIdStr(), copy.getIdStr());
        assertEquals(linked.getCreatedAt(), copy.getCreatedAt());
        assertEquals(linked.getExpandedUrl(), copy.getExpandedUrl());
        assertTrue(copy.hasUrl());
        assertEquals("GulfDaily", copy.source);
    }
}

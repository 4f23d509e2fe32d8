/*
 * Robolectric tests of the ad side of the app, run under the Host rule and using its start,
 * runUntil, serverUnreachable and rotate helpers. They check that sendRequest hands the listener
 * either a parsed array or null, together with its code and status, on the main thread. They also
 * check the chain of banner requests read back from the AdManager log, the stop-ads label and its
 * web dialog, and the rate dialog opened from the main screen's drawer. Some tests change shared
 * preferences or the connection before starting a screen, because the screen reads them while it
 * is built.
 */
package com.lordevo.newsheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialogs.tools.ResponseListener;
import dialogs.tools.WebDialog;
import jc.ads.BannerAdView;

/** Form requests, the article banner, the stop-ads label, the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The server path shared by the form-request tests.
     */
    private static final String PHP = "https://newsapp.example/ssl/news/php/";
    /**
     * Set by openRateDialog and by the rotation test; rateDialog and assertStoreOpened read it.
     */
    private MainActivity main;

    @Rule
    public final Host host = new Host();

    // --- 1. AdManager.sendRequest

    static class Reply {
        JSONArray array;
        String code;
        int status;
        /**
         * Stays null until the listener runs, so it doubles as the flag that request waits on.
         */
        Boolean onMain;
    }

    /**
     * Sends a one-field form with the code "Regions", which the listener must get back unchanged.
     */
    private static Reply request(String url) throws Exception {
        ContentValues form = new ContentValues();
        form.put("ddd", "22");
        Reply reply = new Reply();
        App.adsManager.sendRequest(url, form, new ResponseListener() {
            public void onResponse(JSONArray response) {
            }

            public void onMessage(String message) {
            }

            public void onResponseWithCode(JSONArray response, String code, int status) {
                reply.array = response;
                reply.code = code;
                reply.status = status;
                // Records whether the callback ran on the main looper, as onPostExecute does.
                reply.onMain = Looper.myLooper() == Looper.getMainLooper();
            }
        }, "Regions");
        // sendRequest returns at once and replies later, so the test waits until the listener has
        // run.
        Host.runUntil(() -> reply.onMain != null);
        return reply;
    }

    @Test
    public void sendRequestPostsFormAndHandsJsonArrayToListenerOnMainThread() throws Exception {
        Reply reply = request(PHP + "Region_Cat.php");
        assertEquals(2, reply.array.length());
        assertEquals("Gulf", reply.array.getJSONObject(0).getString("RegionEn"));
        assertEquals("Regions", reply.code);
        assertEquals(200, reply.status);
        assertTrue(reply.onMain);
    }

    @Test
    public void sendRequestHandsNullWhenServerUnreachable() throws Exception {
        Host.serverUnreachable(true);
        Reply reply = request(PHP + "Region_Cat.php");
        // A failed connection still reaches the listener, with a null array and the same code.
        assertNull(reply.array);
        assertEquals("Regions", reply.code);
        assertTrue(reply.onMain);
    }

    @Test
    public void sendRequestHandsNullForReplyThatIsNoJsonArray() throws Exception {
        // An error status makes readReply throw, so the array is null. The status was taken before
        // the reply was read, so it is still 404.
        Reply missing = request(PHP + "channelslist.php?CatID=99");
        assertNull(missing.array);
        assertEquals(404, missing.status);
        // Here the status is 200, but the body is no JSON array, so parsing throws and null is
        // handed on.
        Reply icon = request("http://newsapp.example/NewsTweets/icons/GulfDaily.jpg");
        assertNull(icon.array);
        assertEquals(200, icon.status);
    }

    // --- 2. The article screen's banner

    private static URLWebViewActivity article() {
        // Opens the article screen the same way MainActivity.openUrl does, with the address in the
        // URL extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), URLWebViewActivity.class)
                .putExtra("URL", "http://newsapp.example/articles/gulfdaily/new-city-park-opens");
        return Host.start(URLWebViewActivity.class, intent);
    }

    /** The info part of each AdManager.logEvent line. */
    private static List<String> adLog() {
        List<String> infos = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager"))
            infos.add(item.msg.substring(item.msg.lastIndexOf(" | ") + 3));
        return infos;
    }

    private static void offline() {
        // With no active network, checkConnection answers false, and so canShowAds does too.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so the work that clicks and starts have posted
        // is done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void articleBannerRunsNetworkChainThenGivesUp() throws Exception {
        URLWebViewActivity article = article();
        // The banner is added as the first child of the ad container.
        assertTrue(((ViewGroup) article.findViewById(R.id.adViewView)).getChildAt(0) instanceof BannerAdView);
        Host.runUntil(() -> adLog().contains("All Ad Networks fail"));
        List<String> chain = new ArrayList<>();
        // Only the request and give-up lines are kept, so other log lines don't change the order
        // being checked.
        for (String info : adLog())
            if (info.startsWith("Ad Requested") || info.startsWith("All Ad"))
                chain.add(info);
        // The first network is asked again after the second, and only then does the banner give
        // up.
        assertEquals(Arrays.asList("Ad Requested- FaceBook", "Ad Requested- StartApp", "Ad Requested- FaceBook",
                "All Ad Networks fail"), chain);
        // After the give-up, no ad view is left in the ad layout.
        assertEquals(0, ((ViewGroup) article.findViewById(R.id.lLAds)).getChildCount());
    }

    @Test
    public void articleBannerOfflineAsksNoNetwork() {
        offline();
        article();
        idle();
        // Offline, exactly one line is logged, and no network is asked.
        assertEquals(Arrays.asList("Ad Requested while no connection"), adLog());
    }

    // --- 3. The stop-ads label

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void stopAdsLabelGoneByDefault() {
        // The label stays hidden while its preference is unset.
        assertEquals(View.GONE, article().findViewById(R.id.tvStopAds).getVisibility());
    }

    @Test
    public void stopAdsLabelColoursCycleWithUseCount() {
        int red = RuntimeEnvironment.getApplication().getColor(R.color.wRed);
        // The expected background and text colour for each value of the use count modulo 4.
        int[][] backgroundAndText = {{red, Color.WHITE}, {Color.BLACK, Color.WHITE}, {Color.BLACK, red}, {red, Color.BLACK}};
        for (int i = 0; i < 4; i++) {
            // counts 0, 5, 10, 15: count % 4 is i
            App.prefs.edit().putBoolean(key(R.string.spShowStopAds), true).putInt(key(R.string.spUseCount), i * 5).commit();
            TextView label = article().findViewById(R.id.tvStopAds);
            assertEquals(View.VISIBLE, label.getVisibility());
            // The count is put in the message, so a failure names the iteration it came from.
            assertEquals("count " + i * 5, backgroundAndText[i][0], ((ColorDrawable) label.getBackground()).getColor());
            assertEquals("count " + i * 5, backgroundAndText[i][1], label.getCurrentTextColor());
        }
    }

    /** An article screen whose stop-ads label the user has tapped. */
    private static URLWebViewActivity stopAdsTapped() {
        // The label is shown only when this preference is set before the screen starts.
        App.prefs.edit().putBoolean(key(R.string.spShowStopAds), true).commit();
        URLWebViewActivity article = article();
        article.findViewById(R.id.tvStopAds).performClick();
        idle();
        return article;
    }

    @Test
    public void stopAdsTapOpensWebDialogOnStopAdsLink() {
        URLWebViewActivity article = stopAdsTapped();
        Fragment dialog = article.getSupportFragmentManager().findFragmentByTag("WebMessageDialogFragment");
        assertTrue(dialog instanceof WebDialog);
        // The tap hands the article screen to the ad manager through prepareAds.
        assertSame(article, App.adsManager.activity);
        WebView page = dialog.getView().findViewById(R.id.wvWebMessage);
        // The stop-ads link is loaded with a query string added after it.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(App.adConfig.stopAdsLink + "?"));
    }

    @Test
    public void stopAdsDialogRetriesItsPageAfterAnErrorAndFollowsOwnLinks() {
        App.prefs.edit().putString(key(R.string.spStopAdsLink), "https://devstudio.example/stop-ads").commit();
        URLWebViewActivity article = stopAdsTapped();
        View dialog = article.getSupportFragmentManager().findFragmentByTag("WebMessageDialogFragment").getView();
        WebView page = dialog.findViewById(R.id.wvWebMessage);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String loaded = shadowOf(page).getLastLoadedUrl();
        // After an error, the first finished page reloads the same address; the second finish
        // shows the page and hides the spinner.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", loaded);
        client.onPageFinished(page, loaded);
        assertEquals(loaded, shadowOf(page).getLastLoadedUrl());
        client.onPageFinished(page, loaded);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.pbWedMessageLoading).getVisibility());
        // A link on the stop-ads link's own host is not overridden, so the WebView loads it
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://devstudio.example/plans"));
    }

    @Test
    public void webDialogOkOnOwnLinkShowsItInTheDialog() {
        URLWebViewActivity article = article();
        App.adsManager.prepareAds(article);
        WebDialog dialog = new WebDialog(App.adsManager, "https://devstudio.example/stop-ads", "Stop ads",
                "https://devstudio.example/plans", "test", 1, 1, 0);
        dialog.show(article.getSupportFragmentManager(), "WebMessageDialogFragment");
        idle();
        // OK on a dialog with its own link keeps the dialog open and loads that link, with a
        // query, in the same WebView.
        dialog.getView().findViewById(R.id.bMessageOk).performClick();
        idle();
        assertTrue(dialog.getDialog().isShowing());
        WebView page = dialog.getView().findViewById(R.id.wvWebMessage);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://devstudio.example/plans?"));
    }

    @Test
    public void bannerShowsAgainWhenBannerAdsTurnBackOn() {
        URLWebViewActivity article = article();
        BannerAdView banner = (BannerAdView) ((ViewGroup) article.findViewById(R.id.adViewView)).getChildAt(0);
        App.prefs.edit().putBoolean(key(R.string.spShowBannerAds), false).commit();
        // refresh reads the banner preference again each time, hiding the ad layout when it is off
        // and showing it again once it is back on.
        banner.refresh();
        assertEquals(View.GONE, article.findViewById(R.id.lLAds).getVisibility());
        App.prefs.edit().putBoolean(key(R.string.spShowBannerAds), true).commit();
        banner.refresh();
        assertEquals(View.VISIBLE, article.findViewById(R.id.lLAds).getVisibility());
    }

    // --- 4. The rate dialog, from the main screen's drawer

    private View openRateDialog() {
        main = Host.start(MainActivity.class, null);
        ListView drawer = main.findViewById(R.id.main_drawer);
        // Position 2 takes the drawer listener's last branch, which opens the rate dialog.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        idle();
        return rateDialog().getView();
    }

    private DialogFragment rateDialog() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RateDialog");
    }

    private void assertStoreOpened(String link) {
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(link, store.getDataString());
    }

    @Test
    public void rateLowStarsSavesRatingWithDoneToast() {
        View dialog = openRateDialog();
        ((RatingBar) dialog.findViewById(R.id.rbApp)).setRating(3);
        dialog.findViewById(R.id.bRate).performClick();
        idle();
        assertEquals(3, App.prefs.getInt(key(R.string.spRate), 0));
        assertEquals(main.getString(R.string.rateDone), ShadowToast.getTextOfLatestToast());
        assertNull(rateDialog());
    }

    @Test
    public void rateHighStarsSwitchesToStorePromptWhoseRateOpensStoreLink() {
        View dialog = openRateDialog();
        RatingBar stars = dialog.findViewById(R.id.rbApp);
        // Four stars takes the high path. The first click saves the rating and turns the dialog
        // into a store prompt without stars.
        stars.setRating(4);
        View rate = dialog.findViewById(R.id.bRate);
        rate.performClick();
        assertEquals(main.getString(R.string.rateTitelShare), ((TextView) dialog.findViewById(R.id.tvRateTitel)).getText().toString());
        assertEquals(View.GONE, stars.getVisibility());
        assertEquals(4, App.prefs.getInt(key(R.string.spRate), 0));
        // The second click opens the configured store link. Once spApplink is set, that link is
        // used instead.
        rate.performClick();
        assertStoreOpened(App.adConfig.storeLink);
        String appLink = "market://details?id=com.lordevo.newsheadlines";
        App.prefs.edit().putString(key(R.string.spApplink), appLink).commit();
        rate.performClick();
        assertStoreOpened(appLink);
    }

    @Test
    public void rateWithoutConnectionDoesNothing() {
        View dialog = openRateDialog();
        ((RatingBar) dialog.findViewById(R.id.rbApp)).setRating(2);
        // With the connection cut before the click, nothing is saved, no toast appears and the
        // dialog stays open.
        offline();
        dialog.findViewById(R.id.bRate).performClick();
        idle();
        assertTrue(rateDialog().getDialog().isShowing());
        assertFalse(App.prefs.contains(key(R.string.spRate)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shownDialogsCloseWhenTheScreenTurns() {
        openRateDialog();
        // rotate returns the new activity, and main is reassigned because rateDialog looks in
        // main's fragment manager.
        main = (MainActivity) Host.rotate(main);
        idle();
        assertNull(rateDialog());
        URLWebViewActivity article = (URLWebViewActivity) Host.rotate(stopAdsTapped());
        idle();
        assertNull(article.getSupportFragmentManager().findFragmentByTag("WebMessageDialogFragment"));
    }
}

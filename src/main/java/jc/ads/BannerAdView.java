/*
 * Shows a single banner slot that tries AdMob, StartApp and Facebook banners in an order taken
 * from a dash-separated priority string, moving to the next network whenever one is switched off
 * or fails to load. The constructor inflates the layout, styles the stop-ads label and starts the
 * first load. loadBanner checks the gates, then loadWithRetry picks a network from the attempt
 * number, and each loader's failure path calls loadWithRetry again with the next number. The
 * retryCount field carries the attempt across these asynchronous callbacks, and each setting is
 * read from the ad manager's preferences with the AdConfig field as default.
 */
package jc.ads;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import dialogs.tools.WebDialog;

public class BannerAdView extends LinearLayout implements View.OnClickListener {

    /**
     * Current attempt number, starting at 1; loadWithRetry sets it before any network request, and
     * the failure callbacks read it to compute the next attempt.
     */
    private int retryCount;
    private FragmentActivity activity;
    private LinearLayout adContainer;
    private AdManager adManager;
    private AdConfig config;
    private AdView adMobView;
    private com.facebook.ads.AdView facebookView;
    private Banner startAppBanner;
    /**
     * Size of the rotation: attempt n uses priority entry (n - 1) modulo this count.
     */
    private final int networkCount = 3;

    public BannerAdView(FragmentActivity activity, AdManager adManager) {
        super(activity);

        this.activity = activity;
        this.adManager = adManager;
        // Registers this view as the manager's banner; constructing another BannerAdView
        // overwrites this reference.
        adManager.bannerView = this;
        config = adManager.config;

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so explicit layout params are set before it is added to this
        // LinearLayout.
        View adView = inflater.inflate(R.layout.ads_banner, null);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(adView);
        TextView tvStopAds = (TextView) findViewById(R.id.tvStopAds);
        // The stop-ads label shows only when the stored flag, defaulting to config.showStopAds, is
        // true.
        if (adManager.prefs.getBoolean(this.activity.getString(R.string.spShowStopAds), config.showStopAds)) {
            if (tvStopAds.getVisibility() == View.GONE) {
                tvStopAds.setVisibility(View.VISIBLE);
            }
            tvStopAds.setOnClickListener(this);
            // The use count cycles the label through four color schemes; for example a count of 6
            // gives 6 % 4 = 2, a black background with red text. A negative count matches no
            // branch and keeps the layout's colors.
            int useCount = adManager.prefs.getInt(this.activity.getString(R.string.spUseCount), 0);

            //---Red background and White Text
            if (useCount % 4 == 0) {
                tvStopAds.setBackgroundColor(this.activity.getResources().getColor(R.color.wRed));
                tvStopAds.setTextColor(Color.WHITE);
            }

            //---Black background and White Text
            else if (useCount % 4 == 1) {
                tvStopAds.setBackgroundColor(Color.BLACK);
                tvStopAds.setTextColor(Color.WHITE);
            }

            //---Black background and Red Text
            else if (useCount % 4 == 2) {
                tvStopAds.setBackgroundColor(Color.BLACK);
                tvStopAds.setTextColor(this.activity.getResources().getColor(R.color.wRed));
            }

            //---Red background and Black Text
            else if (useCount % 4 == 3) {
                tvStopAds.setBackgroundColor(this.activity.getResources().getColor(R.color.wRed));
                tvStopAds.setTextColor(Color.BLACK);
            }
        } else {
            if (tvStopAds.getVisibility() == View.VISIBLE) {
                tvStopAds.setVisibility(View.GONE);
            }
        }

        // Holds whichever network's banner is current; each loader clears it before adding its own
        // view.
        adContainer = (LinearLayout) findViewById(R.id.lLAds);

        // No SDK init and no ad request are made once the activity is finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            initStartApp();
            loadBanner();
        }
    }

    /**
     * Swaps in a new host activity, ignoring null, and initialises StartApp if that has not
     * happened yet; network views already created keep the activity they were built with.
     */
    public void setActivity(FragmentActivity activity) {
        if (activity != null)
            this.activity = activity;
        initStartApp();
    }

    private void initStartApp() {
        // The static flag makes StartApp initialise once per process however many banners are
        // built, and only while StartApp ads are enabled in preferences.
        if (!AdManager.startAppInitialized && adManager.prefs.getBoolean(adManager.context.getString(R.string.spShowStartAppAds), adManager.config.startAppEnabled)) {
            StartAppSDK.init(activity, adManager.prefs.getString(adManager.context.getString(R.string.spStartAppAppID), adManager.config.startAppAppId), true);
            AdManager.startAppInitialized = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The stop-ads web page opens in a dialog only when the manager's canShowAds check passes;
        // prepareAds runs before the dialog is built.
        if (adManager.canShowAds(true, false, activity, null, null)) {
            adManager.prepareAds(activity);
            WebDialog dialog = new WebDialog(adManager, adManager.prefs.getString(activity.getString(R.string.spStopAdsLink), config.stopAdsLink), activity.getString(R.string.stopAds),
                    null, "Stop Ads Web Shown", 1, 4, 0);
            dialog.show(activity.getSupportFragmentManager(), "WebMessageDialogFragment");
        }
    }

    /**
     * Re-applies stored settings that may have changed: hides or shows the container, starts a
     * load if it is empty, and toggles the stop-ads label.
     */
    public void refresh() {
        if (activity != null && !activity.isFinishing()) {
            if (!adManager.prefs.getBoolean(activity.getString(R.string.spShowBannerAds), config.showBannerAds))
                adContainer.setVisibility(GONE);
            else {
                adContainer.setVisibility(VISIBLE);
                // An empty container means no banner was added or every network failed, so loading
                // starts again from attempt 1.
                if (adContainer.getChildAt(0) == null)
                    loadBanner();
            }

            TextView tvStopAds = (TextView) findViewById(R.id.tvStopAds);
            if (adManager.prefs.getBoolean(activity.getString(R.string.spShowStopAds), config.showStopAds)) {
                if (tvStopAds.getVisibility() == View.GONE) {
                    tvStopAds.setVisibility(View.VISIBLE);
                    // The click listener is attached here only when the label goes from GONE to
                    // visible.
                    tvStopAds.setOnClickListener(this);
                }
            } else {
                tvStopAds.setVisibility(View.GONE);
            }
        }
    }

    //---Banner Ads Processing Region
    private void loadBanner() {
        // Both gates only log when they block, so no request is made and the container keeps its
        // current contents.
        if (!adManager.canShowAds(false, false, activity, null, null)) {
            adManager.logEvent("jca", "Show Banner Ad", "Ad Requested while no connection");
        } else {
            if (!adManager.prefs.getBoolean(activity.getString(R.string.spShowBannerAds), config.showBannerAds)) {
                adManager.logEvent("jca", "Show Full Screen Ad", "Full Screen Ad Requested- while ShowAds = false");
            } else
                loadWithRetry(1);
        }
    }

    private void loadWithRetry(int retryCount) {
        this.retryCount = retryCount;
        // Stops once the attempt exceeds the stored maximum and clears the container; for example
        // with a maximum of 3 and priority m-s-f, attempts 1, 2 and 3 try AdMob, StartApp and
        // Facebook, and attempt 4 ends the chain.
        if (retryCount > adManager.prefs.getInt(activity.getString(R.string.spBannerAdsMaxRetry), config.bannerMaxRetry)) {
            adManager.logEvent("jca", "Show Banner Ad", "All Ad Networks fail");
            adContainer.removeAllViews();
        } else {
            // The priority string must split into at least three entries, since index 2 is read;
            // attempt 1 maps to entry 0, 2 to entry 1, 3 to entry 2 through 3 % 3 = 0, and 4 wraps
            // back to entry 0.
            String[] networks = adManager.prefs.getString(activity.getString(R.string.spBannerAdNetworkPriority), config.bannerNetworkPriority).split("-");
            switch (retryCount % networkCount) {
                case 0:
                    loadNetwork(networks[2]);
                    break;

                case 1:
                    loadNetwork(networks[0]);
                    break;

                case 2:
                    loadNetwork(networks[1]);
                    break;

                case 3:
                    loadNetwork(networks[2]);
                    break;
            }
        }
    }

    /**
     * Codes match case-insensitively; an unknown code starts no request and no further attempt, so
     * the chain stops there.
     */
    private void loadNetwork(String network) {
        Log.e("aaa", "B RQ- N = " + network);
        if (network.equalsIgnoreCase("m")) {
            loadAdMob();
        } else if (network.equalsIgnoreCase("s")) {
            loadStartApp();
        } else if (network.equalsIgnoreCase("f")) {
            loadFacebook();
        }
    }

    private void loadAdMob() {
        // A disabled network counts as a failed attempt and moves straight on to the next one.
        if (!adManager.prefs.getBoolean(activity.getString(R.string.spShowAdmobAds), config.showAdMobAds)) {
            adManager.logEvent("jca", "Show Banner Ad", "Ad Failed- AdMob - show=false");
            loadWithRetry(retryCount + 1);
        } else {
            adManager.logEvent("jca", "Show Banner Ad", "Ad Requested- AdMob");
            // The AdMob view and its listener are built once and reused, so later calls only issue
            // a new request.
            if (adMobView == null) {
                new AdRequest.Builder().addTestDevice("B7B351722D99EC70CC8E6854BD12C3FF");
                adMobView = new AdView(activity);
                adMobView.setAdUnitId(adManager.prefs.getString(activity.getString(R.string.spAdMobBannerAdId), config.adMobBannerAdId));
                adMobView.setAdSize(AdSize.SMART_BANNER);
                adMobView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adManager.logEvent("jca", "Show Banner Ad", "Ad Shown- AdMob");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Moves to the next attempt using the retryCount field as it stands when
                        // this callback runs.
                        loadWithRetry(retryCount + 1);
                        adManager.logEvent("jca", "Show Banner Ad", "Ad Failed- AdMob");
                        super.onAdFailedToLoad(errorCode);
                    }
                });
            }

            AdRequest adRequest = new AdRequest.Builder().build();

            adMobView.loadAd(adRequest);
            // Clearing first keeps a single banner in the slot and detaches a reused view before
            // it is added again.
            adContainer.removeAllViews();
            adContainer.addView(adMobView);
        }
    }

    private void loadStartApp() {
        adManager.logEvent("jca", "Show Banner Ad", "Ad Requested- StartApp");
        if (!adManager.prefs.getBoolean(activity.getString(R.string.spShowStartAppAds), config.startAppEnabled)) {
            adManager.logEvent("jca", "Show Banner Ad", "Ad Failed- StartApp - show=false");
            loadWithRetry(retryCount + 1);
        } else {
            if (startAppBanner == null) {
                startAppBanner = new Banner(activity, new BannerListener() {

                    @Override
                    public void onReceiveAd(View arg0) {
                        adManager.logEvent("jca", "Show Banner Ad", "Ad Shown- StartApp");
                    }

                    @Override
                    public void onFailedToReceiveAd(View arg0) {
                        loadWithRetry(retryCount + 1);
                        adManager.logEvent("jca", "Show Banner Ad", "Ad Failed- StartApp");
                    }

                    @Override
                    public void onClick(View arg0) {
                    }
                });
            } else {
                // A reused banner is still inside the wrapper from the previous load; an Android
                // view may have only one parent, so that parent is cleared before re-adding.
                ViewParent parent = startAppBanner.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeAllViews();
                }
            }
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Center the banner horizontally at the bottom of its parent.
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LinearLayout linearLayout = new LinearLayout(activity);
            // The wrapper row fills the width with a fixed height of 100 pixels.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
            adContainer.removeAllViews();
            adContainer.addView(linearLayout);
            linearLayout.addView(startAppBanner, adParams);
        }
    }

    private void loadFacebook() {
        adManager.logEvent("jca", "Show Banner Ad", "Ad Requested- FaceBook");
        if (!adManager.prefs.getBoolean(activity.getString(R.string.spShowFacebookAds), config.showFacebookAds)) {
            adManager.logEvent("jca", "Show Banner Ad", "Ad Failed- Facebook - show=false");
            loadWithRetry(retryCount + 1);
        } else {
            // The Facebook view is created once with the stored banner id and the 50-high banner
            // size, then reused.
            if (facebookView == null) {
                facebookView = new com.facebook.ads.AdView(activity, adManager.prefs.getString(activity.getString(R.string.spFacebookBannerAdId), config.facebookBannerAdId), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                AdSettings.addTestDevice("da62f54878dec21c03f2a29840fbd2a7");
                // Set a listener to get notified on changes or when the user interact with the ad.
                facebookView.setAdListener(new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(Ad ad, AdError error) {
                        adManager.logEvent("jca", "Show Banner Ad", "Ad Failed- Facebook - error");
                        // An error from Facebook advances to the next attempt, as the other
                        // networks' failure callbacks do.
                        loadWithRetry(retryCount + 1);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        adManager.logEvent("jca", "Show Banner Ad", "Ad Shown- FaceBook");

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback  
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback  
                    }
                });
            }
            // The view is placed in the container before loadAd starts the request on it.
            adContainer.removeAllViews();
            adContainer.addView(facebookView);

            // Initiate a request to load an ad.
            facebookView.loadAd();
        }
    }

    /**
     * Releases the AdMob and Facebook views; each destroy sits in its own try block, so an
     * exception from one still lets the other run.
     */
    void destroy() {
        if (adMobView != null) {
            try {
                adMobView.destroy();
            } catch (Exception e) {
            }
        }
        if (facebookView != null) {
            try {
                facebookView.destroy();
            } catch (Exception e) {
            }
        }
    }
}

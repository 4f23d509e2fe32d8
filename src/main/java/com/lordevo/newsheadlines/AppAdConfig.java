/*
 * Fills the settings inherited from jc.ads.AdConfig with this app's fixed values. Everything is
 * set once in the constructor, which needs a Context only to read the installed package's version
 * name for shareText; every other value is a constant.
 */
package com.lordevo.newsheadlines;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppAdConfig extends jc.ads.AdConfig {

    String fullScreenType = "f";

    String bannerType = "s";
    String mediumType = "m";
    AppAdConfig(Context context) {
        defaultTitle = "NewsHeadLines";
        homeUrl = "https://p9.secure.hostingprod.com/@www.newsapp.example/ssl/news/php/35/application_data.php";
        storeLink = "https://play.google.com/store/apps/details?id=com.lordevo.newsheadlines";
        minRateCount = 30;
        otherAppsUrl = "http://newsapp.example/AflamNew/php/other_apps.php";
        rateEnabled = false;
        stopAdsUrl = "http://newsapp.example/AflamNew/php/stop_Ads.php";
        showStopAds = false;
        internetRequired = true;

        trackingId = "UA-00000000-0";
        debugMode = true;
        trackingEnabled = true;
        eventTrackingEnabled = true;
        privacyUrl = "app-usein" + "-" + "useout";
        supportUrl = "exception-info";
        versionName = "exception-info";

        // The version name comes from the package manager's entry for this app's own package. If
        // that lookup throws NameNotFoundException, the fixed text "25" is used, so shareText is
        // set on both paths.
        try {
            this.shareText = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.shareText = "25";
        }

        launchCount = 10;
        appId = "FACEBOOK_APP_ID";
        showFullScreenAds = false;
        showMediaAds = false;
        showExitAds = false;
        showNativeAds = true;
        showAdsOnLaunch = false;
        showRewardAds = true;
        showBannerAds = true;
        // A fullScreenDelay of 0 and a fullScreenCount of 3 are stored as given. How they are used
        // depends on the base class, which is not shown here.
        fullScreenDelay = 0;
        fullScreenAdId = "1-1-2-2-1";
        fullScreenCount = 3;
        fullScreenLimit = 1;
        bannerMaxRetry = 3;
        exitAdId = "f-s-f";
        videoAdId = "f-s-f";
        nativeAdId = "f-s-f";
        launchAdId = "f-s-f";
        rewardAdId = "f-s-f";
        policyUrl = "s";
        bannerNetworkPriority = "f-s-f";
        startAppEnabled = true;
        interstitialEnabled = false;
        stopAdsLink = "STARTAPP_DEVELOPER_ID";
        startAppAppId = "STARTAPP_APP_ID";
        showFacebookAds = true;
        interstitialAdId = "FACEBOOK_APP_ID" + "_" + "FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
        facebookBannerAdId = "FACEBOOK_APP_ID" + "_" + "FACEBOOK_BANNER_PLACEMENT_ID";
    }
}

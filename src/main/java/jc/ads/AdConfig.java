/*
 * Holds the advertising settings as public fields on top of AppConfig, and is abstract, so a
 * subclass supplies the values. Ad code such as BannerAdView uses these fields only as defaults,
 * passing each one as the fallback when it looks up the matching key in the ad manager's stored
 * preferences.
 */
package jc.ads;

import dialogs.tools.AppConfig;

public abstract class AdConfig extends AppConfig {

    //---Banner Ads Config
    public String adMobBannerAdId;
    public boolean startAppEnabled;
    public boolean interstitialEnabled;
    public String interstitialAdId;
    public String startAppAppId;
    public boolean showFacebookAds;
    public String facebookInterstitialAdId;
    public String facebookBannerAdId;

    //---Other Ads Config
    public String stopAdsLink;
    public boolean showStopAds;
    public int fullScreenCount;
    public String stopAdsUrl;
    public int fullScreenDelay;
    public int fullScreenLimit;
    public boolean showFullScreenAds;
    public boolean showAdsOnLaunch;
    public String launchAdId;
    public boolean showExitAds;
    public String exitAdId;
    public boolean showVideoAds;
    public boolean showMediaAds;
    public String videoAdId;
    public boolean showRewardAds;
    public String rewardAdId;
    public boolean showNativeAds;
    public String nativeAdId;
    public String fullScreenAdId;
    public int bannerMaxRetry;
    public boolean showBannerAds;
    /**
     * Network codes joined by dashes; BannerAdView splits it and reads at least three entries,
     * each expected to be m, s or f.
     */
    public String bannerNetworkPriority;
    public boolean showAdMobAds;
    public String adMobInterstitialId;
}

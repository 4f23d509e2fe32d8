/*
 * Public settings holder, made concrete by a subclass. In the shown dialogs, storeLink is
 * RateDialog's fallback store address and appId is a query value on each web page load.
 */
package dialogs.tools;

public abstract class AppConfig {

  public String appId;
  public String homeUrl;
  public String otherAppsUrl;
  public String storeLink;
  public String shareText;
  public String privacyUrl;
  public String policyUrl;
  public String supportUrl;
  public String trackingId;

  public int minRateCount;
  public int launchCount=0;

  public boolean rateEnabled;
  public boolean trackingEnabled;
  public boolean eventTrackingEnabled;
  public boolean active =true;
  public boolean internetRequired=false;
  public boolean debugMode=false;
  public boolean extraFlag=false;

  public static String defaultTitle = null;
  public String versionName;
}

// Stand-in for the AdMob SDK's banner sizes: the smart banner that the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}

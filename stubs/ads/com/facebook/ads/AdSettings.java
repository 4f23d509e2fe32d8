// Stand-in for the Facebook Audience Network settings; test devices mean nothing without a network.
package com.facebook.ads;

public final class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}

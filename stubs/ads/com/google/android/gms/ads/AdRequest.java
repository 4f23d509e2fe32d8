// Stand-in for the AdMob SDK's ad request: b(String) adds a test device, a() builds the request.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Facebook Audience Network error: the only one reported here is "no fill".
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}

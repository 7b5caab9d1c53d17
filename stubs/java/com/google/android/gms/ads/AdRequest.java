// Stand-in for AdMob's AdRequest: an empty request; every load made with it reports no fill.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

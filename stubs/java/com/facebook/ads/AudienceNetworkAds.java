// Stand-in for Audience Network's AudienceNetworkAds: initialize is a no-op (no ad network here).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}

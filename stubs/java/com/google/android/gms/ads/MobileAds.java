// Stand-in for AdMob's MobileAds: initialize is a no-op (no ad network here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}

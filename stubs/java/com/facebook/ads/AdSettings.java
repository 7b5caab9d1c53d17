// Stand-in for Audience Network's AdSettings: addTestDevice is a no-op (no ad network here).
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}

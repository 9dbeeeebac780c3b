// Stand-in for Google Play services ads (not served here): no ad network exists, so no ad ever
// loads and onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

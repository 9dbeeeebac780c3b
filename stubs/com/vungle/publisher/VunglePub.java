// Stand-in for the Vungle ad service (not served here): no ad network exists, so no ad is ever
// playable.
package com.vungle.publisher;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd() {
    }
}

// Stand-in for Google Mobile Ads (no ad service here): the interstitial's listener.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

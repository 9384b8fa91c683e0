// Stand-in for Google Mobile Ads (no ad service here): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public class RewardItem {
}

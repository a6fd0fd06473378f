// Stand-in for Google's ads SDK (com.google.android.gms.ads), which is not served here: no ad ever loads.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the SDK's RewardedAd has static load and show.
 */
public abstract class RewardedAd {
}

/*
 * Holds the Activity, the ad unit id and the currently loaded rewarded ad, or null.
 */
package app.report.ads

import android.app.Activity
import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardAdHolder(val activity: Activity, val adsRewardId: String) {
    var ad: RewardedAd? = null
}

/*
 * Handles the rewarded-ad reward event: it logs under the holder's class name, then passes the
 * RewardItem unchanged to the supplied onRewarded callback.
 */
package app.report.ads

import android.util.Log
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

internal class RewardEarnedListener(private val rewardHolder: RewardAdHolder,
                                   private val onRewarded: (RewardItem) -> Unit) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        Log.d(rewardHolder::class.java.simpleName, "rewarded")
        onRewarded(rewardItem)
    }
}

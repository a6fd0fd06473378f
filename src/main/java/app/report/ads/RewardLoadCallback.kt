/*
 * Records the result of a rewarded-ad load in the shared RewardAdHolder, so holder.ad is non-null
 * only after a successful load.
 */
package app.report.ads

import android.util.Log
import android.widget.Toast
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardLoadCallback(private val rewardHolder: RewardAdHolder,
                                    private val onLoaded: () -> Unit) : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            Log.d(RewardLoadCallback::class.java.simpleName, "onAdLoaded")
            // The ad is stored before onLoaded runs, so the callback can already read it from the
            // holder.
            rewardHolder.ad = rewardedAd
            onLoaded()
        }

        /**
         * A failure empties the holder and skips onLoaded; the user only sees a short toast
         * carrying the error code.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.d(RewardLoadCallback::class.java.simpleName, "onAdFailedToLoad")
            rewardHolder.ad = null
            Toast.makeText(rewardHolder.activity, "Sorry ,failed to load. This function is not work.(error code:" + loadAdError.code + ")", Toast.LENGTH_SHORT).show()
        }

    }

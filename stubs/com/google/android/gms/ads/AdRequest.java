// Stand-in for Google's ads SDK (com.google.android.gms.ads), which is not served here: no ad ever loads.
package com.google.android.gms.ads;

public final class AdRequest {
    // The SDK's error code for a request that got no ad.
    public static final int ERROR_CODE_NO_FILL = 3;
}

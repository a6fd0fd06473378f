// Stand-in for Google's ads SDK (com.google.android.gms.ads), which is not served here: no ad ever loads.
package com.google.android.gms.ads;

/**
 * Only getCode here; the SDK's LoadAdError also gives message and domain.
 */
public abstract class LoadAdError {
    public abstract int getCode();
}

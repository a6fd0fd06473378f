/*
 * Reports whether the device runs API level 24 (Android N) or newer.
 */
package app.config.flags;

import android.os.Build;

public final class AndroidVersion {

    public static boolean isAndroidNOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}

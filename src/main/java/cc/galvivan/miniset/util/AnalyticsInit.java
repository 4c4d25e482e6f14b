/*
 * Starts the Flurry analytics agent with logging and crash capture turned off, but only on API
 * level 16 (Jelly Bean) or later; on older devices initFlurry does nothing.
 */
package cc.galvivan.miniset.util;

import android.app.Application;
import android.os.Build;
import android.util.Log;

public class AnalyticsInit {
    /**
     * Evaluated once when the class loads.
     */
    private static Boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static void initFlurry(Application application) {
        if (isSupported) {
            new com.flurry.android.FlurryAgent.Builder().withLogEnabled(false)
                    .withLogLevel(Log.VERBOSE)
                    .withCaptureUncaughtExceptions(false)
                    .withContinueSessionMillis(10L)
                    .build(application, "YOUR_FLURRY_API_KEY");
        }
    }
}

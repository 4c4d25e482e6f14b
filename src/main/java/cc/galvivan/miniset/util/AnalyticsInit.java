package cc.galvivan.miniset.util;

import android.app.Application;
import android.os.Build;

public class AnalyticsInit {
    /**
     * Analytics starts only on Jelly Bean (API 16) or later.
     */
    private static Boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static void initFlurry(Application application) {
        if (isSupported) {
            new com.flurry.android.a.a_2().a(false)
                    .a(2)
                    .b(false)
                    .a(10L)
                    .a(application, "YOUR_FLURRY_API_KEY");
        }
    }
}

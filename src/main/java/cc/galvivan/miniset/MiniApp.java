/*
 * Application subclass that starts analytics once when the process starts and shares one cached
 * thread pool across the app. getInstance turns any Context into this class, and it fails when the
 * application object is of another type.
 */
package cc.galvivan.miniset;

import android.app.Application;
import android.content.Context;

import cc.galvivan.miniset.util.AnalyticsInit;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MiniApp extends Application {

    private static final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final Executor cachedThreadExecutor = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsInit.initFlurry(this);
    }

    /**
     * Any Context works here, because the lookup goes through getApplicationContext; an
     * IllegalArgumentException is thrown if that object is not a MiniApp.
     */
    public static MiniApp getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof MiniApp))
            throw new IllegalArgumentException("context must be from MiniApp");
        return (MiniApp) applicationContext;
    }

    /**
     * The pool is static, so every caller shares it; it starts threads on demand and reuses idle
     * ones.
     */
    public static Executor getExecutor() {
        return cachedThreadExecutor;
    }

}

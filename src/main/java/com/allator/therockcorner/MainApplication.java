/*
 * Holds two process-wide statics. One is the application context, which stays null until onCreate
 * runs. The other is a flag that tells other components whether ActivityMain is between onResume
 * and onPause.
 */
package com.allator.therockcorner;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    private static Context appContext;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Set by ActivityMain from onResume and onPause.
     */
    public static void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }
}

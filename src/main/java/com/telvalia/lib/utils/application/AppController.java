/*
 * Caches the debug flag and log tag from resources into static fields at process start, then
 * starts ad-id and analytics setup.
 */
package com.telvalia.lib.utils.application;

import android.app.Application;

public class AppController extends Application {

    public static boolean DEBUG;
    public static String LOG_TAG;

    @Override
    public void onCreate() {
        super.onCreate();

        DEBUG = Globals.getBoolean(this, Globals.App.DEBUG);
        LOG_TAG = Globals.getString(this, Globals.App.LOG_TAG);

        // Fetch the advertising id and set up Google Analytics tracking
        GooglePlayServices gp = new GooglePlayServices(this);
        // Returns at once; the lookup finishes on another thread.
        gp.getAdInfo();
        gp.setGoogleAnalytics(this);
    }

}

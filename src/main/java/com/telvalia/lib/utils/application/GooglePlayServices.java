/*
 * Wraps Google Play services for the advertising id and analytics, keeping the results in static
 * fields shared across the app. getAdInfo fills AdId and AdLimitTracking from a background thread.
 * setGoogleAnalytics builds one Tracker when a tracking id is configured and debug is off.
 * startTracking and stopTracking report activity start and stop under a looser check.
 */
package com.telvalia.lib.utils.application;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GooglePlayServices {
    Context context;
    /**
     * Written from the background thread in getAdInfo with no synchronization; these stay null and
     * false until that lookup succeeds.
     */
    public static String AdId;
    public static boolean AdLimitTracking;
    public static Tracker tracker;

    public GooglePlayServices(Context context) {
        this.context = context;
    }

    public void getAdInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking call, which is why it runs off the calling thread; any of
                    // the caught failures leaves the static fields unchanged.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    AdId = adInfo.getId();
                    AdLimitTracking = adInfo.isLimitAdTrackingEnabled();

                } catch (GooglePlayServicesNotAvailableException e) {
                } catch (GooglePlayServicesRepairableException e) {
                } catch (IOException e) {
                } catch (IllegalStateException e) {
                }
            }
        }).start();
    }

    synchronized public void setGoogleAnalytics(Context context) {
        // Creation is skipped when the id is null, empty or equals "foobar" ignoring case, when
        // DEBUG is true, or when a tracker already exists.
        if (Globals.getString(context, Globals.App.Google.ANALYTICS_TRACKING_ID) != null &&
                !Globals.getString(context, Globals.App.Google.ANALYTICS_TRACKING_ID).equalsIgnoreCase("foobar") &&
                Globals.getString(context, Globals.App.Google.ANALYTICS_TRACKING_ID).length() > 0 &&
                !(Globals.getBoolean(context, Globals.App.DEBUG)) &&
                (tracker == null)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // Queued hits are dispatched every 60 seconds.
            analytics.setLocalDispatchPeriod(60);

            tracker = analytics.newTracker(Globals.getString(context, Globals.App.Google.ANALYTICS_TRACKING_ID));
            tracker.enableAutoActivityTracking(true);
        }
    }

    public static void startTracking(Activity context) {
        // Only the null check and the debug flag gate reporting here, unlike setGoogleAnalytics,
        // so an empty or "foobar" id still reports.
        if (Globals.getString(context, Globals.App.Google.ANALYTICS_TRACKING_ID) != null &&
                !(Globals.getBoolean(context, Globals.App.DEBUG))) {
            GoogleAnalytics.getInstance(context).reportActivityStart(context);
        }
    }

    public static void stopTracking(Activity context) {
        if (Globals.getString(context, Globals.App.Google.ANALYTICS_TRACKING_ID) != null &&
                !(Globals.getBoolean(context, Globals.App.DEBUG))) {
            GoogleAnalytics.getInstance(context).reportActivityStop(context);
        }
    }
}

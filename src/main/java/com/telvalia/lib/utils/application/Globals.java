/*
 * Maps configuration names to Android resource ids and reads their values through a Context. The
 * nested classes group the ids by area: app, Google, user profile, ad networks and database.
 * Callers pass one of these ids to the matching typed getter, which looks it up in the context's
 * current resources.
 */
package com.telvalia.lib.utils.application;

import android.content.Context;

import com.telvalia.lib.utils.R;

public class Globals {

    /**
     * Each getter resolves the id against the context's resources on every call, with no caching;
     * an unknown id raises Resources.NotFoundException.
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getInteger(Context context, int id) {
        return context.getResources().getInteger(id);
    }

    public static boolean getBoolean(Context context, int id) {
        return context.getResources().getBoolean(id);
    }

    public static String[] getStringArray(Context context, int id) {
        return context.getResources().getStringArray(id);
    }

    public static class App {
        public static int IS_PRO;
        /**
         * These fields hold resource ids, not values; pass them to the getters above.
         */
        public static final int DEBUG = R.bool.App_DEBUG;
        public static final int YEAR_PUBLISHED = R.integer.App_YEAR_PUBLISHED;
        public static final int LOG_TAG = R.string.App_LOG_TAG;
        public static final int OWNER = R.string.App_OWNER;

        public static class Google {
            /**
             * ANALYTICS_TRACKING_ID decides whether GooglePlayServices creates a tracker and
             * reports activity starts and stops.
             */
            public static final int MARKET_KEY = R.string.App_Google_MARKET_KEY;
            public static final int PRO_SKU = R.string.App_Google_PRO_SKU;
            public static final int ANALYTICS_TRACKING_ID = R.string.App_Google_ANALYTICS_TRACKING_ID;
        }

        public static class UserProfile {
            public static final int IS_MALE = R.bool.App_UserProfile_IS_MALE;
            public static final int IS_FEMALE = R.bool.App_UserProfile_IS_FEMALE;
            public static final int AGE = R.integer.App_UserProfile_AGE;
        }
    }

    public static class AdNetworks {

        public static final int DEFAULT_BANNER_ORDER = R.string.AdNetworks_DEFAULT_BANNER_ORDER;
        public static final int DEFAULT_INTERSTITIAL_ORDER = R.string.AdNetworks_DEFAULT_INTERSTITIAL_ORDER;
        public static final int AD_NETWORK_SERVER_DELAY = R.integer.AdNetworks_AD_NETWORK_SERVER_DELAY;

        public static class DEFAULT {
            /**
             * These are array resources, so read them with getStringArray, one entry per element.
             */
            public final static int BANNER_LINK_ID = R.array.AdNetworks_DEFAULT_BANNER_LINK_ID;
            public final static int INTERSTITIAL_LINK_ID = R.array.AdNetworks_DEFAULT_INTERSTITIAL_LINK_ID;
        }

        public static class ADMOB {
            public final static int BANNER_ID = R.string.AdNetworks_ADMOB_BANNER_ID;
            public final static int INTERSTATIAL_ID = R.string.AdNetworks_ADMOB_INTERSTATIAL_ID;
        }
    }

    public static class DB {
        /**
         * VERSION is an integer resource, while NAME and SQL_SCRIPT are strings.
         */
        public static final int VERSION = R.integer.DB_VERSION;
        public static final int NAME = R.string.DB_NAME;
        public static final int SQL_SCRIPT = R.string.DB_SQL_SCRIPT;
    }
}

package com.telvalia.lib.marketing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telvalia.lib.utils.application.Globals;

/** Data about market where app is published and user purchase app version */
public class Market {

  /** PRO edition */
  public static final int EDITION_PRO = 14302;
  /** FREE edition */
  public static final int EDITION_FREE = 14301;
  /** Google Play */
  public static final int MARKET_GOOGLE = 64801;
  /** Amazon Appstore */
  public static final int MARKET_AMAZON = 64802;
  /** Other */
  public static final int MARKET_UNKNOWN = 64800;
  /** SharedPreference value to save edition */
  public static final String PREF_PRO = "pro_edition";

  private SharedPreferences prefs;
  private Context context;

  /** Constructor
   * @param context Current context.
   */
  public Market(Context context) {
    this.context = context;
  }

  /** Returns the final version
   * @return Constant for final version
   */
  public int getAppEdition() {
    // Resolution order is the Globals.App.IS_PRO override (1 pro, -1 free), then the PREF_PRO
    // preference, then the package name suffix. Any other value falls through.
    if (Globals.App.IS_PRO == 1)
      return EDITION_PRO;
    else if (Globals.App.IS_PRO == -1) {
      return EDITION_FREE;
    } else {
      // The preference is only read here, and 0 (missing) falls through to the package name.
      int intFlg = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_PRO, 0);
      if (intFlg == 1)
        return EDITION_PRO;
      else if (intFlg == -1) {
        return EDITION_FREE;
      } else {
        // A package ending in ".pro" in any case, such as com.example.game.pro, is PRO.
        // com.example.game, or a name without a dot, is FREE. The outcome is cached in
        // Globals.App.IS_PRO so later calls stop at the first check.
        int lastPeriod = context.getPackageName().lastIndexOf(".");
        if (lastPeriod == -1) {
          Globals.App.IS_PRO = -1;
          return EDITION_FREE;
        }
        String end = context.getPackageName().substring(lastPeriod +1);
        if (end.equalsIgnoreCase("pro")) {
          Globals.App.IS_PRO = 1;
          return EDITION_PRO;
        } else {
          Globals.App.IS_PRO = -1;
          return EDITION_FREE;
        }
      }
    }
  }

  /** Returns the origin market
   * @return Market code
   */
  public int getAppMarket() {
    // Any exception from the lookup maps to MARKET_UNKNOWN instead of propagating.
    try {
      return getAppMarket(context.getPackageName());
    } catch (Exception e) {
      return MARKET_UNKNOWN;
    }
  }

  /** Returns the market specific link
   * @param packageName Package name
   * @param market Server market
   * @return Market link to the application
   */
  public String setAppMarketLink(String packageName, int market) {
    String link = null;
    switch (market) {
      case MARKET_GOOGLE:
        link = "market://details?id=" + packageName;
    }
    return link;
  }

  /** Returns the market specific search link
   * @param server Server market
   * @return Market search link for the publisher
   */
  public String getPubMarketLink(int server) {
    return getPubMarketLink(server, Globals.getString(context, Globals.App.OWNER));
  }

  /** Returns the market specific search link
   * @param server Server market
   * @param pub Owner name
   * @return Market search link for the publisher
   */
  public String getPubMarketLink(int server, String pub) {
    // Quoting keeps a publisher name with spaces as one search term. Markets other than Google
    // return null.
    switch (server) {
      case MARKET_GOOGLE:
        return "market://search?q=pub:\"" + pub + "\"";
    }
    return null;
  }

  /** Launch the default market for the given package name
   * @param packageName Application package name
   */
  public void launchMarketApp(String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW);

    // If building the market link throws, the https Play Store page for the same package is used
    // instead.
    try {
      intent.setData(Uri.parse(setAppMarketLink(packageName, getAppMarket())));
    } catch (Exception e) {
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /** Returns de market ID of the given package
   * @param packageName Package name
   * @return Market where app is published
   */
  public int getAppMarket(String packageName) {
    // This always returns MARKET_GOOGLE, and the argument is not consulted.
    return MARKET_GOOGLE;
  }

  /** Get the version name for a particular package name
   * based on the market where package name is published.
   * Could be used to check forked app version name in market.
   * @param packageName package name
   * @param market market code
   * @return The version name
   */
  public String setApkToMarketVersion(String packageName, int market) {
    // This returns the package name unchanged for every market.
    return packageName;
  }
}

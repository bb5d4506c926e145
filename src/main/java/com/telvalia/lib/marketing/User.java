package com.telvalia.lib.marketing;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.application.Globals;
import com.telvalia.lib.utils.application.GooglePlayServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Data about user */
public class User {

  /* Constants */
  public static final int GENDER_MALE = 22201;
  public static final int GENDER_FEMALE = 22202;
  public static final int GENDER_UNDEFINED = 22203;

  private Context context;

  public String[] apkPrefixes = {"com.telvalia.", "gfb."};

  /** Constructor
   * @param context Current context.
   */
  public User(Context context) {
    this.context = context;
  }

  /** Get the user gender
   * @return Gender profile (22201=male, 22202=female, 22203=undefined)
   */
  public int getGender() {
    // Exactly one set flag decides the gender. Both or neither set gives GENDER_UNDEFINED.
    if ((Globals.getBoolean(context, Globals.App.UserProfile.IS_MALE)) && !Globals.getBoolean(context, Globals.App.UserProfile.IS_FEMALE))
      return GENDER_MALE;
    else if (!Globals.getBoolean(context, Globals.App.UserProfile.IS_MALE) && Globals.getBoolean(context, Globals.App.UserProfile.IS_FEMALE))
      return GENDER_FEMALE;
    else
      return GENDER_UNDEFINED;
  }

  /** Get the user age
   * @return Approximate age of the user
   */
  public int getAge() {
    return Globals.getInteger(context, Globals.App.UserProfile.AGE);
  }

  /** Get an approximate user birth date
   * @return Date with the approximate user birth data or null. The date may not show the user real birth date.
   */
  public Date getBirthday() {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    // Year format for calcs
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.UK);
    int year;
    // Get current year
    try {
      // The birth year is the current year minus the stored age, fixed to 1 January, so an age of
      // 30 gives 1 January of the year 30 years back. The UK locale keeps the year text
      // independent of the device locale.
      year = Integer.valueOf(yearFormat.format(c.getTimeInMillis())) - Globals.getInteger(context, Globals.App.UserProfile.AGE);
    } catch (NumberFormatException e) {
      Helper.logMessage("Error: " + e.getMessage());
      return null;
    }
    // Check 1900 limit
    if (year < 1900) {
      Helper.logMessage("Error: User unrealistically old!");
      return null;
    }
    // Get year from age
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
    Date birthday;
    try {
      birthday = df.parse("01/01/" + String.valueOf(year));
    } catch (ParseException e) {
      Helper.logMessage("Error: " + e.getMessage());
      return null;
    }
    return birthday;
  }

  /** Get the user agent
   * @return Application user agent.
   * Could be different for users dependant from user phone settings.
   */
  public String getUserAgent() {
    // A WebView must be created on the UI thread, so this method must be called from it. Each call
    // builds a new WebView.
    WebView myWebView = new WebView(context);
    return myWebView.getSettings().getUserAgentString();
  }

  /** Get the Device ID
   * @return Array for the general ID, the hardware ID and the Google Services ID;
   *         all positions are currently null
   */
  public String[] getDeviceIDs() {
    String android_id = "9774d56d682e549c";

    String hwID;
    android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (android_id.equalsIgnoreCase("9774d56d682e549c")) android_id = null;
    hwID = Build.SERIAL;

    String googleId = null;
    try {
      googleId = GooglePlayServices.AdId;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new String[]{null, null, null};
  }

  /** Check if app is installed
   * @param apkname App File Name
   * @return True if apk is installed and false if not
   */
  public boolean isAppInstalled(String apkname) {
    String[] installedApps = getInstalledApps();
    // A null list counts as not installed, and matching ignores case.
    if (installedApps == null) return false;

    // Test Given App Operator Names
    for (int i = 0; i < installedApps.length; i++) {
      if (installedApps[i].equalsIgnoreCase(apkname))
        return true;
    }
    return false;
  }

  /** Get user data parameters
   * @return ua: user agent
   * aid: Android ID
   * gid: Google product id
   * apps: Installed apps separated by ","
   * app: Current running application
   */
  public String getUserParams() {
    StringBuffer params = new StringBuffer("");
    params.append("ua=" + getUserAgent());

    // Null IDs become empty strings, so every key is always present, for example
    // ua=<agent>&aid=&sid=&gid=&apps=&app=com.example.game.
    String[] deviceIDs = getDeviceIDs();
    if (deviceIDs[0] == null)
      deviceIDs[0] = "";
    params.append("&aid=" + deviceIDs[0]);
    if (deviceIDs[1] == null)
      deviceIDs[1] = "";
    params.append("&sid=" + deviceIDs[1]);
    if (deviceIDs[2] == null)
      deviceIDs[2] = "";
    params.append("&gid=" + deviceIDs[2]);

    String[] installedApps = getInstalledApps();
    StringBuffer apps = new StringBuffer("");
    // Package names are joined with commas, as in a,b,c. An empty list leaves apps= with no value.
    for (int i = 0; i < installedApps.length; i++) {
      if (apps.length() > 0)
        apps.append(",");
      apps.append(installedApps[i]);
    }
    params.append("&apps=" + apps.toString());
    params.append("&app=" + context.getPackageName());

    return params.toString();
  }

  /** Get the installed apps of the GFB family
   * @return Package names; currently always empty
   */
  public String[] getInstalledApps() {
    // This returns a new empty array and never null.
    return new String[0];
  }

}

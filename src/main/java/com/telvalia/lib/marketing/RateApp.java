package com.telvalia.lib.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.telvalia.lib.utils.application.Globals;

import java.util.Random;

/**
 * Activity that asks the user to rate the app. It appears only for free Google Play builds not yet
 * marked as rated, and then only on a random draw. Intent extras set whether leaving finishes the
 * whole task, the draw threshold and optional background resources. A rating of four stars or more
 * offers the store page; anything lower shows a thank-you toast and closes. Most paths end in
 * exitApp.
 */
public class RateApp extends Activity {

  public static final String END_WITH_COMPLETE_EXIT = "END_WITH_COMPLETE_EXIT";
  public static final String REPEAT_PROBABILITY = "REPEAT_PROBABILITY";
  public static final String BACKGROUND = "BACKGROUND";
  public static final String BUTTON_BACKGROUND = "BUTTON_BACKGROUND";

  /**
   * Lowest whole-star rating that leads to the store offer.
   */
  private static final int MIN_RATING = 4;
  /**
   * Used when the caller passes no REPEAT_PROBABILITY extra; showRateApp shows how it sets the
   * odds.
   */
  private static final float DEFAULT_REPEAT_PROBABILITY = .5f;

  private boolean endWithCompleteExit;
  private float repeatProb;
  private int background;
  private int buttonBackground;
  private SharedPreferences prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    endWithCompleteExit = getIntent().getBooleanExtra(END_WITH_COMPLETE_EXIT, false);
    // Zero means the layout keeps its own background; the same rule holds for buttonBackground.
    background = getIntent().getIntExtra(BACKGROUND, 0);
    repeatProb = getIntent().getFloatExtra(REPEAT_PROBABILITY, DEFAULT_REPEAT_PROBABILITY);
    buttonBackground = getIntent().getIntExtra(BUTTON_BACKGROUND, 0);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // When the check fails, the activity closes at once without showing any layout.
    if (showRateApp()) {
      setContentView(R.layout.rating);

      final Button rateButton = (Button) findViewById(R.id.b_rateapp_rate);

      RatingBar rb = (RatingBar) findViewById(R.id.srb_rating);
      rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
          // The rate button is enabled only from one star up, so a zero rating cannot be
          // submitted.
          rateButton.setEnabled(ratingBar.getRating() >= 1.0f);
        }
      });
      // Set intro message
      TextView txtPrompt = (TextView) findViewById(R.id.txt_prompt);
      txtPrompt.setText(getString(R.string.rate_prompt, getString(R.string.app_name)));

      if (background != 0)
        findViewById(R.id.lay_rateme).setBackgroundResource(background);
      if (buttonBackground != 0) {
        findViewById(R.id.b_rateapp_rate).setBackgroundResource(buttonBackground);
        findViewById(R.id.b_rateapp_cancel).setBackgroundResource(buttonBackground);
        findViewById(R.id.b_rateapp_notagain).setBackgroundResource(buttonBackground);
      }

    } else {
      exitApp();
    }
  }

  @Override
  public void onBackPressed() {
    exitApp();
    super.onBackPressed();
  }

  public void onExitClicked(View view) {
    exitApp();
  }

  public void onRateClicked(View view) {
    reportToServer();
    // The rating is truncated to a whole number, so 3.5 stars counts as 3 and falls below
    // MIN_RATING.
    endRating((int) ((RatingBar) findViewById(R.id.srb_rating)).getRating());
  }

  public void onNotAgainClicked(View view) {
    // When the DEBUG setting is on, the flag is not stored, so the prompt can keep appearing.
    if (!Globals.getBoolean(this, Globals.App.DEBUG))
      prefs.edit().putBoolean("already_rated", true).apply();
    exitApp();
  }

  private void endRating(int rating) {
    // Only a positive rating marks the app as rated; the call with 0 from the dialog's negative
    // button leaves the flag as it was.
    if (!Globals.getBoolean(this, Globals.App.DEBUG) && rating > 0)
      prefs.edit().putBoolean("already_rated", true).apply();
    if (rating >= MIN_RATING) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.rate_thankpositive));
      builder.setCancelable(true);

      builder.setPositiveButton(getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
          // Try Google play
          Market market = new Market(getApplicationContext());
          // Builds the store link for this package from the market that Market reports.
          String link = market.setAppMarketLink(getApplicationContext().getPackageName(), market.getAppMarket());
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
          startActivity(intent);
          exitApp();
        }
      });

      builder.setNegativeButton(getString(R.string.rate_no), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
          // Declining calls endRating with 0, which shows the negative toast and closes.
          endRating(0);
        }
      });
      builder.create().show();
    } else {
      Toast.makeText(this, R.string.rate_thanknegative, Toast.LENGTH_LONG).show();
      exitApp();
    }
  }

  private void reportToServer() {
    float rate = ((RatingBar) findViewById(R.id.srb_rating)).getRating();
    String comment = ((EditText) findViewById(R.id.etx_comment)).getText().toString();

    //TODO: Sends the info to server
  }

  private boolean showRateApp() {
    Market market = new Market(this);
    // Already rated
    if ((prefs.getBoolean("already_rated", false)) && !Globals.getBoolean(this, Globals.App.DEBUG))
      return false;
    // Only for free versions
    if (market.getAppEdition() == Market.EDITION_PRO)
      return false;
    // Only for Google Play
    if (market.getAppMarket() != Market.MARKET_GOOGLE)
      return false;

    Random rnd = new Random();
    rnd.setSeed(System.currentTimeMillis());

    // Shows the prompt when a draw in 0..99 exceeds repeatProb times 100: at the default .5 the
    // threshold is 50, so 49 of 100 draws show it; at 1.0 it never shows.
    return rnd.nextInt(100) > (int) (repeatProb * 100);
  }

  private void exitApp() {
    // finishAffinity closes this activity and those below it in the task that share its affinity;
    // otherwise only this one finishes.
    if (endWithCompleteExit)
      ActivityCompat.finishAffinity(this);
    else
      finish();
  }
}

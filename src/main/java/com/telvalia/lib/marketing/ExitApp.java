package com.telvalia.lib.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/** Show a message asking the user if really he wants to exit.
 * Set up a listener for exit, if necessary.  */
public class ExitApp {
  private Context context;

  /**
   * These are result codes handed to OnExitListener, one for each way the dialog can close.
   */
  public static final String EXIT_YES = "EXIT_YES";
  public static final String EXIT_NO = "EXIT_NO";
  public static final String EXIT_MORE = "EXIT_MORE";
  public static final String EXIT_BACK = "EXIT_BACK";

  private Intent exitIntent;
  private boolean moreGames;
  private OnExitListener onExitListener;

  /**
   * When a listener is set, it receives the choice, and the dialog neither finishes the activity
   * nor starts the exit intent or the store.
   */
  public interface OnExitListener {
    void onExitResponse(String result);
  }

  /** Constructor
   * @param context current context.
   */
  public ExitApp(Context context) {
    // The context must be an Activity when no listener is set, because the default Yes and More
    // actions cast it to finish it.
    this.context = context;
  }

  /** Enable top button with more games
   * @param moreGames true enabled, false disabled
   */
  public void moreGamesEnabled(boolean moreGames) {
    this.moreGames = moreGames;
  }

  /** Sets intent to launch after confirmation of exit
   * @param intent Intent to launch after confirmation of exit
   */
  public void setExitIntent(Intent intent) {
    this.exitIntent = intent;
  }

  /**
   * Display the dialog.
   */
  public void show() {
    AlertDialog.Builder d = new AlertDialog.Builder(context);
    d.setMessage(R.string.exit_areyousure);
    d.setPositiveButton(com.telvalia.lib.utils.R.string.lbl_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        reportToServer(EXIT_YES);
        // Without a listener, the exit intent, if any, is started before this activity finishes.
        if (onExitListener == null) {
          if (exitIntent != null) {
            context.startActivity(exitIntent);
          }
          ((Activity) context).finish();
        } else {
          onExitListener.onExitResponse(EXIT_YES);
        }
      }
    });
    // No only closes the dialog, and the activity stays open.
    d.setNegativeButton(com.telvalia.lib.utils.R.string.lbl_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        reportToServer(EXIT_NO);
        if (onExitListener != null)
          onExitListener.onExitResponse(EXIT_NO);
      }
    });
    // The third button appears only if moreGamesEnabled(true) was called before show().
    if (moreGames) {
      d.setNeutralButton(R.string.exit_moregames, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          reportToServer(EXIT_MORE);
          if (onExitListener == null) {
            // The store search is launched before the activity finishes.
            showMore();
            ((Activity) context).finish();
          } else {
            onExitListener.onExitResponse(EXIT_MORE);
          }
        }
      });
    }
    // This runs on back or an outside touch. Dismissing through a button does not fire cancel, so
    // each path reports once.
    d.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        reportToServer(EXIT_BACK);
        if (onExitListener != null)
          onExitListener.onExitResponse(EXIT_BACK);
      }
    });

    d.create().show();
  }

  /** Open the market search with the publisher's games.  */
  public void showMore() {
    Market market = new Market(context);
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(market.getPubMarketLink(market.getAppMarket())));
    context.startActivity(i);  		
  }

  /** Not developed
   * @param request String with original request
   */
  // TODO: Develop this
  private void reportToServer(String request) {
    if (request.equals(EXIT_YES)) {
      //TODO: Report to user experience server
    } else if (request.equals(EXIT_MORE)) {
      //TODO: Report to user experience server
    }
  }

  /** Define a trackable object where exit action will be reported
   * @param onExitListener The object
   */
  public void setOnExitListener(OnExitListener onExitListener) {
    this.onExitListener = onExitListener;
  }
}

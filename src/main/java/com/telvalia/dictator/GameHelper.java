/*
 * Context-bound helpers for the game screens: they turn string resource names from the database
 * into ids and formatted text, show the advice popups, format money and keep high scores per
 * difficulty in the default shared preferences.
 */
package com.telvalia.dictator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class GameHelper {

	/**
	 * Preference keys indexed by difficulty level 0 to 2; getHiScore and setHiScore throw
	 * ArrayIndexOutOfBoundsException for any other level.
	 */
	public static final String[] HISCOREIDS = {"hiscore_easy",
										"hiscore_normal",
										"hiscore_difficult"};
	/**
	 * Kept so the touch listener in showAdvice can dismiss the dialog that showAdvice created.
	 */
	private AlertDialog alertDialog;
	private Context context;
	
	public GameHelper(Context context) {
		this.context = context;
	}
	
	public int getStringResourceId(String text) {
		// getIdentifier also returns 0 when no string has this name, and callers pass the id
		// straight to getString, so names must exist.
		if (text==null) return 0;
		
		int resId = context
				.getResources()
				.getIdentifier(
					text,
					"string", 
					context.getPackageName());
		return resId;			
	}
	
	public int getGroupResId(int id) {
		Database tblContent = new Database(context);
		String name = tblContent.getGroupTextId(id);
		return getStringResourceId(name);
	}
	
	public String formatText(int resId, String[] args) {
		String text = context.getString(resId);
		
		if (args==null) return text;
		
		// Only one or two arguments are applied; with none, or with three or more, the text comes
		// back with its placeholders unfilled.
		switch (args.length) {
		case 1:
			text = String.format(text, args[0]);
			break;
		case 2:
			text = String.format(text, args[0], args[1]);
			break;
		}

		return text;
	}
	
	public void showAdviceDialog(final String mixedText) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast means the context must be an Activity.
        View layout = inflater.inflate(R.layout.advice, (ViewGroup) ((Activity)context).findViewById(R.id.layout_root));
        
        TextView label = (TextView) layout.findViewById(R.id.lbl_consiquences);
		label.setText(mixedText);
        
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setView(layout);
    	AlertDialog adviceDialog = builder.create();
     	adviceDialog.show();
	}

	public void showAdvice(List<int[]> advice) {
		StringBuffer mixedText = new StringBuffer("");
		ListIterator<int[]> advIterator = advice.listIterator();
		String text;
		
		while (advIterator.hasNext()) {
			int adv[] = advIterator.next();
			// Each entry is {type, group id, amount}: type 1 reports popularity, type 2 strength,
			// and other types add nothing. Adding the Html result to a String keeps only its plain
			// text.
			switch (adv[0]) {
			case 1:
				text = String.format(context.getString(R.string.lbl_advice_popularity), 
						context.getText(getGroupResId(adv[1])), 
						adv[2]);
				mixedText.append( Html.fromHtml(text) + "\n" );
				break;

			case 2:
				text = String.format(context.getString(R.string.lbl_advice_strength), 
						context.getText(getGroupResId(adv[1])), 
						adv[2]);
				mixedText.append( Html.fromHtml(text) + "\n" );
				break;
			}
		}
		
		// With no reportable entries the popup shows the no-effect text instead of an empty label.
		if (mixedText.length()==0) {
			mixedText.append(context.getString(R.string.lbl_noaeffect));
		}
		
		// Inflate the advice layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.advice, (ViewGroup) ((Activity)context).findViewById(R.id.layout_root));
        
        TextView label = (TextView) layout.findViewById(R.id.lbl_consiquences);
		label.setText(mixedText.toString());

		// dismiss popup on touch event
        FrameLayout laySens = (FrameLayout) layout.findViewById(R.id.lay_toucharea);
        laySens.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		});

        // Show popup
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setView(layout);
    	alertDialog = builder.create();
    	alertDialog.show();
	}
	
	public void showAlertDialog(int titleId, int messageId) {
		new AlertDialog.Builder(context)
		.setTitle(titleId)
		.setCancelable(true)
		.setMessage(messageId)
		.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.show();
	}
	
	/**
	 * The minus appears only when withSign is set and the amount is negative, and the digits use
	 * the default locale's grouping. Example: -1500 with withSign gives "-" + RITIMBAN_DOLLAR +
	 * "1,500" in an English locale; without withSign the minus is dropped.
	 */
	public String formatMoney(int amount, boolean withSign) {
		return 		 
				(((amount<0) && withSign) ? "-" : "") +
				GameLogic.RITIMBAN_DOLLAR+
				NumberFormat.getNumberInstance(Locale.getDefault()).format(amount<0 ? -amount : amount);
	}
	
	public int getHiScore(int level) {
		// Returns 0 when no score was stored for the level.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(HISCOREIDS[level], 0);
	}
	
	public void setHiScore(int level, int value) {
    	// apply writes to disk in the background, but the new value is readable at once from the
    	// same preferences.
    	PreferenceManager.getDefaultSharedPreferences(context)
    					.edit()
						.putInt(HISCOREIDS[level], value)
						.apply() ;
	}

}

package com.telvalia.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvalia.lib.utils.application.Globals;

import java.util.Calendar;

/**
 * Dialog helpers bound to one Context. isTablet and the terms dialog cast it to Activity, so those
 * need an Activity to be passed in.
 */
public class UI
{
	private Context context;
	private int defaultStyle;
	OnUIListener onUIListener;

	public interface OnUIListener
	{
		public void onTosResponse(final boolean response);
		public void onNumberpadResponse(final int response);
		public void onNumberpadKeyPressed(final int keyId);
	}

	// Constructor
	public UI(Context context) {
		this.context = context;
		defaultStyle = android.R.style.Theme_Holo_Dialog;
	}
	
	/**
	 * Check for tablet
	 * 
	 * @return true is the device is a tablet
	 */
	public boolean isTablet()
	{
		// Any failure leaves the result false, including a context that is not an Activity.
		boolean tabletSize = false;
		try {
			// To account for rotation
			DisplayMetrics dm = ((Activity) context).getResources().getDisplayMetrics();
			// Pixels divided by dpi gives inches. For example, a 3.0 by 5.5 inch screen has a
			// diagonal of sqrt(9 + 30.25) ≈ 6.26, which is below the 6.5 threshold.
			float screenWidth  = (dm.widthPixels / dm.xdpi);
			float screenHeight = (dm.heightPixels / dm.ydpi);
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			// Tablet devices should have a screen size of at least 6.5 inches
			tabletSize = size >= 6.5;
		} catch(Throwable t) {
		}
		return tabletSize;
	}

	/**
	 * Convert density-independent pixels to device pixels
	 * 
	 * @param dp The number of density-independent pixels
	 * @return The equivalent number of device pixels
	 */
	public int dpToPx(int dp)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts density-independent units to device pixels. Adding 0.5 before the int cast
		// rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 0.5f);
	}

	/**
	 * Get device display metrics
	 * 
	 * @return A float array containing the height and width of the display
	 */
	public float[] getDisplayMetrics()
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Height comes first, then width, both in dp. For example, 1920 px at density 3.0 gives
		// 640.
		return new float[] { (dm.heightPixels / dm.density), (dm.widthPixels / dm.density) };
	}

	/**
	 * Sets the app's theme to a transparent one
	 */
	public void setTransparantBackground()
	{
		context.setTheme(R.style.Theme_Transparent);
	}
	
	/**
	 * Set the default style for the dialog windows
	 * @param defaultStyle The style as StyleId
	 */
	public void setDefaultStyle(int defaultStyle)
	{
		this.defaultStyle = defaultStyle;
	}
	
	public int getDefaultStyle()
	{
		return defaultStyle;
	}

	/**
	 * Loads content from template and displays an "About" screen.
	 * 
	 */
	public void showAbout() {
		showAbout(defaultStyle);
	}

	/**
	 * Loads content from template and displays an "About" screen.
	 * 
	 * @param style The style id for this dialog window
	 */
	public void showAbout(int style)
	{
		final Dialog about = new Dialog(context, style);
		about.setContentView(R.layout.about);
		String titleText = context.getText(R.string.app_name).toString();
		PackageManager pm = context.getPackageManager();
		try {
			// If the package lookup fails, the title is only the app name.
			titleText += " (v " + pm.getPackageInfo(context.getPackageName(), 0).versionName + ")";
		} catch (PackageManager.NameNotFoundException e) {
			Helper.logMessage(e.getMessage());
		}
		about.setTitle(titleText);
		TextView aboutText = (TextView) about.findViewById(R.id.blurb);
		String copyrightYear = String.valueOf(Globals.getInteger(context, Globals.App.YEAR_PUBLISHED));
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// Shows a "published - current" range only when the current year is later than the
		// published year. Otherwise only the published year is shown.
		if (currentYear > Globals.getInteger(context, Globals.App.YEAR_PUBLISHED))
			copyrightYear += " - " + String.valueOf(currentYear);
		// Credits are looked up by name so that apps without a credits string still work. The
		// blurb format takes owner, years and credits, and credits is an empty string when the
		// string is absent.
		int aboutCreditsId = context.getResources().
				getIdentifier("lbl_about_credits", "string", context.getPackageName());
		// API 24 and later require the flags argument. Legacy mode keeps the older parsing
		// behaviour.
		if (aboutCreditsId > 0)
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			aboutText.setText(Html.fromHtml(String.format(context.getString(R.string.lbl_about_blurb),
					Globals.getString(context, Globals.App.OWNER), copyrightYear,
					context.getResources().getText(aboutCreditsId).toString())));
			else
				aboutText.setText(Html.fromHtml(String.format(context.getString(R.string.lbl_about_blurb),
						Globals.getString(context, Globals.App.OWNER), copyrightYear,
						context.getResources().getText(aboutCreditsId).toString()),
						Html.FROM_HTML_MODE_LEGACY));
		else
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
				aboutText.setText(Html.fromHtml(String.format(context.getString(R.string.lbl_about_blurb),
					Globals.getString(context, Globals.App.OWNER), copyrightYear, "")));
			else
				aboutText.setText(Html.fromHtml(String.format(context.getString(R.string.lbl_about_blurb),
						Globals.getString(context, Globals.App.OWNER), copyrightYear, ""),
						Html.FROM_HTML_MODE_LEGACY));
		// Makes the links in the blurb tappable.
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
		about.setCancelable(true);
		about.show();
	}

	/**
	 * Loads content from template and displays a "Terms and Conditions" screen.
	 * 
	 */
	public void showTnc() {
		showTnc(false, false, R.string.lbl_tnc_title, R.string.lbl_tnc_text, defaultStyle);
	}

	/**
	 * Loads content from template and displays a "Terms and Conditions" screen
	 * 
	 * @param style The style id for this dialog window
	 */
	public void showTnc(int style) {
		showTnc(false, false, R.string.lbl_tnc_title, R.string.lbl_tnc_text, style);
	}
	
	/**
	 * Loads content from template and displays a "Terms and Conditions" screen
	 * 
	 * @param requireScroll Set to true if the content has to be scrolled to the end. The "Accept"
	 * button will be enabled only when the content is scrolled to the end.
	 */
	public void showTnc(boolean requireScroll) {
		showTnc(requireScroll, false, R.string.lbl_tnc_title, R.string.lbl_tnc_text, defaultStyle);
	}
	/**
	 * Loads content from template and displays a "Terms and Conditions" screen
	 * 
	 * @param requireScroll Set to true if the content has to be scrolled to the end. The "Accept"
	 * button will be enabled only when the content is scrolled to the end.
	 * @param titleText Title text for the "Terms and Conditions" screen.
	 * @param templateFile File name for template
	 */
	public void showTnc(boolean requireScroll, int titleText, int templateFile) {
		showTnc(requireScroll, true, titleText, templateFile, defaultStyle);
	}
	
	/**
	 * Loads content from template and displays a "Terms and Conditions" screen 
	 * 
	 * @param requireScroll Set to true if the content has to be scrolled to the end. The "Accept"
	 * button will be enabled only when the content is scrolled to the end.
	 * @param okOnly Set to true if the window should show only an "Ok" instead of "Accept / Decline"
	 * @param titleText Title text for the "Terms and Conditions" screen.
	 * @param templateFile File name for template
	 * @param style The style id for this dialog window
	 */
	public void showTnc(boolean requireScroll, boolean okOnly, int titleText, int templateFile, int style) {
		final Dialog tncs = new Dialog(context, style);
		tncs.setContentView(R.layout.tnc);
		tncs.setTitle(titleText);
		// Not cancelable, so the dialog closes only through the accept or decline buttons, and
		// each press reports one response.
		tncs.setCancelable(false);
		TextView tncText = (TextView) tncs.findViewById(R.id.lbl_tnc_text);
		// The template receives the owner as its only format argument.
		String tncContent = String.format(((Activity) context).getText(templateFile).toString(),
				Globals.getString(context, Globals.App.OWNER));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			tncText.setText(Html.fromHtml(tncContent));
		else
			tncText.setText(Html.fromHtml(tncContent, Html.FROM_HTML_MODE_LEGACY));
		final Button tncAccept = (Button) tncs.findViewById(R.id.b_tnc_accept); 
		tncAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener is notified.
				tncs.dismiss();
				if (onUIListener!=null)
					onUIListener.onTosResponse(true);
			}
		});
		Button tncDecline = (Button) tncs.findViewById(R.id.b_tnc_decline); 
		tncDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tncs.dismiss();
				if (onUIListener!=null)
					onUIListener.onTosResponse(false);
			}
		});
		// In OK-only mode the accept button still reports true.
		if (okOnly) {
			tncDecline.setVisibility(View.GONE);
			tncAccept.setText(R.string.lbl_tnc_ok);
		}
		// The accept button stays disabled until the text has been scrolled to its end. Once
		// enabled, it is never disabled again.
		if (requireScroll)
		{
			tncAccept.setEnabled(false);
			final ScrollView tncScroll = (ScrollView) tncs.findViewById(R.id.scroll_tnc);
			final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					View view = tncScroll.getChildAt(tncScroll.getChildCount() - 1);
					// Zero means the last child's bottom lines up with the visible bottom. For
					// example, a child bottom of 2000 with a height of 800 and scrollY of 1200
					// gives 0.
					int diff = (view.getBottom() - (tncScroll.getHeight() + tncScroll.getScrollY()));
					if (diff == 0) {
						tncAccept.setEnabled(true);
					}
				}
			};
			// The scroll listener is registered only once the user touches the view. Returning
			// false lets the ScrollView still handle the touch.
			tncScroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					tncScroll.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
					return false;
				}
			});
		}
		tncs.show();
	}

	/**
	 * Loads content from template and displays a "What's New" screen.
	 * 
	 */
	public void showWhatsNew() {
		showWhatsNew(defaultStyle, Globals.getBoolean(context, Globals.App.DEBUG));
	}

	/**
	 * Loads content from template and displays a "What's New" screen.
	 * 
	 * @param style The style id for this dialog window
	 */
	public void showWhatsNew(int style) {
		showWhatsNew(style, Globals.getBoolean(context, Globals.App.DEBUG));
	}

	/**
	 * Loads content from template and displays a "What's New" screen.
	 * 
	 * @param demo Set to true to override the condition for whatsnew to be shown
	 */
	public void showWhatsNew(boolean demo) {
		showWhatsNew(defaultStyle, demo);
	}

	/**
	 * Loads content from template and displays a "What's New" screen.
	 * 
	 * @param style The style id for this dialog window
	 * @param demo Set to true to override the condition for whatsnew to be shown
	 */
	public void showWhatsNew(int style, boolean demo)
	{
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		int oldVersion = sPrefs.getInt("whatsnew_old_version", 0);
		int newVersion = context.getResources().getInteger(R.integer.whatsnew_new_version);
		int thisVersion = 0;
		try {
			thisVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		int whatsNewId = context.getResources().
				getIdentifier("lbl_whatsnew_text", "string" , context.getPackageName());
		// Shows the dialog only when the installed versionCode equals the configured version and
		// differs from the stored one, or when demo is set. For example, with configured 12,
		// installed 12 and stored 11, it shows and then stores 12. With installed 13 it never
		// shows.
		if ((whatsNewId > 0) && ((thisVersion == newVersion && thisVersion != oldVersion) || demo))
		{
			Dialog wn = null;
			// A style of 0 or less uses the default dialog theme.
			if (style > 0)
				wn = new Dialog(context, style);
			else
				wn = new Dialog(context);
			wn.setContentView(R.layout.whatsnew);
			wn.setTitle(R.string.lbl_whatsnew_title);
			wn.setCancelable(true);
			TextView whatsNewText = (TextView)wn.findViewById(R.id.lbl_whatsnew_text);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
				whatsNewText.setText(Html.fromHtml(context.getResources().getText(whatsNewId).toString()));
			else
				whatsNewText.setText(Html.fromHtml(context.getResources().getText(whatsNewId).toString(),
						Html.FROM_HTML_MODE_LEGACY));
			final Dialog whatsNew = wn;
			Button whatsNewOk = (Button)wn.findViewById(R.id.b_whatsnew);
			whatsNewOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { whatsNew.dismiss(); }
			});
			// The version is stored before showing, so the dialog appears once per matching
			// version. apply() writes asynchronously.
			SharedPreferences.Editor editor = sPrefs.edit();
			editor.putInt("whatsnew_old_version", thisVersion);
			editor.apply();
			wn.show();
		}
	}

	/**
	 * Pop up a Numberpad for user input
	 * 
	 * @param title Title text for the dialog window
	 * @param length Number of digits allowed
	 * @param masking Set to true if the number entered is to be masked
	 */
	public void showNumberpad(String title, int length, Boolean masking) {
		showNumberpad(title, length, masking, defaultStyle);
	}
	
	/**
	 * Pop up a Numberpad for user input
	 * 
	 * @param title Title text for the dialog window
	 * @param length Number of digits allowed
	 * @param masking Set to true if the number entered is to be masked
	 * @param style The style id for this dialog window
	 */
	public void showNumberpad(String title, int length, Boolean masking, int style)
	{
		Numberpad numberpad = new Numberpad();
		numberpad.setTitle(title);
		numberpad.setMasking(masking);
		numberpad.setNumberLength(length);
		numberpad.setStyle(style);
		numberpad.show();
	}

	public void setOnUIListener(OnUIListener _listener)
	{

		onUIListener = _listener;

	}
	
	/**
	 * Recursively free up memory on drawable images in layout
	 * 
	 * @param view The root of the view to release
	 */
	public static void unbindDrawables(View view)
	{
		// Clears each background's callback so drawables do not keep views alive. Children are
		// processed before they are removed.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			for (int i=0; i<((ViewGroup)view).getChildCount(); i++)
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			((ViewGroup)view).removeAllViews();
		}
	}

	/**
	 * Holds the value being typed as an int. A new instance is created for each call.
	 */
	private class Numberpad
	{
		private int currentResponse = 0;
		private String title = null;
		private boolean responseSent = false;
		private Dialog numberPad;
		private boolean isMasked = false;
		/**
		 * The length is clamped to 1..8 digits, so the largest value is 99,999,999, which fits in
		 * an int.
		 */
		private int numberLength = 8;
		private int dialogStyleId = 0;
		
		public Numberpad() {}

		public void show()
		{
			if (dialogStyleId > 0)
				numberPad = new Dialog(context, dialogStyleId);
			else
				numberPad = new Dialog(context);
			numberPad.setContentView(R.layout.numberpad);
			numberPad.setCancelable(true);
			if (title != null)
				numberPad.setTitle(title);
			setKeyListener(R.id.b_0);
			setKeyListener(R.id.b_1);
			setKeyListener(R.id.b_2);
			setKeyListener(R.id.b_3);
			setKeyListener(R.id.b_4);
			setKeyListener(R.id.b_5);
			setKeyListener(R.id.b_6);
			setKeyListener(R.id.b_7);
			setKeyListener(R.id.b_8);
			setKeyListener(R.id.b_9);
			setKeyListener(R.id.b_delete);
			setKeyListener(R.id.b_ok);
			// Closing without OK, by back or an outside touch, reports -1. The OK path sets
			// responseSent first, so no second report is sent.
			numberPad.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (onUIListener!=null && !responseSent)
						onUIListener.onNumberpadResponse(-1);
				}
			});
			numberPad.show();
			TextView output = (TextView) numberPad.findViewById(R.id.txt_output);
			// Masked input starts blank; unmasked input starts as "0".
			if (isMasked)
				output.setText("");
			else
				output.setText(String.valueOf(currentResponse));
		}
		
		public void setMasking(Boolean masking) {
			isMasked = masking; 
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public void setStyle(int styleId)
		{
			dialogStyleId = styleId; 
		}
		
		public void setNumberLength(int length) {
			if (length > 8)
				numberLength = 8;
			else if (length < 1)
				numberLength = 1;
			else
				numberLength = length;
		}
		
		// add a clicklistener to each of the numberpad buttons
		private void setKeyListener(int resourceId)
		{
			ImageView bx = (ImageView) numberPad.findViewById(resourceId);
			bx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { onKeyClicked(v);}
			});
		}
		
		private void onKeyClicked(View view)
		{
			// Button tags must be integer strings: 0-9 are digits, -1 clears the whole entry and
			// -2 confirms.
			int choice = Integer.parseInt(view.getTag().toString());
			if (choice == -2) {
				// Must be set before dismiss(), because dismiss() triggers the listener that
				// reports -1.
				responseSent = true;
				numberPad.dismiss();
				// A masked pad with nothing entered reports -1. An unmasked pad reports 0.
				if (isMasked && (currentResponse == 0))
					currentResponse = -1;
				if (onUIListener!=null)
					onUIListener.onNumberpadResponse(currentResponse);
			} else {
				// User has not confirmed the entry yet. Continue processing..
				if (choice == -1)
					currentResponse = 0;
				else
				{
					// Check for attempt to enter more digits than allowed
					if (currentResponse < Math.pow(10.0, numberLength - 1))
						currentResponse = currentResponse * 10 + choice;
				}
				TextView output = (TextView) numberPad.findViewById(R.id.txt_output);
				if (isMasked)
				{
					StringBuffer mask = new StringBuffer("");
					// One star per digit; a value of 0 shows nothing.
					if (currentResponse > 0)
						for (int i = 0; i < String.valueOf(currentResponse).length(); i++)
							mask.append("*");
					output.setText(mask.toString());
				}
				else
					output.setText(String.valueOf(currentResponse));
			}
			// Sent for every key, OK included, after any response.
			if (onUIListener!=null)
				onUIListener.onNumberpadKeyPressed(view.getId());
		}
	}

}

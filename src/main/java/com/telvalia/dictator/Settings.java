/*
 * Shows the game's preference screen from R.xml.settings and attaches behaviour to four of its
 * entries. The repeat-rule summary is filled from GameStore.INIT_REPEATS. The reset entry opens a
 * yes/no dialog that zeroes the stored high scores through prefs. The about entry opens the shared
 * about dialog, and the notifications switch schedules or cancels the daily reward notification as
 * its value changes.
 */
package com.telvalia.dictator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telvalia.dictator.marketing.DailyReward;
import com.telvalia.lib.utils.UI;

public class Settings extends PreferenceActivity {
	/**
	 * Default shared preferences, set in onCreate before any listener can fire; the reset dialog
	 * writes through it.
	 */
	SharedPreferences prefs;
	
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 prefs=PreferenceManager.getDefaultSharedPreferences(this);
		 addPreferencesFromResource(R.xml.settings);
		 // The summary string takes three placeholders, filled with the first three INIT_REPEATS
		 // values turned into strings.
		 findPreference("pref_rule_repeat").setSummary(getString(R.string.pref_rule_repeat_summary,String.valueOf(GameStore.INIT_REPEATS[0]),String.valueOf(GameStore.INIT_REPEATS[1]),String.valueOf(GameStore.INIT_REPEATS[2])));
		 findPreference("pref_reset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		            resetHiScore();
		            return true;
		        }
		 });
		 
		 findPreference("pref_about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		            showAbout();
		            return true;
		        }
		 });
		 
		 findPreference("pref_notifications").setOnPreferenceChangeListener(new  Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (preference.getKey().equals("pref_notifications")){	
						DailyReward r = new DailyReward(getApplicationContext());
							// newValue is turned into text and parsed, so only a value reading as
							// true schedules the notification and anything else cancels it.
							// Returning true lets the preference store the new value.
							if (Boolean.valueOf(newValue.toString())) {
								r.scheduleRewardNotification(true);
									}else{
										r.cancelRewardNotification(true);
									}
						}
					return true;
					}
				});
	}
	
	
	/**
	 * Start the activity.
	 */
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	/**
	 * Reset the stored High Score
	 */
	private void resetHiScore(){
		final AlertDialog.Builder dlg=new AlertDialog.Builder(this);
		dlg.setMessage(getString(R.string.lbl_resetscorewarn));
		// Cancelable, so back dismisses the dialog without touching any score.
		dlg.setCancelable(true);
		dlg.setPositiveButton(getString(R.string.lbl_yes),new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		SharedPreferences.Editor editor=prefs.edit();
	        		// The high scores of GameHelper.HISCOREIDS are zeroed with the old "hiscore" key,
	        		// which StartMenu copies into HISCOREIDS[1] only while it is above zero.
	        		editor.putInt("hiscore",0);
	        		for (String key : GameHelper.HISCOREIDS) editor.putInt(key,0);
	        		// commit writes the zeroed scores at once, before the toast confirms the
	        		// reset.
	        		editor.commit();
					Toast.makeText(getApplicationContext(),R.string.pref_reset_toast,Toast.LENGTH_LONG).show();
	        	}
	        });
		dlg.setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
	        	}
	        });
	        AlertDialog al = dlg.create();
	        al.show();
	}
	
	private void showAbout(){
		UI u=new UI(this);
		u.showAbout();
	}
	
}

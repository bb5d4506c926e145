/*
 * Activity that shows the secret police report of group popularity and strength, played over a
 * repeating sound with a banner ad. onCreate loads the saved game and builds the screen. The full
 * report appears when police popularity and capital allow it, or in month 0 or earlier, and its
 * cost is taken from capital after month 0. Otherwise the screen shows why the report was refused.
 * Leaving through Back or the continue button saves the game, including that deduction, and opens
 * Audience in month 0 or Event in later months.
 */
package com.telvalia.dictator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.adnetworks.banner.BannerAdController;

public class Report extends AppCompatActivity {

	BannerAdController ad;
	GameStore gameData;
	
	GameMedia media;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.report);

	    // A fresh store starts at the default difficulty. loadGame then replaces it, and every
	    // other saved field, with the saved values.
	    gameData = new GameStore(this);
	    gameData.loadGame();
	   
	    media = new GameMedia(this);
	    media.play(R.raw.ticktock, true);	    
	    
	    formatScreen();
	    
	    // The banner is created here and loaded in onStart, which runs after onCreate, so ad is
	    // set by then.
	    ad = new BannerAdController(this, R.id.l_adbanner_spolice);
	}
	
	@Override
	public void onBackPressed() { 
	    if(gameData.getMonth() == 1) {
	    	gameData.setMonth(1);
	    }
	    // Back takes the same path as the continue button, so the game is saved before moving on.
	    dismissReport();
	}
		
	@Override
	public void onStart(){
		ad.load();		
		super.onStart();
	}
	
	@Override
	public void onResume(){		
		super.onResume();
		media.pause(false);
	}
	
	@Override
	protected void onPause(){
		media.pause(true);
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();	
		// dismissReport may already have destroyed media, so any exception from a second destroy
		// is swallowed.
		try{
			media.destroy();
		} catch(Exception ex){}
		System.gc();	    
	}
	
	public void onButtonClick(View view) {
		if (view.getId() == R.id.b_spolice_continue) {
			dismissReport();
		}
	}

	private void formatScreen() {
		GameLogic logic = new GameLogic(this);
		GameHelper helper = new GameHelper(this);
		LinearLayout lreport = (LinearLayout)findViewById(R.id.l_spolice_report);
		LinearLayout lreject = (LinearLayout)findViewById(R.id.l_spolice_reject);
		
		int spoliceSup = gameData.getPopularity(GameStore.SPOLICE);
		int capital = gameData.getCapital();			
		
		TextView lblTitle = (TextView)findViewById(R.id.lbl_spolice_title);
		lblTitle.setText(String.format(
				getString(R.string.lbl_spolice_title), getString(helper.getGroupResId(GameStore.SPOLICE))));

		// The report is shown only if both checks pass, except that a month of 0 or less shows it
		// regardless. For example, month 0 with no capital still shows the full report.
		if ((logic.isPopularForReport(spoliceSup) && logic.canAffordReport(capital)) || gameData.getMonth() <= 0) {
			lreject.setVisibility(View.GONE);
			lreport.setVisibility(View.VISIBLE);
			
			setReportData(R.id.lbl_pop_army, GameStore.ARMY, true);
			setReportData(R.id.lbl_str_army, GameStore.ARMY, false);
			
			setReportData(R.id.lbl_pop_peasants, GameStore.PEASANTS, true);
			setReportData(R.id.lbl_str_peasants, GameStore.PEASANTS, false);

			setReportData(R.id.lbl_pop_landowners, GameStore.LANDOWNERS, true);			
			setReportData(R.id.lbl_str_landowners, GameStore.LANDOWNERS, false);
			
			setReportData(R.id.lbl_pop_guerillas, GameStore.GUERILLAS, true);
			setReportData(R.id.lbl_str_guerillas, GameStore.GUERILLAS, false);

			setReportData(R.id.lbl_pop_leftotans, GameStore.LEFTOTANS, true);
			setReportData(R.id.lbl_str_leftotans, GameStore.LEFTOTANS, false);
						
			setReportData(R.id.lbl_pop_spolice, GameStore.SPOLICE, true);
			setReportData(R.id.lbl_str_spolice, GameStore.SPOLICE, false);
		
			setReportData(R.id.lbl_pop_russians, GameStore.RUSSIANS, true);
			
			setReportData(R.id.lbl_pop_americans, GameStore.AMERICANS, true);
			
			// the report is paid for after the first month
			if (gameData.getMonth() > 0) {
				// The deduction lives only in memory until dismissReport calls saveGame.
				gameData.setCapital(capital - GameLogic.SPOLICE_REPORT_COST);
			}
		} else {
			
			lreport.setVisibility(View.GONE);
			lreject.setVisibility(View.VISIBLE);
			
			TextView lblNoCap = ((TextView)findViewById(R.id.lbl_spolice_nocap));
			// The capital and popularity reasons are decided independently, so either or both can
			// apply.
			if (logic.canAffordReport(capital) == false) {
				lblNoCap.setVisibility(View.VISIBLE);
			} else {
				lblNoCap.setVisibility(View.GONE);
			}

			TextView lblNoPop = ((TextView)findViewById(R.id.lbl_spolice_nopop));
			if (logic.isPopularForReport(spoliceSup) == false) {
				// The message includes the police's current popularity.
				lblNoPop.setText(String.format(getString(R.string.lbl_spolice_nopop), spoliceSup));
			} else {
				lblNoPop.setVisibility(View.GONE);
			}
		}

		TextView lblMyStr = ((TextView)findViewById(R.id.lbl_spolice_mystr));
		// The player's strength and the revolution strength are filled in whichever branch was
		// shown.
		lblMyStr.setText(String.format(getString(R.string.lbl_spolice_mystr), gameData.getStrength()));

		TextView lblSrevolution = ((TextView)findViewById(R.id.lbl_spolice_revolution));
		lblSrevolution.setText(String.format(getString(R.string.lbl_spolice_revolution), logic.getRevolutionStrength(gameData)));		
	}

	private void dismissReport() {
		// Saving first lets the next activity, which loads its own GameStore, see the current
		// state, including the report charge.
		gameData.saveGame();
		
		if(gameData.getMonth() == 0) {
			startActivity(new Intent(this, Audience.class));
		} else {
			startActivity(new Intent(this, Event.class));
		}		
		media.destroy();
		
		finish();
		
		overridePendingTransition(R.anim.enter, R.anim.exit);
		// Drawables are unbound from the root view after finish, before the collector is
		// requested.
		GameMedia.unbindDrawables(findViewById(R.id.report));
		System.gc();
	}
	
	/**
	 * Writes one group's popularity or strength into the given label. For a strength value it also
	 * marks the row with "A" on assassination risk and colours it red on revolution risk. The row
	 * markers exist only for army, peasants and landowners, so other groups show just the number.
	 */
	private void setReportData(int resId, int group, boolean isPopularity) {

		TextView lbl = ((TextView)findViewById(resId));
		
		GameLogic logic = new GameLogic(this);
				
		String value;
		if (isPopularity == true) {
			value = String.valueOf(gameData.getPopularity(group));
			
		} else {			
			value = String.valueOf(gameData.getStrength(group));
			
			if (logic.isAssasinationRisk(gameData, group)) {
				// mark the group's assassination label
				int assId;
				switch(group) {
					case GameStore.ARMY:
						assId = R.id.lbl_ass_army;
						break;
					case GameStore.PEASANTS:
						assId = R.id.lbl_ass_peasants;
						break;
					case GameStore.LANDOWNERS:
						assId = R.id.lbl_ass_landowners;
						break;
					default:
						assId = 0;
				}
				// assId stays 0 for groups that have no assassination label, and nothing is
				// marked.
				if (assId != 0) {
					((TextView)findViewById(assId)).setText("A");
				}
			}
			
			if (logic.isRevolutionRisk(gameData, group)) {
				// highlight the group's row in red
				int rowId = 0;
				switch(group) {
					case GameStore.ARMY:
						rowId = R.id.l_army_row;
						break;
					case GameStore.PEASANTS:
						rowId = R.id.l_peasants_row;
						break;
					case GameStore.LANDOWNERS:
						rowId = R.id.l_landowners_row;
						break;
				}
				// rowId stays 0 for groups without a row layout, so only the three listed groups
				// can be highlighted.
				if (rowId > 0) {
					((LinearLayout)findViewById(rowId)).setBackgroundColor(Color.parseColor("#ff0000"));
				}
			}
		}
		
		lbl.setText(value);
	}
}

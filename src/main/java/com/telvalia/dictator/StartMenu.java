/*
 * Runs the main menu: it shows the high score and difficulty for the chosen difficulty, starts or
 * resumes a game, and opens settings or the privacy text. A game is started through launchGame,
 * which hands the target stage activity to an InterstitialAdController rather than calling
 * startActivity itself. The intent action kept in onCreate lets a tap on the daily reward
 * notification skip the menu: onStart then resumes a saved game or starts a new one with the
 * reward added to capital. gameData is shared by every path, and newGame replaces it with a fresh
 * store.
 */
package com.telvalia.dictator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.dictator.marketing.DailyReward;
import com.telvalia.lib.adnetworks.banner.BannerAdController;
import com.telvalia.lib.adnetworks.interstitial.InterstitialAdController;
import com.telvalia.lib.marketing.RateApp;
import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.SQLite;
import com.telvalia.lib.utils.UI;
import com.telvalia.lib.utils.application.Globals;
import com.telvalia.lib.utils.application.GooglePlayServices;

public class StartMenu extends AppCompatActivity implements View.OnClickListener {
	private BannerAdController ad;
	private GameStore gameData;
	/**
	 * Action of the launching intent; onStart sets it to null after granting a reward, so a later
	 * onStart on the same activity does not grant it again.
	 */
	private String action;
	
	/**
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		Helper.crashReporter(this);
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.main_menu);
	    // In debug builds the local database is dropped each time the menu is created.
	    if (Globals.getBoolean(this,Globals.App.DEBUG)){
	    	SQLite db = new SQLite(this);
	    	db.dropDatabase();
	    }
	    gameData=new GameStore(this);
	    action=getIntent().getAction();
	    updateHiScore();
	    ad = new BannerAdController(this,R.id.l_adbanner_start);
	    InterstitialAdController.init(this);
		
        // Set Event Listeners
        findViewById(R.id.b_new).setOnClickListener(this);
        findViewById(R.id.b_resume).setOnClickListener(this);
        findViewById(R.id.b_settings).setOnClickListener(this);
        findViewById(R.id.b_pp).setOnClickListener(this);
	}
	
	/**
	 * Start the activity
	 */
	@Override
	protected void onStart(){
		// Tracking starts here and stops in onStop, pairing it with the visible lifetime of the
		// menu.
		GooglePlayServices.startTracking(this);
		ad.load();
		DailyReward r= new DailyReward(this);
		//Check for ACTION_REWARD
		if (action!=null && action.startsWith(DailyReward.ACTION_REWARD)){
			action=null;
			if (gameData.isSaved()){
				resumeGame(r.getReward());
			} else {
				newGame(r.getReward());
			}
		}
		else if (r.isNotificationAllowed()){
			//Show what's new and schedule the reward notification
			UI ui = new UI(this);
			ui.showWhatsNew();
			// Without a reward action, and where notifications are allowed, the what's-new dialog
			// shows and the reward notification is scheduled on every start of the menu.
			r.scheduleRewardNotification(true);
			}
		super.onStart();
	}
	
	
	/**
	 * Stop the activity
	 */
	@Override
	protected void onStop(){
		GooglePlayServices.stopTracking(this);
		super.onStop();
	}
	
	
	/**
	 * Resume this activity
	 */
	@Override
	public void onResume(){
		super.onResume();
		updateHiScore();
		Button resumeButton = (Button)findViewById(R.id.b_resume);
		if (gameData.isSaved()){
			resumeButton.setEnabled(true);
    	} else {
    		resumeButton.setEnabled(false);
    	}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Difficulty is kept as a string preference and used as an index into
		// R.array.pref_difficulty, so a stored "1" shows the second entry; it must lie within that
		// array.
		int difficulty = Integer.parseInt(pref.getString("pref_difficulty", String.valueOf(GameLogic.DEFAULT_DIFFICULTY)));
		((TextView)findViewById(R.id.lbl_difficulty)).setText(String.format(getText(R.string.lbl_difficulty).toString(),getResources().getStringArray(R.array.pref_difficulty)[difficulty]));
	}
	
	@Override
	public void onBackPressed(){
		// Opens the rate-app screen with this game's background art, then super.onBackPressed
		// closes the menu; 0.6 is passed through as the repeat probability.
		Intent intent = new Intent(this,RateApp.class);
		intent.putExtra("END_WITH_COMPLETE_EXIT", false);
	    intent.putExtra("BACKGROUND", R.drawable.background);
	    intent.putExtra("BUTTON_BACKGROUND", R.drawable.b_general);
	    intent.putExtra("REPEAT_PROBABILITY", 0.6f);
	    startActivity(intent);
	    super.onBackPressed();
	}

	
	/**
	 * Start a new game
	 */
	private void newGame(){
		newGame(0);
	}
	
	/**
	 * Start a new game
	 * @param reward Capital that should be preset
	 */
	private void newGame(int reward){
		// The old save is deleted before a fresh GameStore is built for the chosen difficulty.
		// Saving it at once means isSaved reports a game from here on.
		gameData.deleteGame();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		gameData=new GameStore(this,Integer.parseInt(pref.getString("pref_difficulty", String.valueOf(GameLogic.DEFAULT_DIFFICULTY))));
		if (reward>0){
			gameData.setCapital(gameData.getCapital()+reward);
		}
		gameData.saveGame();
		launchGame(GameLogic.STAGE_BEGIN,reward>0);
	}
	
	/**
	 * Start the game
	 * @param start Game Stage to start
	 * @param asReward If game was started with reward we should display a reward screen before 
	 */
	private void launchGame(int start, boolean asReward){
		InterstitialAdController ad = new InterstitialAdController(this);
		ad.setDowntime(Config.INTERSTITIAL_DELAY);
		// asReward is passed on as the ad's synchronous flag, so only starts that carry a reward
		// set it.
		ad.setSynchronous(asReward);
		// Any other stage, including STAGE_AUDIENCE and -1, opens Audience.
		switch (start){
			case(GameLogic.STAGE_TREASURY)	:ad.setTarget(Treasury.class);break;
			case(GameLogic.STAGE_EXECUTIVE)	:ad.setTarget(Executive.class);break;
			case(GameLogic.STAGE_REVOLUTION)	:ad.setTarget(Revolution.class);break;
			case(GameLogic.STAGE_BEGIN)	:ad.setTarget(BeginGame.class);break;
			default		:ad.setTarget(Audience.class);
		}
		ad.showAd();
        overridePendingTransition(R.anim.enter, R.anim.exit);
	}
    
    /**
     * Updates the High Score
     */
	private void updateHiScore(){
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
		// The old "hiscore" key is moved into HISCOREIDS[1] once, while it is above zero, and then
		// removed, so it cannot overwrite a later score.
		int oldHiScore=pref.getInt("hiscore",0);
		if (oldHiScore>0){
			pref.edit().putInt(GameHelper.HISCOREIDS[1],oldHiScore).remove("hiscore").apply();
		}
		int difficulty = Integer.parseInt(pref.getString("pref_difficulty", String.valueOf(GameLogic.DEFAULT_DIFFICULTY)));
		int hiScore=new GameHelper(this).getHiScore(difficulty);
		TextView lblHiScore=((TextView)findViewById(R.id.lbl_hiscore));
		// A score of 0 means none is stored for this difficulty, so the label is hidden instead of
		// showing 0.
		if (hiScore==0){
			lblHiScore.setVisibility(View.INVISIBLE);
		} else {
			lblHiScore.setVisibility(View.VISIBLE);
			lblHiScore.setText(String.format(getText(R.string.lbl_hiscore).toString(),String.valueOf(hiScore)));
		}
	}
	
	
	/**
	 * Resumes the current game
	 */
	private void resumeGame(){
		resumeGame(0);
	}
	
	/**
	 * Resumes the game that was started after a promotional reward being issued.
	 */
	private void resumeGame(int reward){
		// The saved state must be loaded before getStage is read, because onCreate only builds the
		// store without loading it.
		gameData.loadGame();
		
		Helper.logMessage("Reward", "Stage: "+gameData.getStage());
		
		//In these stages the month is rewound
		if (gameData.getStage()==GameLogic.STAGE_AUDIENCE || gameData.getStage()==-1){
			gameData.setMonth(gameData.getMonth()-1);
			gameData.setCapital(gameData.getCapital()+gameData.getCosts()+reward);
			gameData.saveGame();
		} else if (reward>0){
			gameData.setCapital(gameData.getCapital()+gameData.getCosts()+reward);
			gameData.saveGame();
		}
        launchGame(gameData.getStage(), reward>0);
	}

	@Override
	public void onClick(View v) {
		final AlertDialog.Builder dlg;
		switch(v.getId()){
        case R.id.b_new:
        	// A confirmation is asked only when a saved game exists, since newGame deletes it.
        	if (gameData.isSaved()){
	        	dlg=new AlertDialog.Builder(this);
		        dlg.setMessage(getString(R.string.lbl_newgamewarn));
		        dlg.setCancelable(true);
		        dlg.setPositiveButton(getString(R.string.lbl_yes),new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		newGame();
		        	}
		        });
		        dlg.setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		        	}
		        });
		        AlertDialog al = dlg.create();
		        al.show();
        	} else {
        		newGame();
        	}
                break;
        case R.id.b_resume:
        		resumeGame();
                break;
        case R.id.b_pp: 	
        	UI ui=new UI(this);
    		ui.showTnc(false,R.string.lbl_b_pp,R.string.lbl_pp_text);
            break;
        case R.id.b_settings:
        		startActivity(new Intent(this,Settings.class));
                break;
	    }
	}
	
}

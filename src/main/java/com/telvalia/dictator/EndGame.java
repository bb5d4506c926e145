/*
 * Ends a game. It loads the saved game, gets four part scores from GameLogic, shows each score and
 * their sum, and stores a new high score for the game's difficulty when the sum beats the current
 * one. The save is deleted in onCreate after scoring, and the continue button only closes the
 * screen.
 */
package com.telvalia.dictator;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.adnetworks.banner.BannerAdController;

public class EndGame extends AppCompatActivity {
	
	/* CLASS VARIABLES */
	private GameStore gameData;
	private GameMedia media;
	private BannerAdController ad;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// turn off the window's title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.endgame);
 
		// load up the class to get access to save/write methods
		gameData = new GameStore(this);
		gameData.loadGame();
		GameLogic gl = new GameLogic(this);
		
		// The four entries fill the popularity, months, alive and Swiss rows in order, and the
		// total is their sum.
		int[] scores = gl.getFinalScores(gameData);
		
		// start background music
		media = new GameMedia(this);
		media.play(R.raw.ticktock, true);
		
		// put score details in text views
		TextView popscore = (TextView)findViewById(R.id.lbl_endgame_pop_n);
		TextView monscore = (TextView)findViewById(R.id.lbl_endgame_mths_n);
		TextView alivescore = (TextView)findViewById(R.id.lbl_endgame_alive_n);
		TextView swiscore = (TextView)findViewById(R.id.lbl_endgame_swiss_n);
		TextView finscore = (TextView)findViewById(R.id.lbl_endgame_tot_n);
		
		popscore.setText(String.valueOf(scores[0]));
		monscore.setText(String.valueOf(scores[1]));
		alivescore.setText(String.valueOf(scores[2]));
		swiscore.setText(String.valueOf(scores[3]));
		
		// For example, part scores of 40, 24, 10 and 26 give a total of 100.
		int finalscore = scores[0] + scores[1] + scores[2] + scores[3];
		
		finscore.setText(String.valueOf(finalscore));
		
		// evaluate if a high score is exceeded and save if high score is exceeded
		GameHelper helper = new GameHelper(this);
		// The test is strictly greater, so equalling the high score neither shows the label nor
		// overwrites it.
		if(finalscore > helper.getHiScore(gameData.getDifficulty())){
			TextView hs = (TextView)findViewById(R.id.lbl_endgame_hiscore);
			hs.setVisibility(View.VISIBLE);
			hs.setText(R.string.lbl_endgame_hiscore);
			helper.setHiScore(gameData.getDifficulty(), finalscore);
		}
	
		// clear user save
		gameData.deleteGame();
		ad = new BannerAdController(this, R.id.l_adbanner_endgame);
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
		super.onDestroy(); // Always call the superclass method first
		// Any exception from media.destroy is swallowed, so teardown goes on to the gc request.
		try{
			media.destroy();
		} catch (Exception e){}
        System.gc();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
	}

	public void onButtonClick(View v) {
		switch (v.getId()) {
			// Closes the screen with the forward transition; the save is already deleted.
			case R.id.b_endgame_continue:
				finish();
				overridePendingTransition(R.anim.enter, R.anim.exit);
				break;
		}
	}

}

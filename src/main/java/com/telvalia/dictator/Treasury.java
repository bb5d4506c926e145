package com.telvalia.dictator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.adnetworks.banner.BannerAdController;

/**
 * This is what the player sees at the beginning of each month.
 * It shows the capital, the costs, the Swiss balance
 * and the price of the secret police report,
 * which the player may choose to view.
 * 
 */

public class Treasury extends AppCompatActivity{
	GameStore gameData;
	GameMedia m;
	BannerAdController ad;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.treasury);
	    gameData=new GameStore(this);
	    gameData.loadGame();
	    GameHelper h=new GameHelper(this);
	    
	    m=new GameMedia(this);
	    m.play(R.raw.ticktock,true);

	    ((TextView)findViewById(R.id.lbl_treasury_capital)).setText(String.format(getString(R.string.lbl_treasury_capital),h.formatMoney(gameData.getCapital(),true)));
	    ((TextView)findViewById(R.id.lbl_treasury_costs)).setText(String.format(getString(R.string.lbl_treasury_costs),h.formatMoney(gameData.getCosts(),true)));
	    ((TextView)findViewById(R.id.lbl_treasury_swiss)).setText(String.format(getString(R.string.lbl_treasury_swiss),h.formatMoney(gameData.getSwissBalance(),true)));
	    // The secret police report costs SPOLICE_REPORT_COST and is free in month 0.
	    int reportCost=GameLogic.SPOLICE_REPORT_COST;
	    if (gameData.getMonth()==0){
	    	reportCost=0;
	    }
	    ((TextView)findViewById(R.id.lbl_treasury_spolicereport)).setText(String.format(getString(R.string.lbl_treasury_spolicereport),h.formatMoney(reportCost,false)));
	    ad = new BannerAdController(this,R.id.l_adbanner_treasury);
	}
	
	/**
	 * @See android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed(){
		// Leaving month 0 by Back moves the game to month 1 and saves it.
		if (gameData.getMonth()==0){
			gameData.setMonth(1);
			gameData.saveGame();
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
	}
	
	/**
	 * onStart
	 */
	@Override
	public void onStart(){
		ad.load();
		super.onStart();
	}
	
	/**
	 * onResume
	 */
	@Override
	public void onResume(){
		super.onResume();
		m.pause(false);
	}
	
	/**
	 * onPause
	 */
	@Override
	protected void onPause(){
		m.pause(true);
		super.onPause();
	}
	
	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		m.destroy();
		GameMedia.unbindDrawables(findViewById(R.id.treasury));
		System.gc();
	}
	
	/**
	 * Reacts on button taps
	 * @param view
	 */
	public void onButtonClick(View view){
		// The stage is saved before leaving so a resume lands correctly. STAGE_AUDIENCE reopens Audience
		// and makes StartMenu rewind the month. STAGE_EXECUTIVE reopens Executive.
		if (gameData.getMonth()==0){
			gameData.setStage(GameLogic.STAGE_AUDIENCE);
		} else {
			gameData.setStage(GameLogic.STAGE_EXECUTIVE);
		}
		gameData.saveGame();
		switch (view.getId()){
			case R.id.b_treasury_no:
				// Month 0 skips Event and goes straight to Audience.
				if (gameData.getMonth()==0){		
					startActivity(new Intent(this,Audience.class));	
				} else {
					startActivity(new Intent(this,Event.class));
				}
				break;
			case R.id.b_treasury_yes:
				startActivity(new Intent(this,Report.class));
				break;
		}
		if (m!=null){
			m.destroy();
		}
		finish();
		overridePendingTransition(R.anim.enter, R.anim.exit);
		// Drawables are unbound here after finish and again in onDestroy.
		GameMedia.unbindDrawables(findViewById(R.id.treasury));
		System.gc();
	}
	
}

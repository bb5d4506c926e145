/*
 * Start screen of a round. It loads the saved game, plays ticktock and fills the intro text with
 * two string resources. A button click saves a stage that depends on the month. Yes opens
 * Treasury. No opens Audience when the month is 0 and Event otherwise. Back at month 0 saves month
 * 1 before leaving.
 */
package com.telvalia.dictator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.adnetworks.banner.BannerAdController;

public class BeginGame extends AppCompatActivity
{
	private GameStore gameData;
	private GameMedia media;
	private BannerAdController ad;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.begin_game);
		
		gameData = new GameStore(BeginGame.this);
		gameData.loadGame();
			
		media = new GameMedia(BeginGame.this);
		media.play(R.raw.ticktock, true);
		
		((TextView)findViewById(R.id.lbl_begin_text)).setText(String.format(getString(R.string.lbl_begin_text), getString(R.string.lbl_ritimba), getString(R.string.lbl_spolice)));
		ad = new BannerAdController(BeginGame.this, R.id.l_adbanner_begin);
	}
	
	@Override
	public void onBackPressed() 
	{
		// At month 0, leaving with Back stores month 1, so the next load does not see month 0.
		if(gameData.getMonth() == 0)
		{
			gameData.setMonth(1);
			gameData.saveGame();
		}
			
	    super.onBackPressed();
	    overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
	}	
	
	@Override
	public void onStart()
	{
		ad.load();
		
		super.onStart();
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		media.pause(false);
	}

	@Override
	protected void onPause()
	{
		media.pause(true);
		
		super.onPause();
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// super.onDestroy runs first here. Any exception from media.destroy is swallowed, so the
		// drawables are still unbound and gc is still requested.
		try 
		{
			media.destroy();
		}	
		catch(Exception e)
		{
			
		}
		
		GameMedia.unbindDrawables(findViewById(R.id.begin_game));
		System.gc();
	}
	
	public void onButtonClick(View v) 
	{
		// The stage depends only on the month, not on the button: month 0 saves STAGE_AUDIENCE,
		// any other month STAGE_EXECUTIVE. Yes always goes to Treasury first.
		if(gameData.getMonth() == 0)
		{
			gameData.setStage(GameLogic.STAGE_AUDIENCE);
		}
		else
		{
			gameData.setStage(GameLogic.STAGE_EXECUTIVE);
		}
		
		gameData.saveGame();
		
		switch(v.getId())
		{
			case R.id.b_begin_yes:		
				startActivity(new Intent(BeginGame.this, Treasury.class));
				break;
			
			case R.id.b_begin_no:	
				// This branch matches the stage saved above: Audience with the audience stage at
				// month 0, Event with the executive stage otherwise.
				if(gameData.getMonth() == 0)
				{
					startActivity(new Intent(BeginGame.this, Audience.class));
				}
				else
				{
					startActivity(new Intent(BeginGame.this, Event.class));
				}
				
				break;
		}
		
		// A click from any other view id still saves the stage and finishes, but starts no
		// activity.
		finish();
		overridePendingTransition(R.anim.enter, R.anim.exit);
		
		media.destroy();
		GameMedia.unbindDrawables(findViewById(R.id.begin_game));
		System.gc();
	}
}

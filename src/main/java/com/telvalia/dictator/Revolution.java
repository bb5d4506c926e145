package com.telvalia.dictator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.adnetworks.banner.BannerAdController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class simulates a potential revolution.
 * When a revolution starts, the player is first offered to escape.
 * If no escape happens, the revolution is fought out.
 * If the dictator wins, he may punish or forgive the rebelling factions.
 * 
 */

public class Revolution extends AppCompatActivity{
	private static final int RESULT_PUNISH = 1;
	private static final int RESULT_FORGIVE = 2;
	private static final int RESULT_ESCAPED = 3;
	private static final int RESULT_DEAD = 4;
	private static final int TIMEOUT = 5;
	boolean escape;
	int escapeResult;
	/**
	 * Indexed by faction number minus one: -1 marks a rebel faction, 1 a loyalist and 0 neither.
	 * Only factions 1, 2, 3 and 6 are ever set, so entries 3 and 4 stay 0.
	 */
	int[] factionLoyalties = new int[6];
	GameStore gameData; 
	BannerAdController ad;
	GameMedia m;
	
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.revolution);
	    gameData = new GameStore(this);
	    gameData.loadGame();
	    m=new GameMedia(this);
	    // Sets escape to true, so the first taps on the shared buttons are read as answers to the
	    // escape question.
	    suggestEscape();	    
	    ad = new BannerAdController(this,R.id.l_adbanner_revolution);
	}
	
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart(){
		ad.load();
		super.onStart();
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();
		m.pause(false);
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause(){
		m.pause(true);
		super.onPause();
	}
	
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			m.destroy();
		} catch (Exception e){
			// Do nothing, Activity has been destroyed
		}
		System.gc();
	}
	
  	/**
  	 * Reacts on button taps
  	 * @param view
  	 */
  	public void onButtonClick(View view){
  		// The same three buttons mean different things in each phase. While escape is true they
  		// mean escape, fight or leave after escaping. Afterwards they mean punish, forgive or
  		// leave after losing.
  		if (escape){
			switch (view.getId()){
			case R.id.b_revolution_yes:
				resolveEscape();
				break;
			case R.id.b_revolution_no:
				startRevolution();
				break;
			case R.id.b_revolution_continue:
				// escapeResult was set by resolveEscape, which is the only place the continue
				// button is shown in this phase.
				endRevolution(escapeResult);
				break;
			}
  		} else {
  			switch (view.getId()){
  			case R.id.b_revolution_yes:
  				// Punishing first plays the machine gun for 3000 ms and then ends the revolution.
  				// TimerTask runs on the timer thread, so the Handler created here posts
  				// endRevolution back to the UI thread. The buttons go, so no second choice is made.
  				((Button)findViewById(R.id.b_revolution_yes)).setVisibility(View.GONE);
  				((Button)findViewById(R.id.b_revolution_no)).setVisibility(View.GONE);
  				Timer t=new Timer();	
				final Handler handler = new Handler();
				final TimerTask executeEndRevolution = new TimerTask() {
				    @Override
				    public void run() {
				    	handler.post(new Runnable(){
				    		public void run() {
				    				endRevolution(RESULT_PUNISH);
				    			}
				    	 	});
				    }
				};
				m.pause(true);
				m.play(R.raw.machinegun, false);
				t.schedule(executeEndRevolution,3000);
				break;
  			case R.id.b_revolution_no:
  				endRevolution(RESULT_FORGIVE);
  				break;
  			case R.id.b_revolution_continue:
  				// Continue only appears after a lost revolution, so it always means death.
  				endRevolution(RESULT_DEAD);
  				break;
  			}
  		}
  	}
  	
      /**
       * Sets the screen to demand if the dictator wants to escape
       */
      private void suggestEscape(){
        	((Button)findViewById(R.id.b_revolution_yes)).setVisibility(View.VISIBLE);
        	((Button)findViewById(R.id.b_revolution_no)).setVisibility(View.VISIBLE);
        	escape=true;
      		((TextView)findViewById(R.id.lbl_revolution_factions)).setText(R.string.lbl_revolution_escape_q);
      }

      /**
       * Determines which factions are heading for revolution
       */
      private void startRevolution(){
    	GameLogic logic=new GameLogic(this);
    	GameHelper helper=new GameHelper(this);
    	// Cleared before the buttons change, so later taps take the punish/forgive branch.
    	escape=false;
      	//Create List of problematic factions
      	int faction=0;
      	StringBuffer rebels=new StringBuffer();
      	StringBuffer loyalists=new StringBuffer();
      	for (int i=0;i<6;i++){
      		faction=i+1;
    	  	// Only factions 1, 2, 3 and 6 can rebel or stay loyal. Factions 4 and 5 are never
    	  	// touched by punishing, forgiving or the strength bonus.
    	  	if (faction==GameStore.ARMY || faction==GameStore.PEASANTS  || faction==GameStore.LANDOWNERS || faction==GameStore.SPOLICE){
	      		// Rebellion is checked first, so a faction counts as a rebel or a loyalist, never
	      		// both.
	      		if (logic.isRevolutionRisk(this.gameData, faction)){
	      			rebels.append("\n"+getText(helper.getGroupResId(faction)));
	      			factionLoyalties[i]=-1;
	      		} else if (logic.isRevolutionLoyalist(this.gameData, faction)){
	      			loyalists.append("\n"+getText(helper.getGroupResId(faction)));
	      			factionLoyalties[i]=1;
	      		}
    	  	}
           }
      	
      	//Assemble screen
      	((Button)findViewById(R.id.b_revolution_yes)).setVisibility(View.GONE);
      	((Button)findViewById(R.id.b_revolution_no)).setVisibility(View.GONE);
      	// The label takes two %s arguments: the rebel list and then the loyalist list. Each name
      	// is prefixed with a newline, and an empty list gives an empty string.
      	String s=String.format(getText(R.string.lbl_revolution_factions).toString(),rebels.toString(),loyalists.toString());
      	((TextView)findViewById(R.id.lbl_revolution_factions)).setText(s);
      	
      	//Battle sound
      	m.pause(true);
  		m.play(R.raw.battle, true);
      	startTimeout();
      }
      
    //Resolves the revolution after a delay
      private void startTimeout(){
    	  Timer t=new Timer();	
		// Created on the UI thread, so resolveRevolution runs there after the TIMEOUT-second battle and
		// can touch views.
		final Handler handler = new Handler();
		final TimerTask executeResolveRevolution = new TimerTask() {
		    @Override
		    public void run() {
		    	handler.post(new Runnable(){
    		public void run() {
    			resolveRevolution();
    			}
    	 	});
		    }
		};
		t.schedule(executeResolveRevolution,TIMEOUT * 1000);
		
      }
  	
  	
  	/**
  	 * Shows the result of the escape.
  	 */
  	private void resolveEscape(){
  		GameLogic logic=new GameLogic(this);
  		TextView txtFactions=((TextView)findViewById(R.id.lbl_revolution_factions));
  		((Button)findViewById(R.id.b_revolution_continue)).setVisibility(View.VISIBLE);
      	((Button)findViewById(R.id.b_revolution_yes)).setVisibility(View.GONE);
      	((Button)findViewById(R.id.b_revolution_no)).setVisibility(View.GONE);
  		// The escape chance depends on owning a helicopter, and the message and sound differ with
  		// it.
  		if (logic.resolveEscape(gameData.hasHelicopter())){
  			if (gameData.hasHelicopter()){
  				txtFactions.setText(R.string.lbl_revolution_escape_h);
  				m.pause(true);
  				m.play(R.raw.helicopter, false);
  			}
  			else {
  				txtFactions.setText(R.string.lbl_revolution_escape_l);
  				m.pause(true);
  				m.play(R.raw.celebrate, false);
  			}
  				escapeResult=RESULT_ESCAPED;
  		} else {
  			txtFactions.setText(R.string.lbl_revolution_escape_f);
  				escapeResult=RESULT_DEAD;
  				m.play(R.raw.death, false);
  		}
  	}
  	
  	/**
  	 * Resolve the revolution and update the strengths of the affected factions.
  	 */
  	private void resolveRevolution(){
  		GameLogic logic=new GameLogic(this);
  		TextView txtFactions=((TextView)findViewById(R.id.lbl_revolution_factions));
		((TextView)findViewById(R.id.lbl_revolution_subtitle)).setVisibility(View.INVISIBLE);
		// On a win, yes and no reappear and now mean punish and forgive, and each loyalist gains
		// one strength. On a loss the player is marked dead here, and endRevolution(RESULT_DEAD)
		// saves it.
		if (logic.resolveRevolution(this.gameData)){
			((Button)findViewById(R.id.b_revolution_yes)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.b_revolution_no)).setVisibility(View.VISIBLE);
			txtFactions.setText(R.string.lbl_revolution_success);
			m.pause(true);
        	m.play(R.raw.ticktock, true);
        	//Update strengths
			for (int i=0;i<factionLoyalties.length;i++){
				if (factionLoyalties[i]==1){
					gameData.setStrength(i+1,gameData.getStrength(i+1)+1);
				}
			
			}
		} else {
			((Button)findViewById(R.id.b_revolution_continue)).setVisibility(View.VISIBLE);
			txtFactions.setText(R.string.lbl_revolution_failure);
			gameData.setAlive(false);
			m.play(R.raw.death, false);
		}
  	}
  	
  	
  	/**
  	 * Ends Revolution Step
  	 */
  	public void endRevolution(int result){
  		// Punish and forgive save and continue to Executive. Any other result, escaped or dead,
  		// saves and goes to EndGame.
  		if (result==RESULT_PUNISH||result==RESULT_FORGIVE ){
  			if (result==RESULT_PUNISH){
  				//Rebel factions lose their strength
  				for (int i=0;i<factionLoyalties.length;i++){
  					if (factionLoyalties[i]==-1){
  						gameData.setStrength(i+1,0);
  					}
  				}
  			}
			else{
  				//Rebel factions get a point of popularity
  				for (int i=0;i<factionLoyalties.length;i++){
  					if (factionLoyalties[i]==-1){
  						gameData.setPopularity(i+1, gameData.getPopularity(i+1)+1);
	  				}
  				}				
  			}
	  		gameData.saveGame();
	  		startActivity(new Intent(this,Executive.class));
  		}else{
  			if (result==RESULT_DEAD){
  				//Kill Player
  				gameData.setAlive(false);
  			}
  			gameData.saveGame();
  			startActivity(new Intent(this,EndGame.class));
  			
  		}
  		overridePendingTransition(R.anim.enter, R.anim.exit);
  		// m is destroyed here and again in onDestroy, where the call is wrapped in try/catch.
  		m.destroy();
  		finish();
  	}
  	
  	
	/** (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed(){
			//Disable Back Button
	}
}

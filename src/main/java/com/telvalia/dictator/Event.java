/*
 * Full-screen screen that plays one game event that GameLogic picks from the saved game. onCreate
 * loads the GameStore, takes the event row and sends it by category to a show method. That method
 * applies the event's consequences, builds the headline from database labels, plays a sound and
 * starts a timer. After TIMEOUT seconds the timer posts back to the UI thread and either resolves
 * an invasion or assassination, which schedules a second timeout, or dismisses the event at once.
 * dismissEvent and endGame save gameData, start the next activity and finish this one.
 */
package com.telvalia.dictator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.utils.Helper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Event extends AppCompatActivity 
					implements Animation.AnimationListener {
	
	// Seconds before the event continues
	private static final long TIMEOUT = 6;
	
	//********************************************************************
	//    V A R I A B L E S
	//********************************************************************
	private GameStore gameData;
	/**
	 * Created in onCreate before any show method runs, so the lifecycle callbacks and dismissEvent
	 * can use it.
	 */
	private GameMedia media;
	/**
	 * Parsed from data[0]; it selects the event's labels and consequences in the database and the
	 * rules applied in showSanctions.
	 */
	private int eventId;
	/**
	 * Id of the root view of the loaded layout, or 0 while none is loaded, so unbinding is skipped
	 * when the event was dismissed before any setContentView.
	 */
	private int layoutRoot;
	/**
	 * Most recent timer from startTimeout; each call replaces it, so onDestroy cancels only the
	 * latest.
	 */
	private Timer timer;
	
	//********************************************************************
	//    L I F E C Y C L E   E V E N T S
	//********************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The game must be loaded before getEvent reads it and before resolveEvent changes it.
		gameData = new GameStore(this);
		gameData.loadGame();
		media = new GameMedia(this);
		// Fields used: [0] event id, [1] headline string name, [2] group id for sanctions, [4]
		// category; null means there is no event, and dismissEvent leaves at once.
		String[] data = new GameLogic(Event.this).getEvent(gameData);

		if (data == null) {
			dismissEvent();
		} else {
			eventId = Integer.valueOf( data[0] );
			// requestWindowFeature must run before setContentView, which each show method calls,
			// or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			
			// 1 = invasion, 2 = assassination, 3 = sanction
			switch ( Integer.valueOf(data[4]) ) {
			case 1:
				showInvasion(data);
				break;
			case 2:
				showAssasination(data);
				break;
			case 3:
				showSanctions(data);
				break;
			default:	
				showEvent(data);
			}
		}
	}
	
	/**
	 * Not calling super keeps back from finishing the screen, so it waits for its timeout.
	 */
	@Override
	public void onBackPressed() {
		// disable back button
	}
	
	@Override
	public void onResume() {
		super.onResume();
		media.pause(false);
	}
	
	@Override
	protected void onPause() {
		media.pause(true);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from destroy is ignored so the timer and view cleanup below still run.
		try { media.destroy(); } catch (Exception e) {}
		// A timeout still pending must not act for a screen that is gone.
		if (timer!=null) timer.cancel();
		if (layoutRoot!=0) {
			GameMedia.unbindDrawables(findViewById(layoutRoot));
			System.gc();
		}
	}

	
	//********************************************************************
	//    O T H E R   E V E N T S
	//********************************************************************
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	//********************************************************************
	//    M E T H O D S
	//********************************************************************
	private void showEvent(final String[] data) {
		// Consequences are applied only after the layout loads, so an OutOfMemoryError dismisses
		// this event without them, unlike the invasion and assassination screens.
		GameHelper gh = new GameHelper(Event.this);
		Database tblContent = new Database(Event.this);
		
		try {
			setContentView(R.layout.event);
			layoutRoot = R.id.event;
		} catch (OutOfMemoryError e) {
			Helper.logMessage("R.id.event");
			Helper.logMessage(e.getMessage());
			dismissEvent();
			return;
		}
		
		TextView label = (TextView) findViewById(R.id.lbl_event_newspaper);
		// Fills the newspaper title format with the lbl_ritimba text.
		label.setText(String.format(getText(R.string.lbl_event_newspaper).toString(), 
				getText(R.string.lbl_ritimba).toString()));
	
		// Message
        label = (TextView) findViewById(R.id.lbl_event_headline);
        // Each database label is a string resource name; it is replaced by its text and passed as
        // a format argument to the headline named by data[1].
        String[] newsLabels = tblContent.getEventLabels(eventId);
		int LabelId = gh.getStringResourceId(data[1]);
		if (newsLabels != null) {
 			for (int i=0, l=newsLabels.length; i<l; i++) {
				newsLabels[i] = getString((gh.getStringResourceId(newsLabels[i])));
			} 
 			label.setText(gh.formatText(LabelId, newsLabels));
		} else {
			label.setText(LabelId);
		}

		// Play morse
		media.play(R.raw.morse, true);
		
		// Newspaper animation
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.l_newspaper);
		lay.startAnimation(media.getSwirlAnimation());
		
		// Resolve events consiquences
		GameLogic bl = new GameLogic(Event.this);
		// resolveEvent returns the updated store, which replaces gameData and is saved later by
		// dismissEvent or endGame.
		List<int[]> advice = tblContent.getEventConsiquences(eventId);
		gameData = bl.resolveEvent(gameData, advice);
		
		// start dismiss event timeout
		startTimeout( Integer.valueOf(data[4]) );
	}
	
	/**
	 * Consequences are applied before the layout loads, so they stay in gameData even when an
	 * OutOfMemoryError dismisses the event, and dismissEvent then saves them.
	 */
	private void showAssasination(final String[] data) {
		GameHelper gh = new GameHelper(Event.this);
		Database tblContent = new Database(Event.this);
		GameLogic gl = new GameLogic(this);

		// Resolve events consiquences
		List<int[]> advice = tblContent.getEventConsiquences(eventId);
		gameData = gl.resolveEvent(gameData, advice);
		
		try {
			setContentView(R.layout.assassination);
			layoutRoot = R.id.assassination;
		} catch (OutOfMemoryError e) {
			Helper.logMessage("R.id.assassination");
			Helper.logMessage(e.getMessage());
			dismissEvent();
			return;
		}
		
		TextView label = (TextView) findViewById(R.id.lbl_event_headline);
		String[] newsLabels = tblContent.getEventLabels(eventId);
		int LabelId = gh.getStringResourceId(data[1]);

		if (newsLabels != null) {
			for (int i=0, l=newsLabels.length; i<l; i++) {
				newsLabels[i] = getString((gh.getStringResourceId(newsLabels[i])));
			} 
			label.setText(gh.formatText(LabelId, newsLabels));
		} else {
			label.setText(LabelId);
		}
				
		// Play sniper
		media.play(R.raw.sniper, false);		
		
		// start dismiss event timeout
		startTimeout( Integer.valueOf(data[4]) );
	}
	
	/**
	 * Same order as the assassination screen; the timeout with category 1 later calls
	 * resolveInvasion.
	 */
	private void showInvasion(final String[] data) {
		GameHelper gh = new GameHelper(Event.this);
		Database tblContent = new Database(Event.this);
		GameLogic gl = new GameLogic(this);

		// Resolve events consiquences
		List<int[]> advice = tblContent.getEventConsiquences(eventId);
		gameData = gl.resolveEvent(gameData, advice);
		
		try {
			setContentView(R.layout.invasion);
			layoutRoot = R.id.invasion;
		} catch (OutOfMemoryError e) {
			Helper.logMessage("R.id.invasion");
			Helper.logMessage(e.getMessage());
			dismissEvent();
			return;
		}
		
		TextView label = (TextView) findViewById(R.id.lbl_event_headline);
		String[] newsLabels = tblContent.getEventLabels(eventId);
		int LabelId = gh.getStringResourceId(data[1]);

		if (newsLabels != null) {
			for (int i=0, l=newsLabels.length; i<l; i++) {
				newsLabels[i] = getString((gh.getStringResourceId(newsLabels[i])));
			} 
			label.setText(gh.formatText(LabelId, newsLabels));
		} else {
			label.setText(LabelId);
		}
				
		// Play battle
		media.play(R.raw.battle, true);		
		
		// start dismiss event timeout
		startTimeout( Integer.valueOf(data[4]) );
	}
	
	/**
	 * Toggles the sanction of group data[2], then shows the newspaper. Events 14 and 16 go ahead
	 * only while the sanction is active, 13 and 15 only while it is inactive, and any other event
	 * toggles whatever the state. Example: event 13 with the sanction inactive sets it active;
	 * event 13 with it active is dismissed unchanged.
	 */
	private void showSanctions(final String[] data) {
		Database tblContent = new Database(Event.this);

		int groupId = Integer.parseInt( data[2] );
		boolean isActive = gameData.isSanctionActive( groupId );
		Helper.logMessage("Sanctions", "eventId: " + eventId + ", isActive: " + String.valueOf(isActive));
		
		switch (eventId) {
		case 14:
		case 16:
			if (!isActive) {
				dismissEvent();
				return;
			}
			break;
		case 15:
		case 13:
			if (isActive) {
				dismissEvent();
				return;
			}
			break;
		}
			
		// Activate/Deactivate sanction
		gameData.setSanctionsActive(groupId, !isActive);

		// data[4] is 3 on this path, so the timeout started by showEvent dismisses the event.
		showEvent( data );
	}
	
	/**
	 * The one-shot TimerTask fires after TIMEOUT * 1000 = 6000 ms on the timer's own thread and
	 * posts to the handler, so views change on the UI thread the Handler was created on. Category
	 * -1 ends the game, 2 and 1 resolve the event, and any other value, including -2 and 3,
	 * dismisses.
	 */
	private void startTimeout(final int eventCategory) {
		timer = new Timer();
		final Handler handler = new Handler(); 
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        // Post a Runnable to the UI thread
		        handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	switch (eventCategory) {
						case -1:
			            	endGame();
			            	break;
			            	
						case 2:
			            	resolveAssassination();
							break;
							
						case 1:
			            	resolveInvasion();
							break;

						default:
			            	dismissEvent();
			            	break;
		            	}
		            }
		        });
		    }

		}, TIMEOUT * 1000);
	}
	
	/**
	 * Shows the outcome label and chains a second timeout: a successful attempt marks the player
	 * not alive and ends the game, a failed one dismisses the event.
	 */
	private void resolveAssassination() {
		GameLogic bl = new GameLogic(Event.this);
		TextView asLabel = (TextView)findViewById(R.id.lbl_event_assassination);
		asLabel.setVisibility(View.VISIBLE);
		
		if ( bl.resolveAssassination(gameData) ) {
			asLabel.setText(R.string.lbl_event_assassination_success);
			gameData.setAlive(false);
			media.play(R.raw.death, false);
			
			startTimeout( -1 );	// -1 = END GAME
		} else {
			asLabel.setText(R.string.lbl_event_assassination_failure);
			media.play(R.raw.celebrate, false);
			startTimeout( -2 );	// -2 = DISMISS EVENT
		}
	}
	
	/**
	 * The invasion layout reuses the lbl_event_assassination view. A true result from
	 * resolveInvasion means the player loses: the failure text shows, the player is marked not
	 * alive and the game ends after another timeout. The battle sound is stopped first.
	 */
	private void resolveInvasion() {
		GameLogic bl = new GameLogic(Event.this);
		TextView asLabel = (TextView)findViewById(R.id.lbl_event_assassination);
		asLabel.setVisibility(View.VISIBLE);
		media.stop();
		
		if ( bl.resolveInvasion(gameData, GameStore.LEFTOTANS) ) {
			asLabel.setText(R.string.lbl_event_invasion_failure);
			gameData.setAlive(false);
			media.play(R.raw.death, false);
			
			startTimeout( -1 );	// -1 = END GAME
		} else {
			asLabel.setText(R.string.lbl_event_invasion_success);
			media.play(R.raw.celebrate, false);
			startTimeout( -2 );	// -2 = DISMISS EVENT
		}
	}
	
	/**
	 * Called only from the -1 timeout, after setAlive(false), so the saved game records the death
	 * before EndGame opens.
	 */
	private void endGame() {
		gameData.saveGame();
		
		if (media!=null) {
			media.destroy();
		}
		
		Intent intent = new Intent(Event.this, EndGame.class);
		startActivity(intent);
		
		if (media!=null) {
			media.destroy();
		}	
		finish();
		overridePendingTransition(R.anim.enter, R.anim.exit);
		GameMedia.unbindDrawables(findViewById(layoutRoot));
		System.gc();
	}
	
	/**
	 * A revolution takes priority: STAGE_REVOLUTION is stored and Revolution opens. Otherwise
	 * STAGE_EXECUTIVE, the stage Executive stores for itself, returns there; any other stage goes to
	 * Audience.
	 */
	private void dismissEvent() {
		GameLogic bl = new GameLogic(Event.this);
		Intent intent;
		
		if ( bl.isRevolutionEvent(gameData) ) {
			gameData.setStage(GameLogic.STAGE_REVOLUTION);
			gameData.saveGame();
			intent = new Intent(Event.this, Revolution.class);
			startActivity(intent);
		} else {
			// Saves the consequences a show method applied; when the event was dismissed before
			// any, the loaded game is saved unchanged.
			gameData.saveGame();
					
			if ( gameData.getStage() == GameLogic.STAGE_EXECUTIVE) {
				intent = new Intent(Event.this, Executive.class);
			} else {
				intent = new Intent(Event.this, Audience.class);
			}
			startActivity(intent);
		}
		
		if (media!=null) {
			media.destroy();
		}
		finish();
		overridePendingTransition(R.anim.enter, R.anim.exit);
		if (layoutRoot!=0) {
			GameMedia.unbindDrawables(findViewById(layoutRoot));
		}
		System.gc();
	}

}

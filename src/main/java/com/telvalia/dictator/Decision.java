/*
 * Shows a single decision, chosen by the "DecisionId" intent extra, and returns RESULT_OK or
 * RESULT_CANCELED to the screen that started it. Ids 37 and 38 get the fund-raising layout; every
 * other id gets the standard question layout. The standard layout summarises capital and cost
 * effects, and the yes and no buttons go through resolveDecision. The fund-raising layout starts a
 * seal animation, and onAnimationEnd calls resolveAid, which reveals the continue button. Both
 * paths end in endDecision, which records non-repeatable decisions, saves the GameStore loaded in
 * onCreate and finishes. consiquences is loaded by either format method and later read by the
 * advice button and by resolveDecision.
 */
package com.telvalia.dictator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.adnetworks.banner.BannerAdController;

import java.util.List;
import java.util.ListIterator;

public class Decision extends AppCompatActivity implements Animation.AnimationListener{	
	/* CONSTANTS */
	static public final int GET_DECISION = 73925;

	private BannerAdController ad;
	/**
	 * Set only in formatFundRaisingDecision, to the group asked for aid; read when the animation
	 * ends.
	 */
	private int groupid;
	private int decisionId;
	/**
	 * Computed in formatStandardDecision; when true, the yes button shows an alert and leaves the
	 * screen open.
	 */
	private boolean cannotAfford;
	private GameStore gameData;
	private GameMedia media;
	/**
	 * The root view id of whichever layout was inflated, passed to unbindDrawables on teardown.
	 */
	private int layoutRoot;
	private List<int[]> consiquences;
	/**
	 * The outcome of resolveAid, which the continue button passes on to endDecision.
	 */
	private boolean aidResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// get data from the previous screen: choices are passed as the decisionId
		Intent i = getIntent();
		decisionId = i.getIntExtra("DecisionId", 0);
		
		// load up the class to get access to save/write methods
		gameData = new GameStore(this);
		// The game must be loaded before layout, because the format methods and the
		// NO_ADVICE_GIVEN check read its state.
		gameData.loadGame();
		
		// start background music
		media = new GameMedia(this);
		// media must exist before the format methods run, because the fund-raising path plays
		// music and gets its animation from it.
		media.play(R.raw.ticktock, true);
		
		// build layout for the specific decision type
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The title feature is requested before either format method calls setContentView, because
	    // Android rejects feature requests made after content is added.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(decisionId != 37 && decisionId != 38){
			formatStandardDecision();
		} else {
			formatFundRaisingDecision();
		}
		
		// Runs after a layout is set, because findViewById needs it. NO_ADVICE_GIVEN removes the
		// advice button.
		if(gameData.isCustomRuleAllowed(GameStore.NO_ADVICE_GIVEN) == true){
			findViewById(R.id.b_advice).setVisibility(View.GONE);
		}

		// load ad
		ad = new BannerAdController(this, R.id.l_adbanner_audience);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
	}
	
	@Override
	public void onStart(){
		// ad is created at the end of onCreate, which runs before onStart, so it is never null
		// here.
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
		media.destroy();
		GameMedia.unbindDrawables(findViewById(layoutRoot));
        System.gc();
	}
	
	public void onButtonClick(View v) {
		switch (v.getId()) {
			case R.id.b_audience_yes:
				// A refused purchase only shows a dialog. Nothing is resolved, and the player can
				// still press no.
				if(cannotAfford){
					GameHelper gh = new GameHelper(this);
					gh.showAlertDialog(R.string.lbl_sorry, R.string.lbl_decision_cantafford);
				} else {
					resolveDecision(true);
				}
				break;
			case R.id.b_audience_no:
				resolveDecision(false);
				break;
			case R.id.b_aid_continue:
				// Uses the result stored by resolveAid: false makes endDecision cancel, and true
				// makes it return OK.
				endDecision(aidResult);
				break;
			case R.id.b_advice:
				GameHelper gh = new GameHelper(this);
				gh.showAdvice(consiquences);
				break;
		}
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		// Runs aid resolution for groupid. Only the fund-raising path sets groupid and starts an
		// animation.
		resolveAid(groupid);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}	
	
	private void formatStandardDecision(){
		layoutRoot = R.id.decision;
		setContentView(R.layout.decision);
		
		((TextView)findViewById(R.id.lbl_audience_intro)).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.lbl_audience_group)).setVisibility(View.GONE);

		Database db = new Database(this);
		GameHelper gh = new GameHelper(this);
		
		// question
		TextView question = (TextView)findViewById(R.id.lbl_audience_question);
		// The labels are text ids, and each is swapped for its localised string before being
		// passed to formatText. Without labels, the plain resource id is shown.
		int textid = gh.getStringResourceId(db.getDecisionTextIdById(decisionId));
		String[] labels = db.getChoiceLabels(decisionId);
		if(labels != null){
			for(int i = 0; i < labels.length; i++){
				labels[i] = getString(gh.getStringResourceId(labels[i]));
			}
			question.setText(gh.formatText(textid, labels));
		} else {
			question.setText(textid);
		}
	
		// summarise consiquences in finance section
		consiquences = db.getChoiceConsiquences(decisionId);
		ListIterator<int[]> iterator = consiquences.listIterator();
		String caps = getString(R.string.lbl_audience_capital_non);
		String cost = getString(R.string.lbl_audience_costs_non);
		// Reset before the scan; any one unaffordable consequence makes it true. Because caps and
		// cost are overwritten on each match, the last consequence of each type decides the text.
		cannotAfford = false;
		while(iterator.hasNext()) {
		    int[] c = iterator.next();
		    
		    // capital increase or decrease
		    if(c[0] == 3) {
		    	if(decisionId == 36){
		    		GameLogic logic = new GameLogic(this);
		    		// Decision 36 ignores the stored value and shows the Swiss deposit from
		    		// GameLogic. It is unaffordable when that deposit is at least the current
		    		// capital, so a deposit of 1000 with a capital of 1000 is refused.
		    		if(logic.getSwissDeposit(gameData) >= gameData.getCapital()){
		    			cannotAfford = true;
		    		}
		    		caps = String.format(getString(R.string.lbl_audience_capital_dec), gh.formatMoney(logic.getSwissDeposit(gameData), false), getString(R.string.lbl_ritimba));
		    	} else if (decisionId == 44){
		    		GameLogic logic = new GameLogic(this);
		    		// Decision 44 shows the Swiss withdrawal and is refused when it is at least
		    		// the Swiss balance.
		    		if(logic.getSwissWithdrawl(gameData) >= gameData.getSwissBalance()){
		    			cannotAfford = true;
		    		}
		    		caps = String.format(getString(R.string.lbl_audience_capital_inc), gh.formatMoney(logic.getSwissWithdrawl(gameData), false), getString(R.string.lbl_ritimba));
		    	} else if(c[2] > 0){
		    		if(c[2] < 0){
	    				if(-c[2] > gameData.getCapital()){
	    					cannotAfford = true;
	    				}
		    		}
		    		caps = String.format(getString(R.string.lbl_audience_capital_inc), gh.formatMoney(c[2], false), getString(R.string.lbl_ritimba));
		    	} else {
	    			// A negative value is a spend. With a capital of 1000 and a value of -1500,
	    			// -(-1500) = 1500 > 1000, so cannotAfford becomes true.
	    			if(c[2] < 0){
	    				if(-c[2] > gameData.getCapital()){
	    					cannotAfford = true;
	    				}
		    		}
	    			caps = String.format(getString(R.string.lbl_audience_capital_dec), gh.formatMoney(c[2], false), getString(R.string.lbl_ritimba));
		    	}
		    }
		    
		    // costs increase or decrease
		    if(c[0] == 4) {
		    	// Any cost larger than the current capital blocks the choice. For example, a cost
		    	// of 500 with a capital of 400 is refused.
		    	if(c[2] > gameData.getCapital()){
		    		cannotAfford = true;
		    	}
		    	if(c[2] > 0){
			    	cost = String.format(getString(R.string.lbl_audience_costs_inc), gh.formatMoney(c[2], false));
			    } else {
			    	cost = String.format(getString(R.string.lbl_audience_costs_dec), gh.formatMoney(c[2], false));
			    }
		    }
		}
		
		// set text of finace section
		((TextView)findViewById(R.id.lbl_audience_capital)).setText(caps);
		((TextView)findViewById(R.id.lbl_audience_costs)).setText(cost);
	}
	
	private void formatFundRaisingDecision(){
		// Only ids 37 and 38 reach this method, so the else branch handles 38. The two branches
		// differ in layout, aid group, music and title.
		if(decisionId == 37){
			// russian fundraising request
			layoutRoot = R.id.aid_ru;
			setContentView(R.layout.aid_ru);
			groupid = GameStore.RUSSIANS;
			media.play(R.raw.russia, false);
			TextView title = (TextView)findViewById(R.id.lbl_aid_title);
			title.setText(String.format(getString(R.string.lbl_aid_title), getString(R.string.lbl_russians)));
			title.setTextColor(Color.BLACK);
		} else {
			// us fundraising request
			layoutRoot = R.id.aid_us;
			setContentView(R.layout.aid_us);
			groupid = GameStore.AMERICANS;
			media.play(R.raw.america, false);
			((TextView)findViewById(R.id.lbl_aid_title)).setText(String.format(getString(R.string.lbl_aid_title), getString(R.string.lbl_americans)));
		}
		// The advice button shows this decision's consequences too.
		consiquences = new Database(this).getChoiceConsiquences(decisionId);
		// Starting the animation is what later triggers onAnimationEnd and resolveAid.
		ImageView iv = (ImageView)findViewById(R.id.img_seal);
		iv.startAnimation(media.getApproachAnimation());
	}

	@SuppressWarnings("unused")
	private void showAdvice1() {
		StringBuffer build = new StringBuffer("");
	    ListIterator<int[]> iterator = consiquences.listIterator();
	    GameHelper gh = new GameHelper(this);
		while(iterator.hasNext()) {
			int[] consiquence = iterator.next();
		    switch(consiquence[0]){
			    case 1:// popularity
			        build.append(Html.fromHtml(String.format(getString(R.string.lbl_advice_popularity), getText(gh.getGroupResId(consiquence[1])), consiquence[2]) + "\n"));
			        break;
			    case 2:// strength
			        build.append(Html.fromHtml(String.format(getString(R.string.lbl_advice_strength), getText(gh.getGroupResId(consiquence[1])), consiquence[2]) + "\n"));
			        break;
		    }
		}
		if(build.length() == 0){
			build.append(getString(R.string.lbl_noaeffect));
		}
        gh.showAdviceDialog(build.toString());
	}
	
	private void resolveDecision(boolean choice) {
		GameLogic gl = new GameLogic(this);
		// resolveChoice returns the updated store, which replaces the field, so endDecision saves
		// the new state.
		gameData = gl.resolveChoice(gameData, consiquences, decisionId, choice);
		// The stage is set before endDecision, so that the saved game records it.
		gameData.setStage(GameLogic.STAGE_AUDIENCE);
		endDecision(choice);
	}
	
	private void resolveAid(int groupid) {
		GameLogic gl = new GameLogic(this);
		int aid = gl.resolveAid(gameData, groupid);
		
		media.stop();
		String response;
		// -1 means aid was refused as too early. aidResult false makes continue cancel, so the
		// decision is not recorded.
		if(aid == -1){
			response = getText(R.string.lbl_aid_tooearly).toString();
			aidResult = false;
		} else {
			// 0 means the request failed but still counts as used. The message shows the group's
			// current popularity.
			if(aid == 0){
				response = String.format(getText(R.string.lbl_aid_failure).toString(), gameData.getPopularity(groupid));
				aidResult = true;
			} else {
				GameHelper gh = new GameHelper(this);
				response = String.format(getText(R.string.lbl_aid_success).toString(), (groupid == GameStore.RUSSIANS)? getText(R.string.lbl_russians).toString() : getText(R.string.lbl_americans).toString(), gh.formatMoney(aid, false));
				// A positive aid is added to capital.
				gameData.setCapital(gameData.getCapital() + aid);
				// For example, an aid of 200 with a capital of 1000 saves a capital of 1200 in
				// endDecision.
				aidResult = true;
			}
		}
		TextView tv = (TextView)findViewById(R.id.lbl_aid_response);
		tv.setText(response);
		tv.setVisibility(View.VISIBLE);
		// Music is stopped while the result is worked out, then the looping tick-tock resumes.
		media.play(R.raw.ticktock, true);

		// reveal continue button
		((Button)findViewById(R.id.b_aid_continue)).setVisibility(View.VISIBLE);
		// wait for user to press get them out of here!!
		
	}
	
	private void endDecision(boolean result) {
		Intent intent = new Intent();
		// Only a positive result is sent as RESULT_OK, and only then can the decision be recorded.
		if(result){
			setResult(Activity.RESULT_OK, intent);
			Database db = new Database(this);
			boolean repeat = db.getDecisionsRepeatableById(decisionId);
			
			// A decision is stored in the game only when it is not repeatable.
			if(repeat == false){
				gameData.addDecision(decisionId);
			}
			
		} else {
			setResult(Activity.RESULT_CANCELED, intent);
		}
		// The game is saved on both paths, so changes from resolveAid or resolveChoice persist
		// even on a canceled result.
		gameData.saveGame();
		media.destroy();
		finish();
		overridePendingTransition(R.anim.enter, R.anim.exit);
		GameMedia.unbindDrawables(findViewById(layoutRoot));
        System.gc();
	}
	
}

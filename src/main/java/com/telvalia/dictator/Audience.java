/*
 * Runs one audience turn. onCreate loads the saved game, starts the looping ticktock sound and
 * calls formatScreen, which gets the audience for the saved substage, passes the data through
 * updateMonth and saves the stage as audience. It then fills in the group photo, the question and
 * the capital and cost texts from Database rows. showMonth then shows the month in a dialog. The
 * Yes and No buttons lead to resolveChoice, which saves the treasury stage and moves to Treasury.
 * Sound is paused and resumed with the activity lifecycle.
 */
package com.telvalia.dictator;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.lib.adnetworks.banner.BannerAdController;
import com.telvalia.lib.utils.Helper;

import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class Audience extends AppCompatActivity
{
	private GameStore gameData;
	private GameMedia media;
	/**
	 * Rows from db.getChoiceConsiquences. Index 0 is a type code (3 is capital and 4 is costs
	 * here, 1 and 2 in showAdvice1), index 1 is a group passed to getGroupResId, and index 2 is
	 * the amount. formatScreen fills it before any button can use it.
	 */
	private List<int[]> consiquences;
	private int choiceId;
	/**
	 * Only formatScreen sets this, and only to true. It stays false unless a capital or cost row
	 * is larger than the current capital.
	 */
	private boolean cannotAfford;
	private BannerAdController ad;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try 
		{
			setContentView(R.layout.audience);
		}
		catch (Surface.OutOfResourcesException e) 
		{
			// On Surface.OutOfResourcesException the layout is tried once more after a gc request;
			// a second failure propagates.
			System.gc();		
			setContentView(R.layout.audience);
		}
		
		gameData = new GameStore(Audience.this);
		gameData.loadGame();

		media = new GameMedia(Audience.this);
		media.play(R.raw.ticktock, true);
		
		// Must come after loadGame, because it reads the substage and capital, and before
		// showMonth, so the dialog shows the month after updateMonth.
		formatScreen();
		ad = new BannerAdController(Audience.this, R.id.l_adbanner_audience);
		showMonth();
	}
	
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
	}	
	
	@Override
	public void onStart()
	{
		// ad is created in onCreate, which always runs before onStart.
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
		media.destroy();
		GameMedia.unbindDrawables(findViewById(R.id.audience));
		System.gc();
		
		super.onDestroy();
	}
	
	public void onButtonClick(View v)
	{
		switch (v.getId())
		{
			case R.id.b_audience_no:
				resolveChoice(false);				
				break;
				
			case R.id.b_audience_yes:
				// Only Yes is blocked when the choice cannot be paid for; No always resolves.
				if(cannotAfford)
				{
					new GameHelper(Audience.this).showAlertDialog(R.string.lbl_sorry, R.string.lbl_audience_cantafford);
				}
				else
				{
					resolveChoice(true);
				}
					
				break;
				
			case R.id.b_advice:
				new GameHelper(Audience.this).showAdvice(consiquences);
				break;
				
		}
	}
	
	private void formatScreen()
	{
		GameLogic gameLogic = new GameLogic(Audience.this);
		GameHelper gameHelper = new GameHelper(Audience.this);
		// The audience is chosen from the substage before it is overwritten. [0] is the choice id
		// as a decimal string, and [1] and [2] are resource names for the subject and the group.
		String[] audience = gameLogic.getAudience(gameData.getSubstage());
		
		gameData = gameLogic.updateMonth(gameData);
		
		choiceId = Integer.valueOf(audience[0]);
		int subjectId = gameHelper.getStringResourceId(audience[1]);
		int groupId = gameHelper.getStringResourceId(audience[2]);
		gameData.setStage(GameLogic.STAGE_AUDIENCE);
		// The substage is stored as choiceId minus one, so choice 5 saves substage 4.
		gameData.setSubstage(choiceId - 1);
		gameData.saveGame();
		
		try
		{
			ImageView groupPhoto = (ImageView)findViewById(R.id.img_group);
			
			// Only the army, landowners and peasants get a photo. Any other group hides the view
			// with INVISIBLE, which keeps its space in the layout.
			switch(groupId)
			{
				case R.string.lbl_army:
					groupPhoto.setImageResource(R.drawable.army);
					groupPhoto.setVisibility(View.VISIBLE);
					break;
					
				case R.string.lbl_landowners:
					groupPhoto.setImageResource(R.drawable.landowners);
					groupPhoto.setVisibility(View.VISIBLE);
					break;
					
				case R.string.lbl_peasants:
					groupPhoto.setImageResource(R.drawable.peasants);
					groupPhoto.setVisibility(View.VISIBLE);
					break;
			
				default:
					groupPhoto.setVisibility(View.INVISIBLE);
					break;
				
			}
		}
        catch (OutOfMemoryError e)
        {        		
        	// A failed image load is only logged, and the rest of the screen is still filled in.
        	Helper.logMessage(e.getMessage());	
        }		
				
		((TextView)findViewById(R.id.lbl_audience_group)).setText(String.format(getString(R.string.lbl_audience_group), getString(groupId)));
		
		if(gameData.isCustomRuleAllowed(GameStore.NO_ADVICE_GIVEN))
		{
			// When the NO_ADVICE_GIVEN rule is on, the advice button is removed with GONE.
			findViewById(R.id.b_advice).setVisibility(View.GONE);
		}
		
		Database db = new Database(Audience.this);

		TextView question = (TextView)findViewById(R.id.lbl_audience_question);
		String[] subjectParams = db.getChoiceLabels(choiceId);
		
		// Each label is a resource name that is turned into text before formatting. A null result
		// means the question takes no parameters and is shown as it is.
		if(subjectParams != null)
		{
			for(int i = 0; i < subjectParams.length; i++)
			{
				int paramId = gameHelper.getStringResourceId(subjectParams[i]);
				
				subjectParams[i] = getString(paramId);
			}
			
			question.setText(gameHelper.formatText(subjectId, subjectParams));
		}
		else
		{
			question.setText(subjectId);
		}
		
		String capitalConsiquence = getString(R.string.lbl_audience_capital_non);
		String costsConsiquence = getString(R.string.lbl_audience_costs_non);
		
		consiquences = db.getChoiceConsiquences(choiceId);
		
		for(ListIterator<int[]> li = consiquences.listIterator(); li.hasNext();)
		{
			int[] consiquence = li.next();
					
			if(consiquence[0] == 3)
			{
				// A capital row cannot be paid when it is negative and larger than the capital.
				// With capital 100, an amount of -150 gives 150 > 100, so cannotAfford is set. An
				// amount of 0 uses the decrease label.
				if((consiquence[2] < 0) && (-consiquence[2] > gameData.getCapital()))
				{
					cannotAfford = true;
				}
				
				capitalConsiquence = consiquence[2] > 0 ?							
							String.format(getString(R.string.lbl_audience_capital_inc), gameHelper.formatMoney(consiquence[2], false), getString(R.string.lbl_ritimba)) :
								String.format(getString(R.string.lbl_audience_capital_dec), gameHelper.formatMoney(consiquence[2], false), getString(R.string.lbl_ritimba));
				
			}
			
			if(consiquence[0] == 4)
			{
				// A cost row is compared as a positive amount. With capital 100, a cost of 120
				// sets cannotAfford. If there is more than one row of a type, the last one sets
				// the label.
				if(consiquence[2] > gameData.getCapital())
				{
					cannotAfford = true;
				}
				
				costsConsiquence = consiquence[2] > 0 ? 
							String.format(getString(R.string.lbl_audience_costs_inc), gameHelper.formatMoney(consiquence[2], false)) :
								String.format(getString(R.string.lbl_audience_costs_dec), gameHelper.formatMoney(consiquence[2], false));
			}
		}
		
		((TextView)findViewById(R.id.lbl_audience_capital)).setText(capitalConsiquence);
		((TextView)findViewById(R.id.lbl_audience_costs)).setText(costsConsiquence);
	}
	
	@SuppressWarnings("unused")
	private void showAdvice1()
	{
		StringBuffer buffer = new StringBuffer("");		
		ListIterator<int[]> li = consiquences.listIterator();
		GameHelper gameHelper = new GameHelper(Audience.this);
		
		while(li.hasNext())
		{
			int[] consiquence = li.next();

			switch (consiquence[0]) 
			{
				case 1:
					buffer.append(Html.fromHtml(String.format(getString(R.string.lbl_advice_popularity),getText(gameHelper.getGroupResId(consiquence[1])), consiquence[2]) + "\n"));
		    		break;
			
				case 2:
					buffer.append(Html.fromHtml(String.format(getString(R.string.lbl_advice_strength),getText(gameHelper.getGroupResId(consiquence[1])), consiquence[2]) + "\n"));
					break;
					
			}
		}
		
		// If no rows are of type 1 or 2, the advice shows the no-effect label.
		if (buffer.length() == 0) buffer.append(getString(R.string.lbl_noaeffect));
	
		gameHelper.showAdviceDialog(buffer.toString());
	}
	
	private void showMonth()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.month, (ViewGroup) findViewById(R.id.layout_root));
		((TextView)layout.findViewById(R.id.lbl_month)).setText(String.format(getText(R.string.lbl_month).toString(), String.valueOf(gameData.getMonth())));			

		AlertDialog.Builder dialog = new AlertDialog.Builder(Audience.this);
		dialog.setView(layout);		
		final AlertDialog alert = dialog.create();
		alert.show();
		
		// TimerTask runs on the timer's own thread, so the dismissal is posted through the Handler
		// created on the UI thread. The dialog closes after 2000 ms, and the timer then ends.
		final Timer timer = new Timer();
		final Handler handler = new Handler();
		timer.schedule(new TimerTask()
		{
      		@Override
      		public void run() 
      		{
				handler.post(new Runnable()
				{
					public void run()
					{
						alert.dismiss();
					}
				});
				timer.cancel();
      		}
  		}, 2000);
	}
	
	private void resolveChoice(boolean accept)
	{
		GameLogic gameLogic = new GameLogic(Audience.this);
		// The returned store replaces the field, so the stage and the save below apply to the
		// resolved data.
		gameData = gameLogic.resolveChoice(gameData, consiquences, choiceId, accept);		
		// STAGE_TREASURY is saved before Treasury starts, so a reload resumes past this audience.
		gameData.setStage(GameLogic.STAGE_TREASURY);
		gameData.saveGame();
		
		startActivity(new Intent(Audience.this, Treasury.class));
				
		// The transition is set right after finish so the exit uses the forward animation. The
		// media and drawables are released here and again in onDestroy.
		finish();
		overridePendingTransition(R.anim.enter, R.anim.exit);

		media.destroy();
		GameMedia.unbindDrawables(findViewById(R.id.audience));
		System.gc();
	}
}

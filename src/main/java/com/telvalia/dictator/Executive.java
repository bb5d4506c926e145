/*
 * Executive phase screen where the player picks a decision or buys money. categoryId holds the
 * level: 0 shows the root list of five categories, plus a buy-money row on the Google market, and
 * a positive value lists that category's decisions from the database. A chosen decision opens
 * Decision for a result. RESULT_OK or the continue button ends the phase through endExecutive,
 * which targets Audience. Back from a category returns to the root, and back from the root
 * finishes.
 */
package com.telvalia.dictator;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telvalia.dictator.marketing.IapMoney;
import com.telvalia.lib.adnetworks.banner.BannerAdController;
import com.telvalia.lib.adnetworks.interstitial.InterstitialAdController;
import com.telvalia.lib.marketing.Market;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * List of decision categories, then of decisions within one category. On creation it stores stage
 * STAGE_EXECUTIVE, so Event routes back here after an event.
 */
public class Executive extends ListActivity {
	
	private GameMedia media;
	private BannerAdController ad;
	private GameStore gameData;
	private IapMoney iap;
	/**
	 * 0 while the root list shows, otherwise the 1-based category whose decisions are listed;
	 * onBackPressed and onListItemClick branch on it.
	 */
	private int categoryId;
	/**
	 * Root-list position of the buy-money row, or 999 when the row is absent so that no position
	 * matches.
	 */
	private int lastCategoryId;
	/**
	 * Decision ids in the same order as the shown rows, rebuilt by each showCategoryList call.
	 */
	private int[] decisionIds;
	
	
	//********************************************************************
	//    L I F E C Y C L E   E V E N T S
	//********************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gameData = new GameStore( this );
		gameData.loadGame();
		// The stage is saved at once, so Event, reading the saved game, sends the player back
		// here.
		gameData.setStage( GameLogic.STAGE_EXECUTIVE );
		gameData.saveGame();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			setContentView(R.layout.executive);
		} catch (Surface.OutOfResourcesException e) {
			System.gc();
			setContentView(R.layout.executive);
		}
		
		media = new GameMedia( this );
		media.play(R.raw.ticktock, true);
		
		showRootList();
		
		// Created after setContentView because it takes the id of a view in the executive layout;
		// onStart loads it.
		ad = new BannerAdController(Executive.this, R.id.l_adbanner_excec);
	}
	
	@Override
	public void onBackPressed() {
		if (categoryId>0) {
			showRootList();
			return;
		}
		
		finish();
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
	}
	
	@Override
	public void onStart() {
		ad.load();
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		media.pause(true);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		media.pause(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (iap!=null) iap.destroy();
		try { media.destroy(); } catch (Exception e) {}
		System.gc();
	}


	//********************************************************************
	//    O T H E R   E V E N T S
	//********************************************************************
	public void onButtonClick(View button) {
		switch (button.getId()) {
		case R.id.b_exec_continue:
			endExecutive();
			break;
		}
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// At the root, row n opens category n+1 (row 0 opens category 1), and the row equal to
		// lastCategoryId buys money instead.
		if (categoryId==0) {
			if (position!=lastCategoryId) {
				showCategoryList( position+1 );
			} else {
				buyMoney();
			}
		} else {
			media.stop();
			Intent decisionIntent = new Intent(Executive.this, Decision.class);
			decisionIntent.putExtra("DecisionId", decisionIds[position]);
			// Request code GET_DECISION marks Decision results. decisionIds is indexed like the shown
			// list, so position maps directly to the chosen id.
			startActivityForResult(decisionIntent, Decision.GET_DECISION);
			overridePendingTransition(R.anim.enter, R.anim.exit);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Decision.GET_DECISION:
			// Any other result keeps the category list on screen so the player can choose again.
			if (resultCode == RESULT_OK) {
				endExecutive();
			}
			break;

		default:
			// Every other request code belongs to the in-app purchase flow. A recreated screen has
			// no purchase helper, and the result goes to the superclass.
			if (iap == null || !iap.onActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	//********************************************************************
	//    M E T H O D S
	//********************************************************************
	private void showRootList() {
		// Resetting categoryId routes back and taps through the root branch, and the continue
		// button that showCategoryList hid is shown again.
		categoryId = 0;
		List<String> choiceCat = new ArrayList<String>();
		
		choiceCat.add( getText(R.string.choicecat_01).toString() );
		choiceCat.add( getText(R.string.choicecat_02).toString() );
		choiceCat.add( getText(R.string.choicecat_03).toString() );
		choiceCat.add( getText(R.string.choicecat_04).toString() );
		choiceCat.add( getText(R.string.choicecat_05).toString() );
		
		Market market = new Market(this);
		// Buying money is only offered on the Google market.
		if (market.getAppMarket()==Market.MARKET_GOOGLE) {
			choiceCat.add( getText(R.string.lbl_buymoney).toString() );
			// With the five categories above, the buy row is position 5.
			lastCategoryId = choiceCat.size()-1;
		} else {
			// disable buy function for other markets
			lastCategoryId = 999;
		}
		
		String[] catChoice = choiceCat.toArray(new String[choiceCat.size()]);

		// Binds the Array to the ListView
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, catChoice);
		setListAdapter(adapter);
		
		// Show button
		Button btn = (Button) findViewById(R.id.b_exec_continue);
		btn.setVisibility(View.VISIBLE);
	}
	
	private void showCategoryList(int catId) {
		Database tblContent = new Database(Executive.this);
		GameHelper gh = new GameHelper(Executive.this);
		categoryId = catId;

		// Get decisions
		List<String[]> decisions = tblContent.getDecisionsByCategory(catId);
		ListIterator<String[]> decisionIterator = decisions.listIterator();
		
		// Sized for every row but filled only up to d; the exact-size copies below keep unused
		// null entries out of the adapter. Example: 4 rows, one already made with flag false,
		// gives d = 3.
		int[] arrIds = new int[ decisions.size() ];
		String[] arrDecisions  = new String[ decisions.size() ];
		int d = 0;
		
		while (decisionIterator.hasNext()) {
			String[] decision = decisionIterator.next();
			if (Boolean.valueOf(decision[2]) || !gameData.isDecisionMade(Integer.valueOf(decision[0])) ) {
				arrIds[d] = Integer.valueOf(decision[0]);
				String[] choiceLabels = tblContent.getChoiceLabels(arrIds[d]);
				if (choiceLabels!=null) {
					for (int i=0, l=choiceLabels.length; i<l; i++) {
						choiceLabels[i] = getText( gh.getStringResourceId(choiceLabels[i]) ).toString();
					}
					arrDecisions[d] = gh.formatText(gh.getStringResourceId(decision[1]), choiceLabels);
				} else {
					arrDecisions[d] = getString(gh.getStringResourceId(decision[1]));
				}
				d++;
			}
		}
		
		int[] foundIds = new int[d];
		String[] foundDecisions = new String[d];
		
		for (int i=0; i<d; i++) {
			foundIds[i] = arrIds[i];
			foundDecisions[i] = arrDecisions[i];
		}
		
		decisionIds = foundIds;
		
		// Binds the Array to the ListView
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, foundDecisions);
		setListAdapter(adapter);
		
		Button btn = (Button) findViewById(R.id.b_exec_continue);
		// Hidden while a category shows, so the phase ends only by a decision returning RESULT_OK
		// or by going back to the root first.
		btn.setVisibility(View.GONE);
	}

	/**
	 * Replaces any earlier purchase helper and registers one product per sku, labelled with the
	 * amount at the same index of prod_name, which must parse as an integer. Music stays paused
	 * until a purchase callback arrives.
	 */
	private void buyMoney() {
		if (iap!=null) iap.destroy();
		iap = new IapMoney(Executive.this);
		GameHelper gh = new GameHelper(Executive.this);
		
		String mask = getResources().getString(R.string.lbl_prod_label);
		final String[] skus = getResources().getStringArray(R.array.prod_sku);
		final String[] names = getResources().getStringArray(R.array.prod_name);
		for (int i=0; i<skus.length; i++) {
			iap.addProduct(skus[i], 
					String.format(mask, gh.formatMoney(Integer.parseInt(names[i]), false)));
		} 
		iap.setIapMoneyIAPListener(new IapMoney.OnIapMoneyListener() {
			@Override
			public void onPurchaseFinished(String sku) {
				// A null sku shows an error; a known sku adds its amount to capital (a prod_name
				// of 5000 adds 5000) and saves, and an unknown sku changes nothing.
				if (sku!=null) {
					for (int i=0; i<skus.length;i++) {
						if (skus[i].equals(sku)) {
							gameData.setCapital( gameData.getCapital() + Integer.parseInt(names[i]) );
							gameData.saveGame();
							break;
						}
					}
				} else {
					Toast.makeText(Executive.this, R.string.lbl_iap_error, Toast.LENGTH_LONG).show();
				}
				media.pause(false);
			}

			@Override
			public void onPurchaseCancelled() {
				media.pause(false);
			}
		});
		media.pause(true);
		iap.start();

	}

	/**
	 * Hands the move to Audience to an InterstitialAdController, given Audience as its target and
	 * INTERSTITIAL_DELAY as its downtime, then finishes this screen.
	 */
	public void endExecutive() {
		InterstitialAdController ad = new InterstitialAdController(this);
		ad.setDowntime(Config.INTERSTITIAL_DELAY);
		ad.setTarget(Audience.class);
		ad.showAd();
		
		finish();
		overridePendingTransition(R.anim.enter, R.anim.exit);
	}
}

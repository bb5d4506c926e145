/*
 * Applies the rules of a turn-based faction game to a GameStore: picking audiences and events from
 * the Database, advancing the month, applying consequence lists, and rolling chance outcomes for
 * assassination, invasion, revolution, escape and aid. Consequences arrive as int arrays of type,
 * faction and amount, and popularity and strength changes from them pass through amendAttribute,
 * which keeps values between 0 and 9. The update and resolve methods change the GameStore they
 * receive and return that same object. One Random, seeded from the clock at construction, drives
 * every roll, so each instance gives different results.
 */
package com.telvalia.dictator;

import android.content.Context;
import android.widget.Toast;

import com.telvalia.lib.utils.Helper;

import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class GameLogic {
	private Context context;
	public static final int DEFAULT_DIFFICULTY = 1;
	public static final int AID_AVAILABLE_MONTH = 5;
	public static final int SPOLICE_REPORT_COST = 1000;
	public static final int STAGE_BEGIN = 1200;
	public static final int STAGE_AUDIENCE = 1201;
	public static final int STAGE_TREASURY = 1202;
	public static final int STAGE_EXECUTIVE = 1203;
	public static final int STAGE_REVOLUTION = 1204;
	public static final String RITIMBAN_DOLLAR = "$";
	private Random rnd;
	private int difficulty;
	
	public GameLogic(Context c){		
		this(c, DEFAULT_DIFFICULTY);
	}
	
	public GameLogic(Context c, int d){
		context = c;
		difficulty = d;
		rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
	}
	
	
	//returns an audience, a random one when a is -1
	public String[] getAudience(int a) {
		// Audiences are reloaded from the Database on each call; a random index falls in 0 to size
		// - 1, and an empty list would make nextInt throw.
		Database db = new Database(context);
		List<String[]> audience = db.getAudiences();
		if(a == -1) {
			a =rnd.nextInt(audience.size()); 
		}
		return audience.get(a);
	}
	
	public String[] getEvent(GameStore g) {
		Database db = new Database(context);
		// getEvents receives a random value from 0 to 9 each call.
		List<String[]> events = db.getEvents(rnd.nextInt(10));
		if(events.size() > 0) {
			//start at random point in list so it is different every time
			int i = rnd.nextInt(events.size());
			// The scan runs from the random start to the end of the list without wrapping, so
			// events before the start are not checked in this call, and null is returned when none
			// qualifies.
			while(i < events.size()){
				String[] e = events.get(i);
				
				// Event columns: e[2] names the faction whose popularity and strength are tested,
				// e[4] the popularity threshold, e[5] the minimum strength; the returned array
				// carries e[6] in place of e[4] and e[5].
				int minPop = Integer.valueOf(e[4]);
				int minStr = Integer.valueOf(e[5]);
				int currentPop = g.getPopularity(Integer.valueOf(e[2]));
				int currentStr = g.getStrength(Integer.valueOf(e[2]));
				
				Helper.logMessage("Sanctions", "minPop: " + minPop +", currentPop: " + currentPop);
				
				//conditions
				//1. positive enabler
				if(minPop == 0) {
					Helper.logMessage("Sanctions", "F1: " + String.valueOf(minPop == 0));
					String[] fired = {e[0],e[1],e[2],e[3],e[6]};
					return fired;
				}
				//2. negative enabler
				else if (minPop < 0 && currentPop <= Math.abs(minPop) && currentStr >= minStr) {
					Helper.logMessage("Sanctions", "F2: " + String.valueOf(minPop < 0) +", " + String.valueOf(currentPop <= Math.abs(minPop)) +", " + String.valueOf(currentStr >= minStr) +", ");
					String[] fired = {e[0],e[1],e[2],e[3],e[6]};
					return fired;
				}
				//3. consent 
				else if (minPop > 0 && currentPop >= minPop && currentStr >= minStr) {
					Helper.logMessage("Sanctions", "F3: " + String.valueOf(currentPop >= minPop));
					String[] fired = {e[0],e[1],e[2],e[3],e[6]};
					return fired;
				}
				i++;
			}
		}	
		return null;
	}
	
	//returns updated gamestore
	public GameStore updateMonth(GameStore g) {
		g.setMonth(g.getMonth() + 1);
		// Costs are charged once per month; when capital drops below zero, four factions lose one
		// popularity, three gain one strength and the player's own strength drops by one, all set
		// directly rather than through amendAttribute.
		g.setCapital(g.getCapital() - g.getCosts());
		if(g.getCapital() < 0) {
			g.setPopularity(GameStore.ARMY,g.getPopularity(GameStore.ARMY) -1);
			g.setPopularity(GameStore.PEASANTS,g.getPopularity(GameStore.PEASANTS) -1);
			g.setPopularity(GameStore.LANDOWNERS,g.getPopularity(GameStore.LANDOWNERS) -1);
			g.setPopularity(GameStore.SPOLICE,g.getPopularity(GameStore.SPOLICE) -1);

			g.setStrength(GameStore.ARMY, g.getStrength(GameStore.ARMY) +1);
			g.setStrength(GameStore.PEASANTS, g.getStrength(GameStore.PEASANTS) +1);
			g.setStrength(GameStore.LANDOWNERS, g.getStrength(GameStore.LANDOWNERS) +1);
			
			g.setStrength(g.getStrength() -1);
			Toast.makeText(context, R.string.lbl_bankrupt, Toast.LENGTH_LONG).show();
		}		
		
		return g;
	}
	
	public GameStore resolveChoice(GameStore g, List<int[]> consequences, int choice, boolean result)  {
		ListIterator<int[]> i = consequences.listIterator();
		
		// When the request is refused, the only consequence applied is the popularity change for
		// the requestee the Database reports for this choice, with its sign reversed: consequence
		// {1, 2, 3} with requestee 2 lowers faction 2's popularity by 3.
		int actualEffected = 0;
		
		if(!result) {
			Database db = new Database(context);
			//we dont know who this choice would actually effect yet, get real requestee
			actualEffected = db.getRequestee(choice);
		}		
		
		while(i.hasNext()) {
			int[] c = i.next();
			switch (c[0]) {
			case 1: 
				//popularity
				if(result) {
					int pop = amendAttribute(g.getPopularity(c[1]), c[2]);
					g.setPopularity(c[1], pop);
				}else if (actualEffected == c[1]){
					//refused request lowers the requestee's popularity
					int pop = amendAttribute(g.getPopularity(c[1]), -c[2]);
					g.setPopularity(c[1], pop);
				}
				break;
			case 2: 
				//strength
				if(result){
					int strength = amendAttribute(g.getStrength(c[1]), c[2]);
					g.setStrength(c[1], strength);
				}
				break;
			case 3: 
				//capital
				if(result){
					g.setCapital(g.getCapital() + c[2]);
				}					
				break;
			case 4: 
				//costs
				if(result) {
					g.setCosts(g.getCosts() + c[2]);
				}
				break;
			default:
				//do nothing
				break;
			}
		}
		
		//if result then do post event specific code here for special choices 		
		if(result) {
			// Special choices run after the consequence list, so a deposit (36) halves capital
			// that already includes this choice's capital changes: capital 10001 deposits 5000 and
			// keeps 5001; 44 moves half the Swiss balance back the same way.
			switch(choice){
				case 35:
					g.setHelicopter(true);
					break;
				case 34:
					g.setStrength(g.getStrength() + 2);
					break;
				case 36:
					//swiss 
					int capitalBeforeDeposit = g.getCapital();
					int swissBeforeDeposit = g.getSwissBalance();

					int dep = getSwissDeposit(g);
					
					g.setCapital(capitalBeforeDeposit - dep);
					g.setSwissBalance(swissBeforeDeposit + dep);	
					break;
				case 44:
					int capitalBeforeWithdrawal = g.getCapital();
					int swissBeforeWithdrawal = g.getSwissBalance();

					int wdl = getSwissWithdrawl(g);
					
					g.setCapital(capitalBeforeWithdrawal + wdl);
					g.setSwissBalance(swissBeforeWithdrawal - wdl);	
					break;
			}
		}
		
		return g;
	}
	
	/**
	 * Uses the same type codes as resolveChoice (1 popularity, 2 strength, 3 capital, 4 costs) but
	 * applies every consequence unconditionally.
	 */
	public GameStore resolveEvent(GameStore g, List<int[]> consequences)  {
		ListIterator<int[]> i = consequences.listIterator();
		Helper.logMessage("consiquences", "Size: " + consequences.size());
		while(i.hasNext()) {
			int[] c = i.next();
			Helper.logMessage("consiquences", "Params: " + c[0] + ", " + c[1] +", " + c[2]);
			switch (c[0]) {
			case 1: 
				//popularity
				int pop = amendAttribute(g.getPopularity(c[1]), c[2]);
				g.setPopularity(c[1], pop);
				break;
			case 2: 
				//strength
				int strength = amendAttribute(g.getStrength(c[1]), c[2]);
				g.setStrength(c[1], strength);
				break;
			case 3: 
				//capital
				g.setCapital(g.getCapital() + c[2]);
				break;
			case 4: 
				//costs
				g.setCosts(g.getCosts() + c[2]);
				break;
			default:
				//do nothing
				break;
			}
		}
		
		return g;
	}
	
	public boolean canAffordReport(int capital){
		return capital >= SPOLICE_REPORT_COST;
	}
	
	public boolean isPopularForReport(int popularity){
		return popularity > 3 ? true : false;
	}
	
	public int getRevolutionStrength(GameStore g) {
		// Integer-averages how far the three factions' popularity sits below 9, e.g. 3, 6 and 9
		// give (6 + 3 + 0) / 3 = 3, then adds 2 for each of them at revolution risk.
		int rs = (9 - g.getPopularity(GameStore.ARMY) 
				+ (9 - g.getPopularity(GameStore.PEASANTS)) 
				+ (9 - g.getPopularity(GameStore.LANDOWNERS)))/3;
		//boost for not very popular people
		if (isRevolutionRisk(g, GameStore.ARMY))
			rs += 2;
		if (isRevolutionRisk(g, GameStore.PEASANTS))
			rs += 2;
		if (isRevolutionRisk(g, GameStore.LANDOWNERS))
			rs += 2;
		
		return rs;
	}
	
	public boolean isAssasinationRisk(GameStore g, int f){
		return g.getPopularity(f) < 4 ? true : false;
	}
	
	public boolean resolveAssassination(GameStore g){
		int s = g.getStrength();
		if(s < 0) {
			s = 0;
		}
		int r = rnd.nextInt(15);
		// Higher player strength shrinks the winning range: strength 0 gives av 11, true for r 0
		// to 10 (11 in 15); strength 4 gives 3 in 15; strength 10 or more gives av 1, true only
		// when r is 0.
		int av = (10/(s + 1)) + 1;
		
		return av > r ? true : false;
	}
	
	public boolean resolveInvasion(GameStore g, int attacker){		
		// The attacker must strictly exceed the player's strength plus the army's, so a tie
		// returns false.
		return g.getStrength(attacker) > (g.getStrength() + g.getStrength(GameStore.ARMY)) ? true : false;
	}
	
	public boolean isRevolutionEvent(GameStore g) {
		int faction = 0;
		// Visits faction ids 1 to 6; each named faction among them that is at revolution risk gets
		// a 3 in 10 chance (nextInt(10) of 0, 1 or 2), and the first hit returns true.
		while (faction < 6){
			faction++;
			if((faction == GameStore.ARMY || faction == GameStore.PEASANTS || faction == GameStore.LANDOWNERS || faction == GameStore.SPOLICE)
				&& isRevolutionRisk(g, faction) && rnd.nextInt(10) <= 2){
				return true;				
			}
		}
		return false;
	}

	public boolean isRevolutionRisk(GameStore g, int f){
		return g.getPopularity(f) < 2 && g.getStrength(f) > 4 ? true : false;
	}

	public boolean isRevolutionLoyalist(GameStore g, int f){
		return g.getPopularity(f) > 4 && g.getPopularity(f) > 4 ? true : false;
	}
	
	public boolean resolveRevolution(GameStore g){
		
		int def = g.getStrength();
		int offs = 0;
		
		int faction = 0;
		
		// Defence starts with the player's strength; at-risk factions add to offence, loyal ones
		// to defence, others to neither. True only when offence is strictly lower, so 6 against 6
		// returns false.
		while (faction < 6){
			faction++;
			if(faction == GameStore.ARMY || faction == GameStore.PEASANTS || faction == GameStore.LANDOWNERS || faction == GameStore.SPOLICE){				
				if(isRevolutionRisk(g, faction)) {
					//factions at risk of rebelling join the offense
					offs += g.getStrength(faction);
				}else if(isRevolutionLoyalist(g, faction)){
					//loyal factions join the defense
					def += g.getStrength(faction);
				}
			}
		}
		
		return offs < def ? true : false;
	}
	
	public boolean resolveEscape(boolean landing) {
		// With a in 0 to 9, the helicopter escape succeeds 9 times in 10 and the other route 4
		// times in 10.
		int a = rnd.nextInt(10);
		
		if(landing) {
			//helicopter
			return a <= 8 ? true : false;
		}else{
			return a <= 3 ? true : false;
		}
	}
	
	public int resolveAid(GameStore g, int a){
		// -1 means aid is not yet offered (before month 5) and 0 means popularity under 5;
		// otherwise popularity 5 gives 5 * 22000 + 150000 = 260000.
		if(g.getMonth() < AID_AVAILABLE_MONTH)
			return -1;
		
		if(g.getPopularity(a) < 5)
			return 0;
		
		return g.getPopularity(a) * 22000 + 150000;
	}
	
	private int amendAttribute(int a, int n) {
		// Clamps to 0..9: 8 + 3 gives 9, and 1 - 4 gives 0.
		a += n;
		a = a > 9 ? 9 : a;
		a = a < 0 ? 0 : a;
		return a;
	}
	
	public int getSwissDeposit(GameStore g){
		// Integer division truncates: capital 1001 deposits 500.
		return g.getCapital()/2;
	}
	
	public int getSwissWithdrawl(GameStore g){
		return g.getSwissBalance()/2;
	}
	
	public int[] getFinalScores(GameStore g){
		// Score parts: [0] total popularity of faction ids 1 to 8, [1] three points per month, [2]
		// 10 for surviving, [3] one point per 10000 in the Swiss balance; [2] and [3] stay 0 when
		// the player is dead.
		int[] fs = new int[4];
		
		//sum popularity of factions 1 to 8
		for(int f = 0; f < 8 ; f++)
			fs[0] += g.getPopularity(f + 1);
		
		fs[1] = g.getMonth() * 3;
		
		if(g.isAlive())
			fs[2] += 10;
		
		if(g.isAlive())
			fs[3] = g.getSwissBalance()/10000;
		
		return fs;
	}
}

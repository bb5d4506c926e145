/*
 * Holds the state of one game (each group's popularity and strength, month, stage, money, the
 * player's own strength, flags, a decision log and sanctions) and saves it as a key=value text
 * file in app storage. The constructor seeds fields from Database, the difficulty tables and the
 * rule preferences. loadGame then overwrites each field that the save file holds. saveGame writes
 * a marker line first, and isSaved treats a file without that marker as invalid and deletes it.
 * Group and country arguments are 1-based ids stored at index id - 1.
 */
package com.telvalia.dictator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvalia.lib.utils.Helper;

import java.io.File;

public class GameStore {

	public static final int INIT_SWISS = 0;
	/**
	 * NO_ADVICE_GIVEN through ALLOW_REPEAT_DECISIONS are indices 0 to 4 into customRules, one per
	 * preference, so they must stay distinct and below 5.
	 */
	public static final int NO_ADVICE_GIVEN = 1;
	public static final int RETURN_SWISS_MONEY = 2;
	public static final int SANCTIONS_POSSIBLE = 4;
	public static final int ALLOW_MACROECONOMICS = 3;
	public static final int ALLOW_REPEAT_DECISIONS = 0;
	
	/**
	 * Group ids are 1-based: getPopularity, getStrength and the sanction methods subtract 1 before
	 * indexing, so ARMY reads slot 0 and AMERICANS reads slot 7 of the 8-entry sanctions array.
	 */
	public static final int ARMY = 1;
	public static final int PEASANTS = 2;
	public static final int LANDOWNERS = 3;
	public static final int GUERILLAS = 4;
	public static final int LEFTOTANS = 5;
	public static final int SPOLICE = 6;
	public static final int RUSSIANS = 7;
	public static final int AMERICANS = 8;

	/**
	 * Each table is indexed by difficulty 0 to 2. Difficulty 1, for example, gives capital
	 * 1000000, costs 60000, player strength 4 and a 6-month wait before a decision can repeat. Any
	 * other difficulty throws ArrayIndexOutOfBoundsException in the constructor or in
	 * isDecisionMade.
	 */
	public static final int[] INIT_CAPITAL = new int[] {2000000,1000000, 500000};
	public static final int[] INIT_COSTS = new int[] {40000,60000,80000};
	public static final int[] INIT_MYSTR = new int[] {6,4,2};
	public static final int[] INIT_REPEATS = new int[] {3,6,12};

	public static final String SAVE_FILE = "save.gfb";	
	/**
	 * saveGame writes this as the first line, and isSaved accepts only files that contain it.
	 */
	public static final String COMP_FLAG = "COMP_FLAG";	
	
	private Database db;
	private SharedPreferences prefs;
	
	private Context context;
	private int[] popularity;
	private int[] strength;
	private int month;
	private int stage;
	private int substage;
	private int capital;
	private int costs;
	private int swiss;
	private int mystr;
	private int difficulty;
	private boolean helicopter;
	private boolean alive;
	private boolean[] customRules = new boolean[5];
	/**
	 * Decisions are appended in order as "[id,month]" entries, for example "[12,0][7,3]". The same
	 * id may appear more than once.
	 */
	private String decisionsMade;
	private Helper h;
	
	private boolean[] sanctions = new boolean[8];
	
	private File saveFile;

	public GameStore(Context context, int difficulty) {
		this.context = context;
		this.difficulty = difficulty;
		h = new Helper(context);
		// This File is used only for existence checks and deletion. Reads and writes go through
		// Helper by the name SAVE_FILE.
		saveFile = new File(context.getFilesDir() + File.separator + SAVE_FILE);
		
		db = new Database(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		popularity = db.getDefaultPopularities();
		strength = db.getDefaultStrengths();
		month = 0;
		stage = GameLogic.STAGE_AUDIENCE; // initial stage.
		// -1 is also the value that setStage resets the substage to on every stage change.
		substage = -1;
		capital = INIT_CAPITAL[difficulty];
		costs = INIT_COSTS[difficulty];
		mystr = INIT_MYSTR[difficulty];
		swiss = 0;
		helicopter = false;
		decisionsMade = "";
		alive = true;
		
		for (int i = 0; i < sanctions.length; i++) {
			sanctions[i] = false;
		}
		
		// Rules are read once, here, and saveGame and loadGame never touch them, so a loaded game
		// uses the preferences that are current now.
		customRules[ALLOW_REPEAT_DECISIONS] = prefs.getBoolean("pref_rule_repeat", false);
		customRules[NO_ADVICE_GIVEN] = prefs.getBoolean("pref_rule_noadvice", false);
		customRules[RETURN_SWISS_MONEY] = prefs.getBoolean("pref_rule_swissrebate", false);
		customRules[SANCTIONS_POSSIBLE] = prefs.getBoolean("pref_rule_sanctions", false);
		customRules[ALLOW_MACROECONOMICS] = prefs.getBoolean("pref_rule_macroeconomics", false);
	}

	public GameStore(Context context) {
		this(context, GameLogic.DEFAULT_DIFFICULTY); // middle is default
	}
	
	public int getPopularity(int group) {
		return popularity[group - 1];
	}
	
	public void setPopularity(int group, int newValue) {
		// Stored values are clamped to 0..9, so 12 is stored as 9 and -3 as 0.
		popularity[group - 1] = enforceBoundries(newValue);
	}
	
	public int getStrength(int group) {
		return strength[group - 1];
	}
	
	public void setStrength(int group, int newValue) {
		strength[group - 1] = enforceBoundries(newValue);
	}
	
	public int getStrength() {
		// my strength
		return mystr;
	}
	
	/**
	 * Unlike the per-group setters, the player's strength is stored without clamping.
	 */
	public void setStrength(int newValue) {
		mystr = newValue;
	}

	public int getMonth() {
		return month;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}
	
	public int getDifficulty() {
		return difficulty;
	}
	
	public void setMonth(int month) {
		this.month = month;
	}
	
	public int getStage() {
		return stage;
	}

	/**
	 * Every stage change resets substage to -1, so setSubstage has to be called after setStage.
	 */
	public void setStage(int stage) {
		this.stage = stage;
		this.substage = -1;
	}

	public int getSubstage() {
		return substage;
	}

	public void setSubstage(int substage) {
		this.substage = substage;
	}

	public int getCapital() {
		return capital;
	}

	public void setCapital(int capital) {
		this.capital = capital;
	}

	public int getCosts() {
		return costs;
	}

	public void setCosts(int costs) {
		this.costs = costs;
	}

	public int getSwissBalance() {
		return swiss;
	}

	public void setSwissBalance(int swiss) {
		this.swiss = swiss;
	}
	
	public boolean hasHelicopter() {
		return helicopter;
	}

	public void setHelicopter(boolean helicopter) {
		this.helicopter = helicopter;
	}
	
	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public boolean isSanctionActive(int country) {
		return sanctions[country - 1];
	}
	
	public void setSanctionsActive(int country, boolean active) {
		sanctions[country - 1] = active;
	}
	
	public void addDecision(int decisionId) {
		// The entry records the current month, so id 12 chosen in month 3 appends "[12,3]".
		this.decisionsMade += "[" + String.valueOf(decisionId) + "," + month + "]";
		Helper.logMessage("addDecision: ", decisionsMade);
	}
	
	public boolean isDecisionMade(int decisionId) {
		// Searching for "[id," rather than the bare id stops id 1 from matching an entry such as
		// "[12,3]".
		if (decisionsMade.indexOf("[" + String.valueOf(decisionId) + ",") > -1) { // decision id and comma found
			if (isCustomRuleAllowed(ALLOW_REPEAT_DECISIONS) == true) {
				// The latest entry for this id counts. With repeats allowed at difficulty 1,
				// a decision from month 2 counts as made while month < 2 + 6 = 8.
				String sMonth = decisionsMade.substring(decisionsMade.lastIndexOf("[" + String.valueOf(decisionId) + ",") + 1);
				// sMonth starts just after the '[' of the last entry for this id, for example
				// "12,3][7,4]". The month is the text between its first comma and its first ']',
				// here 3.
				int mat = Integer.parseInt(sMonth.substring(sMonth.indexOf(",") + 1, sMonth.indexOf("]")));
				return ((mat + INIT_REPEATS[difficulty]) > month); // repeats must wait
			} else {
				return true; // this decision was done before, can't repeat
			}
		} else {
			return false; // decision valid not yet done.
		}
	}
	
	/**
	 * A rule index outside 0..4 returns false instead of throwing.
	 */
	public boolean isCustomRuleAllowed(int rule) {
		try {
			return customRules[rule]; 
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Writes one key=value line per field, with arrays joined by commas, for example "pop=5,3,7".
	 * The custom rules are not written.
	 */
	public void saveGame() {
		StringBuffer sfile = new StringBuffer("");
		
		sfile.append(COMP_FLAG + "\n");
		// popularity
		sfile.append("pop=");
		for (int i = 0; i < popularity.length; i++) {
			sfile.append(popularity[i] + (i < (popularity.length - 1) ? "," : "\n"));
		}
		// strength
		sfile.append("str=");
		for (int i = 0; i < strength.length; i++) {
			sfile.append(strength[i] + (i < (strength.length - 1) ? "," : "\n"));
		}
		
		sfile.append("mth=" + month + "\n");
		sfile.append("stg=" + stage + "\n");
		sfile.append("sub=" + substage + "\n");
		sfile.append("cap=" + capital + "\n");
		sfile.append("cos=" + costs + "\n");
		sfile.append("sws=" + swiss + "\n");
		sfile.append("mst=" + mystr + "\n");
		sfile.append("hel=" + String.valueOf(helicopter) + "\n");
		sfile.append("alv=" + String.valueOf(alive) + "\n");
		
		sfile.append("dec=" + decisionsMade + "\n");
		sfile.append("dif=" + String.valueOf(difficulty) + "\n");
		
		// Produces all 8 flags in country order, such as "false,true,false,...", with commas only
		// between values.
		StringBuffer sanctionsFile = new StringBuffer("");
		for (int i = 0; i < sanctions.length; i++) {
			if (sanctionsFile.length() > 0) {
				sanctionsFile.append(",");
			}
			sanctionsFile.append(String.valueOf(sanctions[i]));
		}
		sfile.append("san=" + sanctionsFile.toString() + "\n");
		
		Helper helper = new Helper(context);
		
		helper.writeLocalFile(SAVE_FILE, sfile.toString());
	}
	
	public void loadGame() {
		// isSaved may delete an unmarked file, and in that case the constructor's defaults stay in
		// place.
		if (isSaved() == false) { 
			return; 
		}
		
		Helper helper = new Helper(context);
		String sfile = helper.readLocalFile(SAVE_FILE);
		
		String[] lines = sfile.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// The marker line has no '='. A line with nothing after '=' (such as "dec=" while no
			// decision has been made) also splits to one element. Both are skipped, and the field
			// keeps its current value.
			String[] sides = line.split("=");
			if (sides.length > 1) {

				if (sides[0].trim().equalsIgnoreCase("pop")) {
					String[] pops = sides[1].split(",");
					// A line with fewer values than the array leaves the trailing entries at their
					// constructor defaults. Text that is not a number throws
					// NumberFormatException.
					for (int p = 0; p < pops.length; p++)
						popularity[p] = Integer.valueOf(pops[p]); // exception when count difference
					
				} else if (sides[0].trim().equalsIgnoreCase("str")) {
					String[] str = sides[1].split(",");
					for (int p = 0; p < str.length; p++)
						strength[p] = Integer.valueOf(str[p]); // exception when count difference
					
				} else if (sides[0].trim().equalsIgnoreCase("mth")) {
					month = Integer.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("stg")) {
					stage = Integer.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("sub")) {
					substage = Integer.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("cap")) {
					capital = Integer.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("cos")) {
					costs = Integer.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("sws")) {
					swiss = Integer.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("mst")) {
					mystr = Integer.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("hel")) {
					// Boolean.valueOf yields true only for "true" (in any case) and false for any
					// other text.
					helicopter = Boolean.valueOf(sides[1]);
				} else if (sides[0].trim().equalsIgnoreCase("alv")) {
					alive = Boolean.valueOf(sides[1]);
					
				} else if (sides[0].trim().equalsIgnoreCase("dec")) {
					decisionsMade = sides[1].trim();
				} else if (sides[0].trim().equalsIgnoreCase("dif")) {
					// The saved difficulty replaces the constructor argument, so INIT_REPEATS in
					// isDecisionMade uses the loaded game's level.
					difficulty = Integer.valueOf(sides[1]);
					
				} else if (sides[0].trim().equalsIgnoreCase("san")) {					
					String[] values = sides[1].split(",");
					// The loop runs over all 8 sanctions, so a san line with fewer than 8 values
					// throws ArrayIndexOutOfBoundsException.
					for (int vc = 0; vc < sanctions.length; vc++) {
						sanctions[vc] = Boolean.valueOf(values[vc]);
					}
				}
			}
		}
	}

	public boolean isSaved() {
		if (saveFile.exists()) {

			Helper helper = new Helper(context);
			String sfile = helper.readLocalFile(SAVE_FILE);		
			// The whole file is read to look for the marker. A file without it is deleted, so it
			// is never loaded and is not reported as saved again.
			if (sfile.contains(COMP_FLAG)) {
				return true;//save exists
			} else {
				helper.deleteLocalFile(SAVE_FILE);
			}
		}
		return false; 
	}

	public void deleteGame() {
		if (saveFile.exists()) {
			// The result of delete is ignored.
			saveFile.delete();
		}
	}
	
	/**
	 * Clamps to the 0..9 range used for group popularity and strength.
	 */
	private int enforceBoundries(int value) {
		if (value < 0) {
			value = 0;
		} else if (value > 9) {
			value = 9;
		}
		return value;
	}
}

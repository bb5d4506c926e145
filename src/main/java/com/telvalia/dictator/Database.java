/*
 * Reads the game's fixed content from the SQLite tables dictator_groups, dictator_choices,
 * dictator_events, dictator_labels and dictator_consiquences, and returns it as plain arrays and
 * lists. Each query method builds its SQL text, walks a Cursor into Java arrays and closes the
 * cursor before returning. The event query and the category decision query pass through
 * filterRules. It reads the player's custom rules from a new GameStore built on the stored
 * context, so those results change with the current game settings.
 */
package com.telvalia.dictator;

import android.content.Context;
import android.database.Cursor;

import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.SQLite;

import java.util.ArrayList;
import java.util.List;

public class Database {

	private SQLite db;
	/**
	 * Kept so filterRules can build a GameStore on each call.
	 */
	private Context context;
	
	public Database(Context context){
		this.context = context;
		db = SQLite.getInstance(context);
	}
	
	/**
	 * Returns eight slots indexed by group_id - 1, so every group_id must be 1 to 8 or the write
	 * throws ArrayIndexOutOfBoundsException. A slot with no row stays 0. For example, a row (3,
	 * 40) sets popularities[2] = 40.
	 */
	public int[] getDefaultPopularities(){
		int[] popularities = new int[8];
		Cursor cursor = db.querySQL("SELECT group_id, group_popularity FROM dictator_groups");
		while (cursor.moveToNext()){
			popularities[cursor.getInt(0)-1] = cursor.getInt(1);
		}
		cursor.close();
		return popularities;
	}

	/**
	 * Same indexing as getDefaultPopularities: group_id 1 to 8 maps to slots 0 to 7.
	 */
	public int[] getDefaultStrengths() {
		int[] strengths = new int[8];
		Cursor cursor = db.querySQL("SELECT group_id, group_strength FROM dictator_groups");
		while (cursor.moveToNext()){
			strengths[cursor.getInt(0)-1] = cursor.getInt(1);
		}
		cursor.close();
		return strengths;
	}
	
	/**
	 * Returns only choices in category 0, each as {choice_id, choice_textid, group_textid}.
	 * Because of the LEFT JOIN, a choice with no matching group still appears, with a null
	 * group_textid.
	 */
	public List<String[]> getAudiences() {
		List<String[]> choices = new ArrayList<String[]>();
		StringBuffer sql = new StringBuffer("SELECT choice_id, choice_textid, group_textid FROM ");
		sql.append("dictator_choices LEFT JOIN dictator_groups ON choice_group_id = group_id WHERE ");
		sql.append("choice_choicecategory_id = 0;");
		Helper.logMessage("sql", sql.toString());
		Cursor cursor = db.querySQL(sql.toString());
		while (cursor.moveToNext()){
			String[] choiceInfo = new String[3];
			choiceInfo[0] = cursor.getString(0);
			choiceInfo[1] = cursor.getString(1);
			choiceInfo[2] = cursor.getString(2);
			choices.add(choiceInfo);
		}
		cursor.close();
		return choices;
	}
	
	/**
	 * Each row becomes seven strings in SELECT order, and group_id and group_textid are null when
	 * the event has no group. filterRules supplies the leading "( ... ) AND " clause, so the
	 * probability test closes the WHERE.
	 */
	public List<String[]> getEvents(long n) {
		List<String[]> events = new ArrayList<String[]>();
		StringBuffer sql = new StringBuffer("SELECT event_id, event_textid, group_id, ");
		sql.append("group_textid, event_minpop, event_minstr, event_category FROM dictator_events ");
		sql.append("LEFT JOIN dictator_groups ON event_group_id = group_id WHERE ");
		sql.append(filterRules("event_rule_id"));
		// Keeps an event only when its stored probability is at least n. For example, n = 60 keeps
		// events with probability 60 or more and drops one with 59.
		sql.append("event_probability >= " + n);

		Cursor cursor = db.querySQL(sql.toString());
		while (cursor.moveToNext()){
			String[] eventInfo = new String[7];
			eventInfo[0] = cursor.getString(0);
			eventInfo[1] = cursor.getString(1);
			eventInfo[2] = cursor.getString(2);
			eventInfo[3] = cursor.getString(3);
			eventInfo[4] = cursor.getString(4);
			eventInfo[5] = cursor.getString(5);
			eventInfo[6] = cursor.getString(6);
			events.add(eventInfo);
		}
		cursor.close();
		return events;
	}

	/**
	 * Joins the label text ids with commas and then splits on commas, so a text id that contains a
	 * comma comes back as several entries. Array order follows label_maskid. Returns null, not an
	 * empty array, when the choice has no labels.
	 */
	public String[] getChoiceLabels(int choiceid) {
		String labels = "";
		StringBuffer sql = new StringBuffer("SELECT label_textid FROM dictator_labels WHERE ");
		sql.append("label_choice_id = " + choiceid + " ORDER BY label_maskid ASC");
		Cursor cursor = db.querySQL(sql.toString());
		while (cursor.moveToNext()){
			if(labels.length() > 0){
				labels += ",";
			}
			labels += cursor.getString(0);
		}
		// Both branches close the cursor before returning, because the return sits inside the if.
		if(labels.length() == 0){
			cursor.close();
			return null;
		} else {
			cursor.close();
			return labels.split(",");
		}
	}

	/**
	 * Same join, split and null rules as getChoiceLabels, but keyed on label_event_id.
	 */
	public String[] getEventLabels(int eventid) {
		String labels = "";
		StringBuffer sql = new StringBuffer("SELECT label_textid FROM dictator_labels WHERE ");
		sql.append("label_event_id = " + eventid + " ORDER BY label_maskid ASC");
		Cursor cursor = db.querySQL(sql.toString());
		while (cursor.moveToNext()){
			if(labels.length() > 0){
				labels += ",";
			}
			labels += cursor.getString(0);
		}
		if(labels.length() == 0){
			cursor.close();
			return null;
		} else {
			cursor.close();
			return labels.split(",");
		}
	}

	/**
	 * Each entry is {type, group_id, value}, sorted by type. Decision reads type 3 as capital and
	 * type 4 as costs.
	 */
	public List<int[]> getChoiceConsiquences(int choiceid) {
		List<int[]> consiquences = new ArrayList<int[]>();
		StringBuffer sql = new StringBuffer("SELECT consiquence_type, consiquence_group_id, ");
		sql.append("consiquence_value FROM dictator_consiquences WHERE consiquence_choice_id = ");
		sql.append(choiceid + " ORDER BY consiquence_type ASC");
		Cursor cursor = db.querySQL(sql.toString());
		while (cursor.moveToNext()){
			int[] consiquence = new int[3];
			consiquence[0] = cursor.getInt(0);
			consiquence[1] = cursor.getInt(1);
			consiquence[2] = cursor.getInt(2);
			consiquences.add(consiquence);
		}
		cursor.close();
		return consiquences;
	}
	
	/**
	 * Same shape and ordering as getChoiceConsiquences, but selected by consiquence_event_id.
	 */
	public List<int[]> getEventConsiquences(int eventid) {
		List<int[]> consiquences = new ArrayList<int[]>();
		StringBuffer sql = new StringBuffer("SELECT consiquence_type, consiquence_group_id, ");
		sql.append("consiquence_value FROM dictator_consiquences WHERE consiquence_event_id = ");
		sql.append(eventid + " ORDER BY consiquence_type ASC");
		Cursor cursor = db.querySQL(sql.toString());
		while (cursor.moveToNext()){
			int[] consiquence = new int[3];
			consiquence[0] = cursor.getInt(0);
			consiquence[1] = cursor.getInt(1);
			consiquence[2] = cursor.getInt(2);
			consiquences.add(consiquence);
		}
		cursor.close();
		return consiquences;
	}

	public String getGroupTextId(int groupid) {
		StringBuffer sql = new StringBuffer("SELECT group_textid FROM dictator_groups ");
		sql.append("WHERE group_id = " + groupid);
		Cursor cursor = db.querySQL(sql.toString());
		// Assumes the row exists; with no match, getString on the empty cursor throws.
		cursor.moveToFirst();
		String textid = cursor.getString(0);
		cursor.close();
		return textid;
	}	

	/**
	 * Returns the group linked to a choice. As with getGroupTextId, the choice id must exist or
	 * the read throws.
	 */
	public int getRequestee(int decisionid) {
		StringBuffer sql = new StringBuffer("SELECT choice_group_id FROM dictator_choices ");
		sql.append("WHERE choice_id = " + decisionid);
		Cursor cursor = db.querySQL(sql.toString());
		cursor.moveToFirst();
		int groupid = cursor.getInt(0);
		cursor.close();
		return groupid;
	}

	// populate the decisions in the decision list
	public List<String[]> getDecisionsByCategory(int catid) {
		// Only choices in category catid whose rule id passes filterRules are returned. The id is
		// read as an int and turned back into a string, so element 0 is always decimal digits.
		List<String[]> choices = new ArrayList<String[]>();
		StringBuffer sql = new StringBuffer("SELECT choice_id, choice_textid, choice_repeatable ");
		sql.append("FROM dictator_choices WHERE " + filterRules("choice_rule_id"));
		sql.append("choice_choicecategory_id = " + catid);
		Cursor cursor = db.querySQL(sql.toString());
		while (cursor.moveToNext()){
			String[] choiceInfo = new String[3];
			choiceInfo[0] = String.valueOf(cursor.getInt(0));
			choiceInfo[1] = cursor.getString(1);
			choiceInfo[2] = cursor.getString(2);
			choices.add(choiceInfo);
		}
		cursor.close();
		return choices;
	}

	// get this for game store addition of a decision
	public boolean getDecisionsRepeatableById(int id) {
		StringBuffer sql = new StringBuffer("SELECT choice_repeatable ");
		sql.append("FROM dictator_choices WHERE choice_id = " + id);
		Cursor cursor = db.querySQL(sql.toString());
		cursor.moveToFirst();
		// Boolean.valueOf gives true only for the text "true" in any letter case. A stored "1",
		// "yes" or null counts as not repeatable.
		if ((Boolean.valueOf(cursor.getString(0))) == true) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	// get the text to use as an id in getStringResourceId
	public String getDecisionTextIdById(int id) {
		// Returns the text id that getStringResourceId turns into a resource; the choice id must
		// exist or the read throws.
		StringBuffer sql = new StringBuffer("SELECT choice_textid FROM ");
		sql.append("dictator_choices WHERE choice_id = " + id);
		Cursor cursor = db.querySQL(sql.toString());
		cursor.moveToFirst();
		String textid = cursor.getString(0);
		cursor.close();
		return textid;
	}

	/**
	 * Returns "(source = '0' OR source = '<rule>' ...) AND ", with one OR term for each custom
	 * rule that is currently allowed. The string ends in AND, so the caller must append another
	 * condition. Rule id '0' is always included.
	 */
	private String filterRules(String source) {
		String sql = "(" + source + " = '0'";
		int[] rules = {GameStore.RETURN_SWISS_MONEY, GameStore.ALLOW_MACROECONOMICS, GameStore.SANCTIONS_POSSIBLE};
		GameStore gameData = new GameStore(context);
		// The bound of 3 matches the length of the rules array; a rule added to the array needs
		// this bound raised too.
		for(int i = 0; i < 3; i++){
			if(gameData.isCustomRuleAllowed(rules[i])){
				sql += " OR " + source + " = '" + rules[i] + "'";
			}
		}
		sql += ") AND ";
		return sql;
	}
	
}

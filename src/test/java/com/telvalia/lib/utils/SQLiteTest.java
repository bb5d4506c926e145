/*
 * Checks that when SQLite is given a script name for which no script can be read,
 * getWritableDatabase throws SQLException and the file's stored version stays 0.
 */
package com.telvalia.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTest {

	@Test
	public void aScriptThatCannotBeReadLeavesNoVersionBehind() {
		Context app = RuntimeEnvironment.getApplication();
		SQLite db = new SQLite(app, "missing.db", 1, "missing_v#.sql");
		assertThrows(SQLException.class, db::getWritableDatabase);
		db.close();
		// Reopening the file directly reads the stored version, and 0 shows that no version was
		// recorded by the failed open.
		assertEquals(0, SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("missing.db"), null).getVersion());
	}
}

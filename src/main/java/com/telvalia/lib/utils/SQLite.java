/*
 * Opens the app's SQLite database and builds its schema from SQL files in assets. The database
 * name, version and script-name pattern come either from Globals or from the constructor.
 * SQLiteOpenHelper calls onCreate or onUpgrade, which put each needed version number into the
 * pattern and pass the asset name to executeSQLScript. That method splits the file on ';', strips
 * comments with cleanSQL and runs each statement in order. The remaining methods are thin wrappers
 * that fetch the writable or readable database on each call, and most of them act on rows keyed by
 * an _id column.
 */
package com.telvalia.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvalia.lib.utils.application.Globals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SQLite extends SQLiteOpenHelper
{
	private Context context;
	private String db_script;
	private String db_name;
	private int db_version;

	/**
	 * Set by the first getInstance call and returned unchanged afterwards, whatever Context later
	 * calls pass.
	 */
	private static SQLite mInstance = null;
	
	public SQLite(Context context)
	{
        super(context, Globals.getString(context, Globals.DB.NAME), null, Globals.getInteger(context, Globals.DB.VERSION));
        this.context = context;
		this.db_script = Globals.getString(context, Globals.DB.SQL_SCRIPT);
        this.db_name = Globals.getString(context, Globals.DB.NAME);
        this.db_version = Globals.getInteger(context, Globals.DB.VERSION);
    }
	
	public static SQLite getInstance(Context ctx)
	{
		if(mInstance == null)
		{
			// The application context is kept so the shared helper holds no Activity; the ctx
			// passed in later calls is ignored.
			mInstance = new SQLite(ctx.getApplicationContext());
		}
		return mInstance;
	}

    /**
     * Takes the name, version and script pattern directly instead of reading them from Globals.
     */
    public SQLite(Context context, String db_name, int db_version, String db_script)
    {
        super(context, db_name, null, db_version);
        this.context = context;
        this.db_script = db_script;
        this.db_name = db_name;
        this.db_version = db_version;
    }

    // Runs the script of every version from 1 up to db_version ("#" is the version number)
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        for(int i=0;i<db_version;i++)
        {
            executeSQLScript(sqLiteDatabase, db_script.replace("#", String.valueOf(i+1)));
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer)
    {
        // Runs the script for each version above oldVer up to newVer, in order. With oldVer 2,
        // newVer 4 and a pattern "v#.sql", this runs v3.sql and then v4.sql.
        if (oldVer < newVer)
        {
        	for(int i=oldVer;i<newVer;i++)
        	{
        		executeSQLScript(sqLiteDatabase, db_script.replace("#", String.valueOf(i+1)));
        	}
        }
    }

    public void executeSQLScript(String scriptName)
    {
    	// getWritableDatabase may first run onCreate or onUpgrade, so any pending version scripts
    	// run before this one.
    	executeSQLScript(getWritableDatabase(), scriptName);
    }

    /**
     * Reads assets/sql/<scriptName> and splits it on every ';', including any inside quotes or trigger
     * bodies. Errors are logged and thrown on, so SQLiteOpenHelper rolls back the create or upgrade
     * and records no new version.
     */
    private void executeSQLScript(SQLiteDatabase db, String scriptName)
    {
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    	byte[] buf = new byte[1024];
        int len;
        AssetManager assetManager = context.getAssets();

        try
        {
            // The whole asset is buffered in memory, 1024 bytes per read, before any statement
            // runs.
            InputStream inputStream = assetManager.open("sql" + File.separator + scriptName);
            while ((len = inputStream.read(buf)) != -1)
            {
            	outputStream.write(buf, 0, len);
            }

            outputStream.close();
            inputStream.close();

            String[] statements = outputStream.toString().split(";");
            for (int i = 0; i < statements.length; i++)
            {
                String statement = statements[i].trim();
                // cleanSQL puts back the ';' removed by split. A fragment holding only comments or
                // whitespace comes back empty and is skipped.
                statement = cleanSQL(statement);
                if (statement.length() > 0)
                {
                	db.execSQL(statement);
                	Helper.logMessage("SQLite", "> " + statement);
                }
            }
        } 
        catch (IOException e)
        {
        	Helper.logMessage("SQLite", "IOException: " + e.getMessage());
        	throw new SQLException("IOException: " + e.getMessage(), e);
        }
        catch(SQLException e)
        {
        	Helper.logMessage("SQLite", "SQLException: " + e.getMessage());
        	throw e;
    	}
    }

	public long update(String table, ContentValues cv, long id)
	{
		// Returns id when at least one row matched, otherwise 0.
		int affected_rows = getWritableDatabase().update(table, cv, "_id=" + id, null);
		if(affected_rows <= 0) return 0;
		else return id;
	}
	
	public long insert(String table, ContentValues cv)
	{
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(table, null, cv);
	}
	
	public long delete(String table, long id)
	{
		int affected_rows = getWritableDatabase().delete(table, "_id=" + id, null);
        if(affected_rows <= 0) return 0;
        else return id;
	}
	
	public int purge(String table)
	{
		// The "1" clause matches every row, and the number of deleted rows is returned.
		return getWritableDatabase().delete(table, "1", null);
	}
	
	// Strips comments and blank lines from a statement
	private String cleanSQL(String SQLIn)
	{
		String search = "";
		StringBuffer SQLOut = new StringBuffer("");
		Boolean copy = true;
		SQLIn = SQLIn.trim();
		
		for(int i = 0; i < SQLIn.length(); i++)
		{
			String auxSQLIn = SQLIn.substring(i);
			
			if(copy && auxSQLIn.startsWith("--"))
			{
				copy = false;
				search = "\n";
			}
			else if(copy && auxSQLIn.startsWith("//"))
			{
				copy = false;
				search = "\n";
			}
			else if(copy && auxSQLIn.startsWith("/*"))
			{
				copy = false;
				search = "*/";
			}
			else if(!copy && auxSQLIn.startsWith(search))
			{
				copy = true;
				
				if(!search.equals("\n"))
				{
					auxSQLIn = auxSQLIn.substring(search.length());
					i += search.length() - 1;
					// The next character is copied by the next pass, so none is copied here.
					continue;
				}
			}
			
			if(copy)
			{
				auxSQLIn = auxSQLIn.substring(0,1);
				SQLOut.append(auxSQLIn);
			}
		}
		
		if(SQLOut.length() > 0) SQLOut.append(";");
		
		// Lines that are empty after trimming are dropped, and each kept line ends with a newline.
		String[] lines = SQLOut.toString().split("\n");
		SQLOut.delete(0, SQLOut.length());
		
		for(int i = 0; i < lines.length; i++)
		{
			if(lines[i].trim().length() > 0) SQLOut.append(lines[i] + "\n");
		}
		
		return SQLOut.toString();
	}

	public void execSQL(String sql)
	{
		getWritableDatabase().execSQL(sql);
	}

	public Cursor querySQL(String sql)
	{
		// The returned Cursor stays open for the caller to close.
		return getReadableDatabase().rawQuery(sql, null);
	}
	
	public void dropDatabase()
	{
		context.deleteDatabase(db_name);
	}
	
	public Boolean databaseExists()
	{
		// Only checks that the file is present; the database is not opened.
		File database = context.getDatabasePath(db_name);
		return database.exists();
	}

	@Override
	public void close()
	{
		super.close();
	}
}

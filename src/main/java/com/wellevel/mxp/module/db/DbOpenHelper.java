/*
 * Hands out one SQLiteOpenHelper per process, bound to the first database name given; its create
 * and upgrade hooks do nothing, so no tables are made.
 */
package com.wellevel.mxp.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DbOpenHelper extends SQLiteOpenHelper 
{
	private static DbOpenHelper instance = null;
	private static String databaseName = "";
	private static int version = 1;
	
	private DbOpenHelper(Context context)
	{
		super(context, databaseName, null, version);	
	}
	
	public static DbOpenHelper getInstance(Context context, String sdbname)
	{
		// Only the first call sets the name: after "a.db", asking for "b.db" still returns the
		// "a.db" helper.
		if(instance == null)
		{
			databaseName = sdbname;
			version = 1;
			instance = new DbOpenHelper(context);
		}
		
		return instance;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase database) 
	{
		
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		
	}
}

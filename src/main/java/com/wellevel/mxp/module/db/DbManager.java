package com.wellevel.mxp.module.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mxp.module.cache.ListCache;
import com.solvador.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared access point to one SQLite database. The transaction flag is static, so it is
 * shared by every instance, including ones built with the public constructor.
 */
public final class DbManager
{	
	//==============================================//  
	//                 Field Area                   //  
	//==============================================//
	private static final String logTag = "Core";
	
	private static DbManager instance = null;
	/**
	 * Set by beginTransaction and cleared by commit, rollback or endTransaction. While it is set,
	 * executeBatch joins the caller's transaction instead of opening and closing its own.
	 */
	private static boolean  inTransaction = false;
	
	private static final String openBrace = "{";
	private static final String closeBrace = "}";
	
	private SQLiteDatabase database = null;
	private Context context;
	private DbOpenHelper helper;

	
	//==============================================//
	//			Constructor & Initialize	 		//
	//==============================================//
	public DbManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * singleton
	 */
	public static DbManager getInstance(Context context)
	{
		// The first context passed in is kept; the contexts of later calls are ignored.
		if(instance == null)
			instance = new DbManager(context);
		return instance;
	}

	/**
	 * copies the database file from the assets into the app's databases folder,
	 * replacing an existing file
	 */
	private boolean copyDatabaseFromAssets(String sdbname)
	{
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		boolean isCopied = false;

		try
		{
			AssetManager assetManager = context.getResources().getAssets();

			// the folder the open helper opens databases from
			String dbDirPath = context.getDatabasePath(sdbname).getParent() + "/";

			File f = new File(dbDirPath);

			if (!f.isDirectory())
				f.mkdirs();

			inputStream = assetManager.open(sdbname);

			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

			File file = new File(dbDirPath + sdbname);

			// Any existing file is removed first, so the asset copy always replaces the local
			// database.
			if (file.exists())
			{
				file.delete();
				file.createNewFile();
			}

			fileOutputStream = new FileOutputStream(file);

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

			int bufferSize = 1024;

			byte[] buffer = new byte[bufferSize];

			int readSize;

			// Copies in 1024-byte chunks until the asset stream reports end of stream (-1).
			while ((readSize = bufferedInputStream.read(buffer, 0, bufferSize)) != -1)
			{
				bufferedOutputStream.write(buffer, 0, readSize);
			}

			bufferedOutputStream.flush();

			try
			{
				fileOutputStream.close();
				bufferedOutputStream.close();
				inputStream.close();
				bufferedInputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Set only when every byte has been written and flushed.
			isCopied = true;
		}
		catch (IOException e)
		{
			LogUtil.log(logTag, e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}

			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		return isCopied;
	}

	
	//==============================================//  
	//                SQL Area               		//  
	//==============================================//
	/**
	 * open database
	 * if isAssetDB is set, the database file is copied from the assets first
	 */
	public final boolean open(String sdbname, boolean isAssetDB)
	{
		boolean isOpen = false;
		
		try
		{
			// A name without ".db" gets it appended, e.g. "main" is copied from the asset
			// "main.db" and opened as "main.db".
			if (isAssetDB && !sdbname.contains(".db"))
				sdbname = sdbname + ".db";

			// The copy result is not checked, so the open below still runs if the copy failed.
			if(isAssetDB) 
				copyDatabaseFromAssets(sdbname);
			
			//open database
			helper = DbOpenHelper.getInstance(context, sdbname);
			// The helper is a singleton bound to the first name it was given, so later calls with
			// another name still open that first database.
			database = helper.getWritableDatabase();
			if(database != null) 
				isOpen = database.isOpen();
		}
		catch (Exception e)
		{
			LogUtil.log(logTag, e);
		}
		
		return isOpen;
	}
	

	/**
	 * execute query
	 * this method is used when single sql query execute
	 */
	public final boolean execute(String sql, Map params) throws Exception
	{		
		try 
		{
			int startIndex = 0;
			int endIndex = 0;
			String param = "";
			Object[] whereParamList = null;
		    ArrayList paramList = new ArrayList();
		    
		    //1. convert sql string params to prepared statement query's question mark (?)
			while(sql.indexOf(openBrace) > 0)
			{
				startIndex = sql.indexOf(openBrace);
				endIndex = sql.indexOf(closeBrace);
				param = sql.substring(startIndex,endIndex + 1);
				
				//check the key exists
				if(!params.containsKey(param.substring(1, param.length() - 1)))
				{
					// Returns false without running anything when a placeholder key is missing
					// from params.
					return false;
				}
				
				paramList.add(params.get(param.substring(1, param.length() - 1)));
				
				//replace parsed query string to question mark
				sql = sql.substring(0, startIndex) + "?" + sql.substring(endIndex + 1);
			}
			
			//2. convert parsed hash params to array of bind values
			if(paramList.size() > 0)
				whereParamList = new Object[paramList.size()];
			
			for(int i=0; i<paramList.size(); i++)
			{
				whereParamList[i] = paramList.get(i);
			}

			//3. execute query
			if(whereParamList != null)	
				database.execSQL(sql, whereParamList);
			else 
				database.execSQL(sql);
			
			return true;
		} 
		catch (Exception e) 
		{
			LogUtil.log(logTag, e);
			// Every failure is logged and then rethrown wrapped in a new Exception.
			throw new Exception(e);
		} 
	}
	
	/**
	 * execute query
	 * but this method using one query with multiple datas
	 * if param has more one sets, multiple query execute each sets
	 */
	public final boolean executeBatch(String sql, Map params) throws Exception
	{		
		try 
		{
			int total = 0;
			int startIndex = 0;
			int endIndex = 0;
			int listIndex = 0;
			String param = "";
			String query = sql;
			Object[] valueObject = null;
			Object[] whereParamList = null;
			ArrayList paramList = new ArrayList();
			
			if(!inTransaction)
				database.beginTransaction();
			
			while(true)
			{
				//1. convert sql string params to prepared statement query's question mark (?)
				while(query.indexOf(openBrace) > 0)
				{
					startIndex = query.indexOf(openBrace);
					endIndex = query.indexOf(closeBrace);
					param = query.substring(startIndex,endIndex + 1);
					valueObject = (Object[])params.get(param.substring(1, param.length() - 1));
					
					//the number of sets is taken while parsing the first set
					if(listIndex == 0)
					{
						// The set count is the longest array seen while the first set is parsed;
						// every other array needs at least that many elements.
						if (total < valueObject.length)
							total = valueObject.length;
					}
					
					paramList.add(valueObject[listIndex]);
					
					//replace parsed query string to question mark
					query = query.substring(0, startIndex) + "?" + query.substring(endIndex + 1);
				}
				
				//2. convert parsed hash params to array of bind values and execute query
				if(paramList.size() > 0)
				{
					whereParamList = new Object[paramList.size()];
					
					for(int i=0; i<paramList.size(); i++)
					{
						whereParamList[i] = paramList.get(i);
					}
					
					database.execSQL(query, whereParamList);
					paramList = new ArrayList();
				}
				else
					database.execSQL(query);
				
				listIndex++;
				
				//3. stop when every set has been executed
				if(listIndex >= total)
				{
					if(!inTransaction)
						database.setTransactionSuccessful();
					
					return true;
				}
				
				//4. parse the original query again for the next set
				query = sql;
			}
		} 
		catch (Exception e) 
		{
			LogUtil.log(logTag, e);
			throw new Exception(e);
		} 
		finally
		{
			// Ends only the transaction this method began. With no setTransactionSuccessful call,
			// the batch is rolled back.
			if(!inTransaction)
				database.endTransaction();
		}
	}
	
	/**
	 * query
	 */
	public final ListCache query(String sql, Map params)
	{	
		//1. convert sql string params to prepared statement query's question mark (?)
		int startIndex = 0;
		int endIndex = 0;
		String param = "";
		String[] whereParamList = null;
	    ArrayList paramList = new ArrayList();

		while(sql.indexOf(openBrace) > 0)
		{
			startIndex = sql.indexOf(openBrace);
			endIndex = sql.indexOf(closeBrace);
			param = sql.substring(startIndex,endIndex + 1);

			// Values are bound as text through String.valueOf, so a missing key binds the string
			// "null".
			paramList.add(String.valueOf(params.get(param.substring(1, param.length() - 1))));
			
			//replace parsed query string to question mark
			sql = sql.substring(0, startIndex) + "?" + sql.substring(endIndex + 1);
		}
		
		//2. convert parsed hash params to string array of where clause
		if(paramList.size() > 0)
			whereParamList = new String[paramList.size()];
		
		for(int i=0; i<paramList.size(); i++)
		{
			whereParamList[i] = (String)paramList.get(i);
		}

		//3. execute query
		Cursor cursor = null; 
		if(whereParamList != null)	
			cursor = database.rawQuery(sql, whereParamList);
		else 
			cursor = database.rawQuery(sql, null);

		//4. Bind select data to sets of return object
		try
		{
			cursor.moveToFirst();
			
			int resultCount = cursor.getCount();
			String[] columnNames = cursor.getColumnNames();
			
			ListCache result = new ListCache();
			
			for(int i=0; i<resultCount; i++)
			{
				for(int j=0; j<columnNames.length; j++)
				{ 
					// Every column is read as a string, giving one addString call per column for each
					// row.
					result.addString(columnNames[j], cursor.getString(cursor.getColumnIndex(columnNames[j])));
				}
				cursor.moveToNext();
			}	
			
			return result;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * query one page of rows
	 */
	public final ListCache queryPage(String sql, Map params, int limit, int page)
	{	
		
		//1. convert sql string params to prepared statement query's question mark (?)
		int startIndex = 0;
		int endIndex = 0;
		String param = "";
		String[] whereParamList = null;
	    ArrayList paramList = new ArrayList();

		while(sql.indexOf(openBrace) > 0)
		{
			startIndex = sql.indexOf(openBrace);
			endIndex = sql.indexOf(closeBrace);
			param = sql.substring(startIndex,endIndex + 1);

			paramList.add(String.valueOf(params.get(param.substring(1, param.length() - 1))));
			
			//replace parsed query string to question mark
			sql = sql.substring(0, startIndex) + "?" + sql.substring(endIndex + 1);
		}
		
		//2. convert parsed hash params to string array of where clause
		if(paramList.size() > 0)
			whereParamList = new String[paramList.size() + 2];
		else 
			whereParamList = new String[2];
		
		for(int i=0; i<paramList.size(); i++)
		{
			whereParamList[i] = (String)paramList.get(i);
		}
		
		//3. add paging query to query
		sql = sql.replaceAll(";", "");
		sql += " LIMIT ? OFFSET ? ; ";
		whereParamList[paramList.size()] = Integer.valueOf(limit).toString();
		whereParamList[paramList.size() + 1] = Integer.valueOf(limit * (page - 1)).toString();
		
		//4. execute query
		Cursor cursor = null; 
		cursor = database.rawQuery(sql, whereParamList);

		//5. Bind select data to sets of return object
		try
		{
			cursor.moveToFirst();
			
			int resultCount = cursor.getCount();
			String[] columnNames = cursor.getColumnNames();
			
			ListCache result = new ListCache();
			
			for(int i=0; i<resultCount; i++)
			{
				for(int j=0; j<columnNames.length; j++)
				{ 
					result.addString(columnNames[j], cursor.getString(cursor.getColumnIndex(columnNames[j])));
				}
				cursor.moveToNext();
			}	
			
			return result;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * query the first row
	 */
	public final Map queryRow(String sql, Map params)
	{	
		Map resultRow = new HashMap();
		
		//1. convert sql string params to prepared statement query's question mark (?)
		int startIndex = 0;
		int endIndex = 0;
		String param = "";
		String[] whereParamList = null;
	    ArrayList paramList = new ArrayList();

		while(sql.indexOf(openBrace) > 0)
		{
			startIndex = sql.indexOf(openBrace);
			endIndex = sql.indexOf(closeBrace);
			param = sql.substring(startIndex,endIndex + 1);
			
			paramList.add(String.valueOf(params.get(param.substring(1, param.length() - 1))));
			
			//replace parsed query string to question mark
			sql = sql.substring(0, startIndex) + "?" + sql.substring(endIndex + 1);
		}
		
		//2. convert parsed hash params to string array of where clause
		if(paramList.size() > 0)
			whereParamList = new String[paramList.size()];
		
		for(int i=0; i<paramList.size(); i++)
		{
			whereParamList[i] = (String)paramList.get(i);
		}
		
		//3. execute query
		Cursor cursor = null; 
		if(whereParamList != null)	
			cursor = database.rawQuery(sql, whereParamList);
		else 
			cursor = database.rawQuery(sql, null);

		//4. Bind select data to return object(hashmap)
		try
		{
			cursor.moveToFirst();
			
			String[] columnNames = cursor.getColumnNames();
			
			if(cursor.getCount() > 0)
			{
				for(int j=0; j<columnNames.length; j++)
				{
					resultRow.put(columnNames[j], cursor.getString(cursor.getColumnIndex(columnNames[j])));
				}
			}	
		}
		finally
		{
			cursor.close();
		}
		
		return resultRow;
	}
	
	/**
	 * begin transaction.
	 */
	public final void beginTransaction() throws Exception
	{
		try
		{
			database.execSQL("BEGIN TRANSACTION;");
			inTransaction = true;
		} 
		catch (Exception e) 
		{
			// This message is logged for any failure of the BEGIN statement.
			LogUtil.log(logTag, "Transaction is already started");
			throw new Exception(e);
		}		
	}
	
	/**
	 * commit transaction.
	 */
	public final void commit() throws Exception
	{
		try
		{
			database.execSQL("COMMIT TRANSACTION;");
		} 
		catch (Exception e) 
		{
			LogUtil.log(logTag, e.toString());
			throw new Exception(e);
		}	
		finally
		{
			// The flag is cleared even when the statement fails.
			inTransaction = false;
		}
	}

	/**
	 * rollback transaction.
	 */
	public final void rollback() throws Exception
	{
		try
		{
			database.execSQL("ROLLBACK TRANSACTION;");
		} 
		catch (Exception e) 
		{
			LogUtil.log(logTag, e.toString());
			throw new Exception(e);
		}
		finally
		{
			inTransaction = false;
		}
	}
	
	/**
	 * end transaction.
	 */
	public final void endTransaction() throws Exception
	{
		try
		{
			database.execSQL("END TRANSACTION;");
		} 
		catch (Exception e) 
		{
			LogUtil.log(logTag, "Transaction is already finished");
			throw new Exception(e);
		}
		finally
		{
			inTransaction = false;
		}
	}

	public final boolean close()
	{
		try
		{
			// Returns false when no database was opened or it is already closed.
			if(database != null && database.isOpen())
			{
				database.close();
				return true;
			}
		} 
		catch (Exception e) 
		{
			LogUtil.log(logTag, e);
		}
		return false;
	}
	
	public final boolean isOpen()
	{
		return database == null ? false : database.isOpen();
	} 
}

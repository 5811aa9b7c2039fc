/*
 * Loads localized messages from an XML file or a SQLite database, found either among the app's
 * assets (externalStorage true) or in the app's databases directory. The setters raise
 * reloadNeeded only when a value really changes; getMessage2 then reloads lazily through
 * loadMessageFile before looking up a code. File and table names fall back by stripping trailing
 * "_" segments, so "msg_ko_KR" can be served by "msg_ko" or "msg". getMessageWithParams2 builds on
 * getMessage2 and fills '@' placeholders, while getAllMessages reloads the file on every call.
 */
package com.solvador.command.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.wellevel.mxp.module.cache.ListCache;
import com.wellevel.mxp.module.db.DbManager;
import com.wellevel.mxp.module.storage.file.XmlStore;
import com.solvador.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class MessageLoader {
	
	private static final String logTag = "Extension";
	/**
	 * Resource type codes; setResourceType accepts only these two, and updateExtension maps them
	 * to ".xml" and ".db".
	 */
	private static int XML_TYPE = 1;
	private static int DB_TYPE = 2;
	
	public Context context;
	public int resourceType;
	public String baseName;
	public String locale;
	public String assetDir;
	public String extension;
	public XmlStore xmlHelper;
	public DbManager dbHelper;
	public boolean externalStorage;
	/**
	 * Cleared only by getMessage2 after a successful load, so a failed load is retried on the next
	 * lookup.
	 */
	public boolean reloadNeeded;
	
	public MessageLoader(){}
	
	public MessageLoader(Context context){
		this.context = null;
		resourceType = XML_TYPE;
		baseName = "";
		locale = "";
		assetDir = "";
		extension = "";
		externalStorage = true;
		reloadNeeded = false;
		
		this.context = context;
		xmlHelper = new XmlStore(this.context);
		dbHelper = new DbManager(this.context);
		
		// locale is still "" here, so getLocale yields the platform default (e.g. "ko_KR");
		// setLocale then stores it and raises reloadNeeded, making the first lookup load the file.
		setLocale(getLocale());
		updateExtension();
	}
	
	/**
	 * Counts '@' markers, e.g. "Hi @, you have @" gives 2; any exception, such as from a null
	 * string, is logged and the count so far (0) is returned.
	 */
	private static int countParams(String str){
		int count = 0;
		
		try {
			Pattern pattern = Pattern.compile("@");
			Matcher matcher = pattern.matcher(str);
			int cursor = 0;
			
			while (matcher.find(cursor)) {
				++count;
				cursor = matcher.end();
			}
		} catch (Exception e) {
			LogUtil.log(logTag, "Invalid parameter");
		}
		
		return count;
	}
	
	/**
	 * Free space in KB, e.g. 4096-byte blocks × 1000 available = 4000; -1 when storage is not
	 * mounted, 0 if StatFs fails.
	 */
	private static long getExternalFreeSpace(){
		long freeSpace = 0;
		String state = Environment.getExternalStorageState();
		
		if(state.equals(Environment.MEDIA_MOUNTED)){
			try{
				File path = Environment.getExternalStorageDirectory();
				
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				
				long availableBlocks = stat.getAvailableBlocks();
				
				freeSpace = (blockSize * availableBlocks) / 1024;
			} catch(Exception e){
				e.printStackTrace();
			}

		} else freeSpace = -1;
		
		return freeSpace;
	}
	
	/* 지정 경로와 파일명으로 File 객체 생성 */
	private static File resolveFile(String parentPath, String path){
		File resolvedFile = null;
		
		// A path already under parentPath is kept as is; otherwise "/sdcard" and "a.xml" become
		// "/sdcard/a.xml".
		if(path.startsWith(parentPath))
			resolvedFile = new File(path);
		else resolvedFile = new File(parentPath + "/" + path);
		
		return resolvedFile;
	}
	
	private static String getCacheDirPath(Context context){
		File cacheDir = null;
		String state = Environment.getExternalStorageState();
		
		if(state.equals(Environment.MEDIA_MOUNTED)){
			cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
					context.getPackageName() + "/cache/");
		} else cacheDir = context.getCacheDir();
		
		// Creates the directory if missing so callers get a usable path.
		if(!cacheDir.exists()) cacheDir.mkdirs();
		return cacheDir.getAbsolutePath();
	}
	
	/**
	 * Tries tableName against sqlite_master, then strips the last "_" segment: "msg_ko_KR" with
	 * count 3 tries "msg_ko_KR", "msg_ko", "msg". count must not exceed the number of "_" parts;
	 * the break on the last pass keeps lastIndexOf from running out of underscores. Returns null
	 * on no match or a null query result.
	 */
	private String findTableName(String tableName, int count){
		String query = "SELECT tbl_name FROM sqlite_master WHERE type='table';";
		ListCache lc = dbHelper.query(query, null);
		String retTable = null;
		
		if(lc != null){
			ArrayList<?> tables = lc.getList("tbl_name");
			String target = tableName;
			
			for(int i=0; i<count; i++){
				for(int j=0; j<tables.size(); j++){
					if(target.equals(tables.get(j).toString())){
						retTable = target;
						return retTable;
					}
				} // end for j
				
				if(i == count-1) break;
				else target = target.substring(0, target.lastIndexOf('_'));
			} // end for i
		} //end if(lc != null)
		return retTable;
	}
	
	/**
	 * getLocale returns the stored locale when set, so this changes the locale only when it is
	 * empty.
	 */
	public final void refresh(){
		setLocale(getLocale());
		updateExtension();
	}
	
	/**
	 * Copies assetDir/assetFile+extension into the app's databases directory under the same name,
	 * overwriting any old copy; returns false on any IOException.
	 */
	private boolean copyDatabaseFromAssets(String assetDir, String assetFile){
		AssetManager am = context.getResources().getAssets();
		InputStream assetIS = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		String filePath = "/data/data/" + context.getPackageName() + "/databases/";
		File inFile = null;
		
		try{
			String assetPath = assetFile;
			if(assetDir != null && !assetDir.equals("")) assetPath = assetDir + "/" + assetFile;
			
			inFile = new File(filePath);
			if(!inFile.isDirectory()) inFile.mkdirs();
			
			assetIS = am.open(assetPath + extension);
			bis = new BufferedInputStream(assetIS);
			
			inFile = new File(filePath + assetFile + extension);
			if(inFile.exists()){
				inFile.delete();
				inFile.createNewFile();
			}
			
			fos = new FileOutputStream(inFile);
			bos = new BufferedOutputStream(fos);
			
			byte[] buffer = new byte[1024];
			int offset = -1;
			// offset holds the byte count of each read and -1 at end of stream, so only bytes
			// actually read are written.
			while((offset = bis.read(buffer, 0, 1024)) != -1){
				bos.write(buffer, 0, offset);
			}
			bos.flush();
			return true;
		} catch(IOException ie){
			LogUtil.log(logTag, ie);
			return false;
		} finally{
			try{
				// Every stream is closed whether or not the copy succeeded.
				if(bis != null) bis.close();
				if(assetIS != null) assetIS.close();
				if(bos != null) bos.close();
				if(fos != null) fos.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		return (state.equals(Environment.MEDIA_MOUNTED));
	}
	
	/**
	 * Relative names are resolved under the external storage root; false when storage is unmounted
	 * or name is empty.
	 */
	private static boolean fileExists(String name){
		boolean retValue = false;
		boolean isStorageMounted = isExternalStorageMounted();
	
		if(isStorageMounted && !name.equals("")){
			String path = Environment.getExternalStorageDirectory().toString();
			File file = null;
			
			if(name.startsWith(path)) file = new File(name);
			else file = new File(path + "/" + name);
			
			retValue = file.exists();
		}
		return retValue;
	}
	
	/**
	 * Searches with the same "_" fallback as findTableName. Asset mode lists assetDir (null means
	 * the asset root). Otherwise it looks under the app's databases dir. Returns false if no
	 * candidate exists or a database asset could not be copied.
	 */
	private boolean loadMessageFile(String assetDir, String baseName){
		boolean isExist = false;
		
		String target = baseName;
		String fileName = null;
		// The number of "_" parts bounds how many fallback names are tried.
		String[] splits = target.split("_");
		int count = splits.length;
		
		if(externalStorage){
			try{
				fileName = baseName;
				
				// The asset listing is read once and reused for every fallback name.
				String[] files = context.getResources().getAssets().list(assetDir == null ? "" : assetDir);
				
				// 입력된 baseName에서 재귀적으로 '_'를 없애면서 해당지역에 선언된 파일이 있는지 검색
				for(int i=0; i<count; i++){
					if(containsFile(files, fileName)){
						isExist = true;
						break;
					}
					
					if(i == count-1) break;
					else fileName = fileName.substring(0, fileName.lastIndexOf('_'));
				}
			} catch(IOException ie){
				LogUtil.log(logTag, "GetMessage():Invalid message file");
				LogUtil.log(logTag, ie);
			}
		} else{
			// look for the file in the app's databases directory
			isExist = false;
			fileName = baseName;
			
			for(int i=0; i<count; i++){
				// The assetDir parameter is replaced by the databases path plus this.assetDir, and
				// that path is what xmlHelper.load receives below.
				assetDir = "/data/data/" + context.getPackageName() + "/databases/" + this.assetDir;
				
				File file = new File(assetDir + "/" + fileName + extension);
				
				// 해당 경로에 선언된 파일이 있는지 검색
				if(file.exists()) isExist = true;
				else{
					if(i == count-1) break;
					else{
						fileName = fileName.substring(0, 
								fileName.lastIndexOf('_'));
					}
				}
			}
		}
		
		if(isExist){
			// XML files are parsed into xmlHelper; databases are opened by name through dbHelper.
			if(resourceType == XML_TYPE) xmlHelper.load(assetDir, fileName + extension, externalStorage);
			else if (resourceType == DB_TYPE){
				// copy the database from asset folder to /data/data/package name/databases folder
				if(externalStorage) isExist = copyDatabaseFromAssets(assetDir, fileName);
				
				// isExist now carries the copy result, so a failed copy returns false and skips
				// opening.
				if(isExist) dbHelper.open(fileName + extension, externalStorage);
			}
			LogUtil.log(logTag, "loading message file.." + fileName + extension);
		} else LogUtil.log(logTag, "GetMessage(): No message file");
		
		return isExist;
	}
	
	/**
	 * Compares fileName plus the current extension exactly against each asset name.
	 */
	private boolean containsFile(String[] files, String fileName){
		boolean isContain = false;
		
		for(String file : files){
			if(fileName.concat(extension).equals(file)){
				isContain = true;
				break;
			}
		}
		
		return isContain;
	}
	
	/**
	 * Other type values leave the extension unchanged.
	 */
	public final void updateExtension(){
		if (resourceType == XML_TYPE) extension = ".xml";
		else if (resourceType == DB_TYPE) extension = ".db";
	}
	
	public String getCurrentLocale(){
		return getLocale();
	}
	
	public String getMessage2(String messageCode){
		String message = null;
		String fileName = "";
		boolean isLoaded = false;
		
		// XML files are per locale (baseName_locale); a DB file holds all locales and the locale
		// selects a table.
		if (resourceType == XML_TYPE) fileName = baseName + "_" + locale;
		else if (resourceType == DB_TYPE) fileName = baseName;
		
		if(reloadNeeded){
			isLoaded = loadMessageFile(assetDir, fileName);
			// Returns null when the reload fails, leaving reloadNeeded set.
			if(isLoaded) reloadNeeded = false;
			else return message;
		}
		
		if (resourceType == XML_TYPE){
			message = xmlHelper.getNodeText(messageCode);
		} else if (resourceType == DB_TYPE){
			String query = "SELECT MESSAGE FROM ";
			String selectedTable = null;
			String table = fileName;
			
			// Example: baseName "msg", locale "ko_KR" gives "msg_ko_KR" with 3 parts, so
			// findTableName may fall back to "msg_ko" or "msg".
			table = table + "_" + locale;
			String[] splits = table.split("_");
			int count = splits.length;
			
			// 입력 받은 fileName에서 재귀적으로 '_'를 없애면서 해당 테이블과 일치하는 문자열인지 검색
			selectedTable = findTableName(table, count);
			
			if(selectedTable != null){
				// escape quotes so the code cannot break out of the SQL literal
				String escapedCode = messageCode == null ? null : messageCode.replace("'", "''");
				query = query + selectedTable + " WHERE CODE = \'" + escapedCode + "\';";
				HashMap<?, ?> row = (HashMap<?, ?>)dbHelper.queryRow(query, null);
				Set<?> s = row.keySet();
				Object[] keys = s.toArray();
				
				// The message ends as the value of the last key iterated; with only the MESSAGE
				// column selected, that is its value.
				for(Object key : keys){
					String tempValue = (String)row.get(key);
					message = tempValue;
				}
			} else LogUtil.log(logTag, "getMessage(): No table in db file");
		}
		return message;
	}
	
	/**
	 * Example: "Hello @, you have @ new" with ("A", "3") splits into three pieces and yields
	 * "Hello A, you have 3 new". A trailing '@' also works, since split drops the trailing empty
	 * piece: "Total @" with ("5") gives "Total 5". Null is returned when the message is missing or
	 * the parameter count differs.
	 */
	public String getMessageWithParams2(String messageCode, String ... param){
		String temp = getMessage2(messageCode);
		
		int count = countParams(temp);
		String message = null;
		
		if(temp == null || param.length != count){
			LogUtil.log(logTag, "getMessageWithParams(): invalid message parameter(s)");
			message = null;
		} else{
			String[] strs = temp.split("@");
			int cursor = 0;
			message = "";
			
			for(String str : strs){
				if(cursor < param.length) message = message + str + param[cursor++];
				else message = message + str;
			}
		}
		
		return message;
	}
	
	/**
	 * Loads the file on every call, ignoring and not clearing reloadNeeded. XML entries are keyed
	 * by child element name under the root, and DB entries are keyed by CODE from the fallback
	 * locale table.
	 */
	public Map getAllMessages(){
		HashMap<?, ?> messages = new HashMap<Object, Object>();
		
		// load external resource to HashMap
		if(resourceType == XML_TYPE){
			boolean isLoaded = loadMessageFile(assetDir, baseName + "_" + locale);
			
			if(isLoaded){
				String rootName = xmlHelper.getRootName();
				ArrayList<?> elems = xmlHelper.getChildElements(rootName);
				
				for(Node element : (ArrayList<Node>)elems){
					String label = element.getNodeName();
					((HashMap<Object, Object>) messages).put(label, xmlHelper.getNodeText(rootName + "/" + label));
				}
			}
		} else if(resourceType == DB_TYPE){
			boolean isLoaded = loadMessageFile(assetDir, baseName);
			
			if(isLoaded){
				String table = baseName + "_" + locale;
				String splits[] = table.split("_");
				
				String query = "SELECT CODE, MESSAGE FROM " + findTableName(table, splits.length);
				ListCache lc = dbHelper.query(query, null);
				
				if(lc != null){
					ArrayList<?> codes = lc.getList("CODE");
					ArrayList<?> values = lc.getList("MESSAGE");
					
					for(int i=0; i<codes.size(); i++){
						String label = codes.get(i).toString();
						((HashMap<Object, Object>)messages).put(label, values.get(i).toString());
					}
				}	
			}
		}
		
		return messages;
	}
	
	public void setResourceType(int type){
		// The flag is raised before validation, so an invalid type raises it while leaving type
		// and extension unchanged.
		if(this.resourceType != type) reloadNeeded = true;
		
		if(type == XML_TYPE || type == DB_TYPE){
			this.resourceType = type;
			
			updateExtension();
		} else LogUtil.log(logTag, "Invalid resource type");
	}
	
	public void setBaseName(String baseName){
		if(baseName != null && !baseName.equals(this.baseName)){
			this.baseName = baseName;
			reloadNeeded = true;
		}
	}
	
	public void setSource(String assetDir, boolean external){
		// A null assetDir is ignored; an equal value or an unchanged external flag does not force
		// a reload.
		if(assetDir != null && !assetDir.equals(this.assetDir)){
			this.assetDir = assetDir;
			reloadNeeded = true;
		}
		
		if(this.externalStorage != external){
			this.externalStorage = external;
			reloadNeeded = true;
		}
	}
	
	public String getLocale(){
		String retLocale = null;

		// Null or empty falls back to the platform default, such as "en_US".
		if(locale != null && !locale.equals("")) retLocale = locale;
		else retLocale = Locale.getDefault().toString();
		
		return retLocale;
	}
	
	public void setLocale(String locale){
		// Null is ignored, and an unchanged value does not trigger a reload.
		if(locale != null && !locale.equals(this.locale)){
			this.locale = locale;
			reloadNeeded = true;
		}
	}
}

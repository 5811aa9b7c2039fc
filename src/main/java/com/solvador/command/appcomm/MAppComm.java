package com.solvador.command.appcomm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.solvador.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 어플리케이션의 상태를 저장하고 관리하는 유틸리티 클래스
 */ 
public class MAppComm {
	private static final String TAG = "MAppCommunication";
	/**
	 * A process-wide singleton. The authenticator lookup below is cached once for all callers and
	 * contexts.
	 */
	private static final MAppComm INSTANCE = new MAppComm();
	
	/**
	 * authenticator.xml 파일 파싱을 수행한후 accountType 필드가 있는지 확인한다.
	 */
	private boolean accountTypeFound;
	
	/**
	 * authenticator.xml 파일에서 accountType 의 value 값
	 */
	private String accountType;
	
	/**
	 * 이 값이 true 일 때 authenticator.xml 를 이미 읽었으니 다시 읽지 않는다.
	 */
	private boolean authenticatorLoaded;

	private MAppComm()
	{
		accountType = "";
		authenticatorLoaded = false;		
		accountTypeFound = false;
	}
	
	/**
	 * 이 클래스의 싱글톤 인스턴스를 리턴한다.
	 */
	public static final MAppComm getInstance()
	{
		return INSTANCE;
	}
	/**
	 * <b>기능</b>key 가 있는지 조사한다.
	 * key 가 없으면 AppCommException 을 던지고, 있으면 그 값을 null 로 설정한다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	key - 데이터에 접근하기 위한 key
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account 또는 key 가 null 또는 길이 0인 경우, key 가 없는 경우,
	 *  account 추가에 실패한 경우, 또는 SecurityException 이 발생한 경우 */
	public final void requireKey(Context context, String account, String key) throws AppCommException {
		ArrayList<String> keylist = new ArrayList<String>();
		keylist.add(key);
		
		requireKeys(context, account, keylist);
	}
	
	/**
	 * <b>기능</b>key 들이 있는지 조사한다.
	 * key 가 하나라도 없으면 AppCommException 을 던지고, 모두 있으면 그 값들을 null 로 설정한다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	keylist - 데이터를 찾을 key들
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account 또는 key 가 null 또는 길이 0인 경우, key 가 없는 경우,
	 *  account 추가에 실패한 경우, 또는 SecurityException 이 발생한 경우 */
	public final void requireKeys(Context context, String account, ArrayList<String> keylist) throws AppCommException {
		// Every key is checked before anything is written, so one missing key throws code 2 and
		// leaves all values as they were. Duplicate keys collapse into one entry.
		HashMap<String, String> values = new HashMap<String, String>();
		for( String key : keylist ){
			if ( !hasKey( context, account, key ) ){
				throw new AppCommException(2, "" +
						"key[" + key + "] is not exist.");
			}
			// A null value written with addable false clears the key, and hasKey then reports
			// false for it.
			values.put(key, null);
		}
		// An empty keylist still validates the account and accountType, and may add an account
		// with no data.
		writeUserData( context, account, values, false );
		return;
	}

	/**
	 * <b>기능</b> key-value 페어를 account 에 넣는다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	values - 저장할 key-value pairs. value 는 null 이면 안 된다.
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account, key 또는 value 가 비어 있는 경우, 또는 account 추가에 실패한 경우 */
	public final void storeUserData(Context context, String account, HashMap<String, String> values) throws AppCommException {
		writeUserData(context, account, values, true);
	}

	/**
	 * <b>기능</b> key-value 페어를 account 에 넣는다.
	 * account 가 없으면 주어진 값들과 함께 account 를 추가한다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	values - 저장할 key-value pairs
	 * @params	addable - true 이면 value 가 null 인 경우 예외를 던진다.
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account, key 또는 value 가 비어 있는 경우, 또는 account 추가에 실패한 경우 */
	private void writeUserData(Context context, String account,
			HashMap<String, String> values, boolean addable)
			throws AppCommException {
		// Validation runs before any account access, so an empty account or key throws code 3 and
		// nothing is written.
		checkNotEmpty(account);
		
		checkAll( values, addable );
		
		ensureAuthenticator(context);
		AccountManager manager = AccountManager.get(context);
		// Accounts are matched by name plus the accountType read from authenticator.xml.
		Account acc = new Account(account, accountType);
		if (hasAccount(context, acc) == false) {
			Bundle addAccountOptions = new Bundle();
			
			for( String key : values.keySet() ){
				// A new account receives all the values as its initial user data in one call.
				addAccountOptions.putString(key, values.get(key));
			}
			
			// If account is not registered, register account.
			boolean ret = manager.addAccountExplicitly(acc, accountType, addAccountOptions);
			if (ret == false)
				throw new AppCommException(4, account);
		} else {
			// If account exists, replace old account info with new account value.
			for( String key : values.keySet() ){
				// Each key is written separately. Keys not in values are left untouched.
				manager.setUserData(acc, key, values.get(key));
			}
		}
	}

	private void loadAuthenticatorInfo( Context context ) {
		
		// Loaded once per process. A failed or empty parse is not retried, so ensureAuthenticator
		// keeps throwing code 1.
		if(authenticatorLoaded == true ) return;
		
		try{
			ServiceInfo si = null;
			try {
				si = context.getPackageManager().getServiceInfo(
					new ComponentName( context, MXPAuthenticationService.class),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				si = null;
			}
			// If MXPAuthenticationService is missing or disabled, accountTypeFound stays false.
			if (si == null || si.enabled == false) {
			} else {
				// getIdentifier returns 0 when res/xml/authenticator is absent. getXml then
				// throws, and the outer catch logs it.
				int resId = context.getResources().getIdentifier("authenticator", "xml", context.getPackageName());
				XmlResourceParser parser = context.getResources().getXml(resId);
				try {
				int token = -1;

				// Scan until the account-authenticator tag or the end of the document.
				while (token != XmlPullParser.END_DOCUMENT) {
					// Only the first account-authenticator tag is read. An empty or missing
					// android:accountType leaves accountTypeFound false.
					if (token == XmlPullParser.START_TAG && parser.getName().equals("account-authenticator")) {
						accountType = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
						if (accountType != null && accountType.length() > 0)
							accountTypeFound = true;
						break;
					}
					token = parser.next();
				}
				} finally {
					parser.close();
				}
			}
		}catch(Exception e){
			LogUtil.log(TAG, "Error to parse authenticator.xml ["+e.getMessage()+"]");
		}
		
		// Set even after an exception, so the parse happens at most once.
		authenticatorLoaded = true;
		
		return;
	}

	/**
	 * <b>기능</b> key 가 account 에 있는지 조사한다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	key - 데이터에 접근하기 위한 key
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account 또는 key 가 null 또는 길이 0인 경우, account 추가에 실패한 경우,
	 *  또는 SecurityException 이 발생한 경우
	 * @return key 에 연관된 data 가 있으면 <b>true</b>, 없으면 <b>false</b>. */
	public final boolean hasKey(Context context, String account, String key) throws AppCommException {
		String value = readUserData(context, account, key);
		
		// An empty-string value still counts as present; only null means absent.
		if( value == null ){
			return false;
		}
		else{
			return true;
		}
	}
	
	/**
	 * <b>기능</b> key 값을 account 에서 검색한다.
	 * key가 존재하지 않는 경우 AppCommException 을 던진다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	key - 데이터에 접근하기 위한 key
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account 또는 key 가 null 또는 길이 0인 경우, key 가 없는 경우,
	 *  account 추가에 실패한 경우, 또는 SecurityException 이 발생한 경우
	 * @return key 에 연관된 data. */
	public String get(Context context, String account, String key) throws AppCommException {
		String value = readUserData(context, account, key);
		if(value == null ){
			throw new AppCommException(2, key);
		}
		return value;
	}
	
	/**
	 * <b>기능</b> key-value 를 account 에 저장한다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	key - 데이터에 접근하기 위한 key
	 * @params	value - 저장할 value
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account, key 또는 value 가 비어 있는 경우, 또는 account 추가에 실패한 경우 */
	public void set(Context context, String account, String key, String value) throws AppCommException {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(key, value);
		// storeUserData rejects a null value with code 3, so set cannot clear a key.
		storeUserData(context, account, data);
	}

	/**
	 * <b>기능</b> key 값을 account 에서 검색한다.
	 * @params	context - 컨텍스트 오브젝트
	 * @params	account - account 의 이름
	 * @params	key - 데이터에 접근하기 위한 key
	 * @throws	AppCommException - authenticator.xml 에 accountType 이 지정되지 않은 경우,
	 *  account 또는 key 가 null 또는 길이 0인 경우, account 추가에 실패한 경우,
	 *  또는 SecurityException 이 발생한 경우
	 * @return key 에 연관된 data. 없으면 null. */
	private String readUserData(Context context, String account, String key) throws AppCommException {
		checkNotEmpty(account);
		// Only the key is checked here, because a read needs no value.
		checkKeyValue(key, null, false);
		
		ensureAuthenticator(context);
		AccountManager manager = AccountManager.get(context);
		Account acc = new Account(account, accountType);
		// This means hasKey and get also add the account when it is unknown.
		if (hasAccount(context, acc) == false) {
			// Create an account if does not exists. Created
			// account has empty userData values.
			boolean ret = manager.addAccountExplicitly(acc, accountType, null);
			if (ret == false)	
				throw new AppCommException(4, account);
		}
		
		String value = null;
		try {
			value = manager.getUserData(acc, key);
		} catch (SecurityException e) {
			throw new AppCommException(5, e
					.getMessage()
					+ ", [android:accountType = " + account + "]");
		}
		return value;
	}
	
	/**
	 * Code 3 covers every empty account, key or value. Code 1 means no accountType, 2 a missing
	 * key, 4 a failed add, and 5 a SecurityException.
	 */
	static private void checkNotEmpty(String s) throws AppCommException {
		if (s == null || s.length() == 0)
			throw new AppCommException(3, "");
	}
	
	static private void checkKeyValue(String key, String value, boolean keyvalue) throws AppCommException {
		if (key == null || key.length() == 0)
			throw new AppCommException(3, "");
		
		if ( keyvalue && value == null )
			throw new AppCommException(3, "");
	}

	private void checkAll(HashMap<String, String> values, boolean keyvalue) throws AppCommException {
		for( String key : values.keySet() ){
			this.checkKeyValue(key, values.get(key), keyvalue);
		}
	}

	static private boolean hasAccount(Context context, Account account) {
		boolean has = false;
		AccountManager manager = AccountManager.get(context);
		// Has account validation procedure.
		Account[] alist = manager.getAccounts();
		for (int i = 0; i < alist.length; i++) {
			// Both name and type must match. The same name under another type counts as a
			// different account.
			if (alist[i].name.equals(account.name)
					&& alist[i].type.equals(account.type)) {
				has = true;
				break;
			}
		}
		return has;
	}

	private void ensureAuthenticator( Context context) throws AppCommException {
		loadAuthenticatorInfo( context );		
		// Runs before every read and write, so all public calls fail with code 1 when no
		// accountType was found.
		if (accountTypeFound == false)
			throw new AppCommException(1, "");
	}

}

package com.solvador.command.localnotification;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvador.util.PrefManager;

import java.util.Map;

public final class LocalNotificationStore
{
	private static volatile LocalNotificationStore instance = null;
	private Context appContext = null;
	private String storeName = "localNotificationData";


	private LocalNotificationStore(Context applicationContext)
	{
		appContext = applicationContext.getApplicationContext();
	}

	private synchronized int getCount()
	{
		SharedPreferences setting = this.getPrefs(Context.MODE_PRIVATE);

		return setting.getAll().size();
	}

	private synchronized SharedPreferences.Editor getEditor()
	{
		return this.getPrefs(Context.MODE_PRIVATE).edit();
	}
	

	private SharedPreferences getPrefs(int mode)
	{
		return appContext.getSharedPreferences(this.storeName, mode);
	}

	public static LocalNotificationStore getInstance(Context appCon)
	{
		if (instance == null)
		{
			synchronized (PrefManager.class)
			{
				if (instance == null)
				{
					instance = new LocalNotificationStore(appCon.getApplicationContext());
				}
			}
		}

		return instance;
	}

	private synchronized boolean clearAll()
	{
		final SharedPreferences.Editor editor = this.getEditor();
		editor.clear();
		return editor.commit();
	}

	/**
	 * 인수로 주어진 키와 매핑되어 있는 데이터를 가져온다. 저장된 데이터가 없는 경우엔 null 이 반환된다.
	 * 
	 * @param key
	 *          매핑된 데이터를 찾기위한 키
	 * @return 매핑된 문자열 또는 null
	 */
	public final synchronized String getRecord(final String key)
	{
		final SharedPreferences setting = this.getPrefs(Context.MODE_PRIVATE);

		return setting.getString(key, null);
	}
	public final synchronized Map getAll2()
	{
		final SharedPreferences setting = this.getPrefs(Context.MODE_PRIVATE);

		return setting.getAll();
	}

	/**
	 * 주어진 키의 데이터를 삭제한다.
	 * 
	 * @param key
	 *          삭제하고자하는 데이터의 키. 즉 보관시 주어졌던 데이터 식별자를 지정한다
	 * @return 저장 성공 여부
	 */
	public final synchronized boolean removeRecord(final String key)
	{
		final SharedPreferences.Editor editor = this.getEditor();
		editor.remove(key);

		return editor.commit();
	}

	/**
	 * 임의의 데이터를 키:값 형식으로 보관한다.
	 * 
	 * @param key
	 *          보관되는 데이터를 식별하기위한 식별자. 보관된 데이터를 찾거나 삭제할 때 사용된다.
	 * @param value
	 *          보관하고자하는 데이터
	 * @return 성공 여부
	 */
	public final synchronized boolean putRecord(final String key, final String value)
	{
		final SharedPreferences.Editor editor = this.getEditor();
		editor.putString(key, value);

		return editor.commit();
	}
}

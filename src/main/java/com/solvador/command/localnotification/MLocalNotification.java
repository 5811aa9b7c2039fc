/*
 * Schedules local notifications with AlarmManager, keeps one JSON record per notification id in
 * LocalNotificationStore, and turns the alarm broadcast into either a status-bar notification or a
 * direct launch of the app. addNotification writes the record and sets an alarm whose
 * PendingIntent request code is the record's alarmId; cancelNotification rebuilds a matching
 * PendingIntent from that stored alarmId to cancel it. onApplicationCreate reads every stored
 * record and re-registers its alarm through scheduleAlarm, moving past repeating alarms forward by
 * their interval. onLocalNotificationReceive builds the notification from the intent extras, and
 * onLocalNotificationNotify forwards those extras to JavaScript as a 'localnotification' event.
 * The store and the inherited context are set by setContext, which the activity constructor calls.
 */
package com.solvador.command.localnotification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.solvador.api.MxpActivity;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.localnotification.exception.NotExistLocalNotification;
import com.solvador.log.MxpLogger;
import com.solvador.nativeapi.localnotification.MXPLocalNotificationPlugin;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MLocalNotification extends MXPLocalNotificationPlugin
{
	/**
	 * Static, so the choice applies to every instance; read in onLocalNotificationReceive to pick
	 * the notification id and the launch PendingIntent request code.
	 */
	private static boolean useTimeBasedId = true;
	/**
	 * localNotification 을 관리하는 저장소
	 */
	private LocalNotificationStore store;
	
	/**
	 * Constant names of these enums are used through name() as JSON keys in stored records and as
	 * intent extra keys, so renaming a constant changes the key and stored records written with
	 * the old name no longer read back.
	 */
	enum lnKey
	{
		date, payload, userdata, interval, id
	}

	enum payloadKey
	{
		alertBody, badge, sound, image
	}

	enum imageKey
	{
		android, ios
	}

	enum userDataKey
	{
		userdata
	}

	enum utilKey
	{
		intervalType, alarmId
	}

	public MLocalNotification()
	{
	};

	private MxpActivity activity = null;

	/**
	 * Only this constructor sets activity, which addNotification and cancelNotification need for
	 * AlarmManager and PendingIntent; it also calls setContext so the store exists before any
	 * record is read.
	 */
	public MLocalNotification(MxpActivity activity)
	{
		this.activity = activity;
		setContext(activity);
	}

	/**
	 * Strips everything from the last dot, so "bell.png" looks up drawable "bell"; getIdentifier
	 * returns 0 when no resource matches, in which case the app's "icon" drawable is used.
	 */
	private int getIconResId(String imageName)
	{
		int defaultIcon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());

		if (imageName != null && imageName.length() > 0)
		{
			if (imageName.contains("."))
			{
				imageName = imageName.substring(0, imageName.lastIndexOf("."));
			}
			int imgId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
			if (imgId > 0)
			{
				return imgId;
			}
		}

		return defaultIcon;
	}

	private Uri getSoundUri(String soundName)
	{
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (soundName != null && soundName.length() > 0)
		{
			if (soundName.contains("."))
			{
				soundName = soundName.substring(0, soundName.lastIndexOf("."));
			}
			int soundId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
			if (soundId > 0)
			{
				defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundId);
			}
		}

		return defaultSoundUri;
	}

	/**
	 * Used when re-registering stored alarms: it reuses the stored alarmId as request code, so a
	 * later cancelNotification still matches this PendingIntent, and it overwrites the record so
	 * its date holds the new trigger time.
	 */
	private boolean scheduleAlarm(long alarmTime, JSONObject payload, JSONObject userdata, int intervalType, String lnId, int alarmId, Application app) throws JSONException
	{
		// payload 에서 데이터 추출
		String message = LocalNotificationUtil.getStringOrNull(payload, payloadKey.alertBody.name());
		String soundFileName = LocalNotificationUtil.getStringOrNull(payload, payloadKey.sound.name());
		JSONObject imageJson = LocalNotificationUtil.getJsonObjectOrNull(payload, payloadKey.image.name());
		String imageName = LocalNotificationUtil.getStringOrNull(imageJson, imageKey.android.name());

		// 알람 설정
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		
		// intent 에 extras를 설정한다.
		Intent intent = new Intent(app, LocalNotificationReceiver.class);
		intent.putExtra(payloadKey.alertBody.name(), message);
		intent.putExtra(payloadKey.sound.name(), soundFileName);
		intent.putExtra(payloadKey.image.name(), imageName);
		intent.putExtra(userDataKey.userdata.name(), userdata.toString());
		intent.putExtra(utilKey.intervalType.name(), intervalType);
		intent.putExtra(utilKey.alarmId.name(), alarmId);
		intent.putExtra(lnKey.id.name(), lnId);
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so rescheduling an id carries the current payload.
		PendingIntent sender = PendingIntent.getBroadcast(app, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarmTime);
		// RTC fires at wall-clock time and does not wake the device from sleep.
		am.set(AlarmManager.RTC, alarmTime, sender);

		// store 에 저장할 data 를 구성 후 저장
		JSONObject lnObj = new JSONObject();

		lnObj.put(lnKey.date.name(), alarmTime);
		lnObj.put(lnKey.payload.name(), payload);
		lnObj.put(lnKey.userdata.name(), userdata);
		lnObj.put(lnKey.interval.name(), intervalType);
		lnObj.put(lnKey.id.name(), lnId);
		lnObj.put(utilKey.alarmId.name(), alarmId);

		return store.putRecord(lnId, lnObj.toString());
	}

	/**
	 * 알림 id 로 현재 시간을 사용할지 설정한다. false 이면 고정된 id 를 사용한다.
	 *
	 * @param useTimeBasedId 설정할 값
	 * @return 항상 true
	 */
	public static boolean setUseTimeBasedId(boolean useTimeBasedId)
	{
		MLocalNotification.useTimeBasedId = useTimeBasedId;
		return true;
	}

	/**
	 * Treats the app as in front only when the top task's top and base activity share a class and
	 * belong to this package.
	 */
	private boolean isAppForeground()
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

		if (runningTaskInfo != null) {
			ActivityManager.RunningTaskInfo info = runningTaskInfo.get(0);
			String packageName = info.topActivity.getPackageName();
			if (info.topActivity.getClassName().equals(info.baseActivity.getClassName()) && packageName.equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 현재 등록 된 알람 리스트를 반환한다.
	 * 
	 * @return org.json.JSONArray
	 * @throws JSONException
	 */
	public final JSONArray getAllNotifications() throws JSONException
	{
		// Order follows the store map's key iteration; a record that is not valid JSON makes
		// getNotification throw and aborts the whole list.
		JSONArray rtn = new JSONArray();
		Map<?, ?> localNotiMap = store.getAll2();
		if (localNotiMap != null)
		{
			for (Object o : localNotiMap.keySet())
			{
				String key = (String) o;
				JSONObject j = getNotification(key);
				rtn.put(j);
			}
		}
		return rtn;
	}

	/**
	 * 주어진 lnId 에 해당하는 알람을 가져온다.
	 * 
	 * @param lnId
	 * @return org.json.JSONObject
	 * @throws JSONException
	 */
	public final JSONObject getNotification(String lnId) throws JSONException
	{
		String str = store.getRecord(lnId);
		// Returns null for an unknown id rather than throwing.
		JSONObject rtn = str == null ? null : new JSONObject(str);

		return rtn;
	}

	/**
	 * 현재 등록 된 모든 알람을 제거한다.
	 * 
	 * @return boolean
	 * @throws JSONException
	 * @throws NotExistLocalNotification 
	 */
	public final boolean removeAll() throws JSONException, NotExistLocalNotification
	{
		// Stops at the first id whose cancel returns false, leaving later ids scheduled; an empty
		// store throws NotExistLocalNotification instead of returning true.
		boolean isCanceled = true;
		Map<?, ?> localNotiMap = store.getAll2();
		if (localNotiMap != null && localNotiMap.size() > 0)
		{
			for (Object o : localNotiMap.keySet())
			{
				String key = (String) o;
				isCanceled = this.cancelNotification(key);
				if (!isCanceled)
				{
					break;
				}
			}
		}
		else
			throw new NotExistLocalNotification("파라메터가 이상함.");

		return isCanceled;
	}

	/**
	 * 이전에 등록 된 알람을 취소하고 새로운 알람으로 설정한다.
	 * 
	 * @param alarm_time_in_milliseconds
	 * @param payload : Message 설정
	 * 				        키 			  	필수여부		기본값   			  형식
	 * 				    alertBody			필수 						{"alertBody" : "메시지"}
	 * 					sound				optional 				{"sound" : "사운드 파일명.wav"}, 
	 * 				    image.android		optional					{"image" : {"android" : "이미지명"}}
	 * 
	 * @param userdata : data 전달용
	 * 
	 * @param intervalType: 반복 주기를 설정함
	 * 							NONE - 반복주기 없음
	 * 							MINUTE - 매 분 
	 *                      	HOUR - 매 시간 
	 *                      	DAY - 매일
	 *                      	WEEK - 매주
	 *                      	MONTH - 매달
	 *          				Year - 매년
	 * @param lnId : 동일한 id를 가진 알람이 존재하지 않도록한다.(overwrite입력)
	 * @return boolean
	 * @throws JSONException
	 */
	public final synchronized boolean addNotification(long alarm_time_in_milliseconds, JSONObject payload, JSONObject userdata, int intervalType, String lnId) throws JSONException
	{
		// payload 에서 데이터 추출
		String message = LocalNotificationUtil.getStringOrNull(payload, payloadKey.alertBody.name());
		String soundFileName = LocalNotificationUtil.getStringOrNull(payload, payloadKey.sound.name());
		JSONObject imageJson = LocalNotificationUtil.getJsonObjectOrNull(payload, payloadKey.image.name());
		String imageName = LocalNotificationUtil.getStringOrNull(imageJson, imageKey.android.name());
		// Request code is the low 32 bits of the current time in milliseconds, so two calls in the
		// same millisecond would share one alarm PendingIntent.
		int alarmId = (int) System.currentTimeMillis();

		// store 에 저장할 data 를 구성 후 저장
		JSONObject lnObj = new JSONObject();
		lnObj.put(lnKey.date.name(), alarm_time_in_milliseconds);
		lnObj.put(lnKey.payload.name(), payload);
		lnObj.put(lnKey.userdata.name(), userdata);
		lnObj.put(lnKey.interval.name(), intervalType);
		lnObj.put(lnKey.id.name(), lnId);
		lnObj.put(utilKey.alarmId.name(), alarmId);
		
		// 해당 lnId 로 된 알람 취소
		try
		{
			// Removes the alarm and record of an earlier notification with the same lnId so only
			// one alarm per id stays registered; a missing id is expected for a first
			// registration.
			this.cancelNotification(lnId);
		}
		catch(NotExistLocalNotification e) {} // 이 경우 그냥 Exception 무시하고 진행

		// The record is committed before the alarm is set, so a failed commit returns false with
		// no alarm registered, and any earlier alarm for this id has already been cancelled.
		boolean success = store.putRecord(lnId, lnObj.toString());
		if (!success)
		{
			return false;
		}

		// 새로 입력
		// 알람 설정
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(activity, LocalNotificationReceiver.class);
		intent.putExtra(payloadKey.alertBody.name(), message);
		intent.putExtra(payloadKey.sound.name(), soundFileName);
		intent.putExtra(payloadKey.image.name(), imageName);
		intent.putExtra(userDataKey.userdata.name(), userdata.toString());
		intent.putExtra(utilKey.intervalType.name(), intervalType);
		intent.putExtra(utilKey.alarmId.name(), alarmId);
		intent.putExtra(lnKey.id.name(), lnId);
		
		PendingIntent sender = PendingIntent.getBroadcast(activity, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarm_time_in_milliseconds);
		am.set(AlarmManager.RTC, alarm_time_in_milliseconds, sender);

		return true;
	}

	/**
	 * cancel localnotification.
	 * 
	 * @param lnId : localnotification 등록시 입력한 lnId
	 * @return boolean
	 * @throws NotExistLocalNotification 
	 */
	public final boolean cancelNotification(String lnId) throws NotExistLocalNotification
	{
		// Throws NotExistLocalNotification when the id has no record, the record lacks alarmId, or
		// the record is not valid JSON.
		try
		{
			// 1. lnStore 에서 해당 lnId 의 데이터 찾기
			// 2. 찾았으면 (알람 취소, store 에서 삭제)
			// 3. 못찾으면 Exception

			String str = store.getRecord(lnId);
			if (str == null) {
				throw new NotExistLocalNotification("파라메터가 이상함.");
			}
			
			JSONObject lnRecord = new JSONObject(str);
			if (!lnRecord.has(utilKey.alarmId.name())) {
				throw new NotExistLocalNotification("파라메터가 이상함.");
			}
			int alarmId = lnRecord.getInt(utilKey.alarmId.name());
			
			// 알람 취소
			AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			
			// No extras are needed here: PendingIntent matching compares component, action, data
			// and categories but not extras, so this intent plus the stored alarmId as request
			// code finds the PendingIntent created when scheduling.
			Intent intent = new Intent(activity, LocalNotificationReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(activity, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.cancel(sender);
			sender.cancel();
			// The record is removed only after both the alarm and the PendingIntent are cancelled;
			// the commit result becomes the return value.
			return store.removeRecord(lnId);
		}
		catch (JSONException e)
		{
			throw new NotExistLocalNotification("파라메터가 이상함.");
		}
	}

	@Override
	public final boolean onApplicationCreate(final Application application)
	{
		// store 에서 모든 데이터를 가져와 알람을 다시 등록한다.
		try
		{
			JSONArray allNotifications = this.getAllNotifications();
			JSONObject notification = null;
			if (allNotifications.length() > 0)
			{
				for (int i = 0; i < allNotifications.length(); i++)
				{
					// Each record is rescheduled independently, so a record missing a field is
					// logged and skipped without stopping the others.
					try
					{
					// 1. object 뽑음
					notification = allNotifications.getJSONObject(i);
					// 2. interval : 반복 알람 조회
					int intervalType = notification.getInt(lnKey.interval.name());
					// 3. date : 현재 시간과 비교
					long alarmTime = notification.getLong(lnKey.date.name());
					JSONObject lnPayload = notification.getJSONObject(lnKey.payload.name());
					JSONObject lnUserData = notification.getJSONObject(lnKey.userdata.name());
					String lnId = notification.getString(lnKey.id.name());
					int alarmId = notification.getInt(utilKey.alarmId.name());
					// An alarm exactly at the current millisecond still counts as future and is
					// scheduled unchanged.
					if (System.currentTimeMillis() <= alarmTime)
					{
						scheduleAlarm(alarmTime, lnPayload, lnUserData, intervalType, lnId, alarmId, application);
						continue;
					}
					else
					{
						// 지난 시간에서 interval 만큼 더해가며 현재시간보다 큰 시간을 찾아 그 시간으로 알람을 다시 등록한다.
						Calendar calen = Calendar.getInstance();
						calen.setTimeInMillis(alarmTime);
						
						// Each case advances by one step until the time is strictly after now;
						// with interval 1, an alarm at 09:00 checked at 09:02:30 moves to 09:01,
						// 09:02, then 09:03. Calendar is lenient by default, so setting MINUTE to
						// 60 rolls into the next hour, and likewise for the other fields.
						switch (intervalType)
						{
							case 1 : 
								while(System.currentTimeMillis() >= calen.getTimeInMillis())
								{
									calen.set(Calendar.MINUTE, calen.get(Calendar.MINUTE)+1);
								}
								break;
							case 2:  
								while(System.currentTimeMillis() >= calen.getTimeInMillis())
								{
									// HOUR is the 12-hour field, but the lenient roll-over still
									// advances one hour per step, crossing AM/PM and days as
									// needed.
									calen.set(Calendar.HOUR, calen.get(Calendar.HOUR)+1);
								}
								break;
							case 3:
								while(System.currentTimeMillis() >= calen.getTimeInMillis())
								{
									calen.set(Calendar.DATE, calen.get(Calendar.DATE)+1);
								}
								break;
							case 4:
								while(System.currentTimeMillis() >= calen.getTimeInMillis())
								{
									// One week is applied as seven calendar days, so the local
									// time of day stays the same across daylight-saving changes.
									calen.set(Calendar.DATE, calen.get(Calendar.DATE)+7);
								}
								break;
							case 5: 
								while(System.currentTimeMillis() >= calen.getTimeInMillis())
								{
									calen.set(Calendar.MONTH, calen.get(Calendar.MONTH)+1);
								}
								break;
							case 6:
								while(System.currentTimeMillis() >= calen.getTimeInMillis())
								{
									calen.set(Calendar.YEAR, calen.get(Calendar.YEAR)+1);
								}
								break;	
							// Interval 100 steps ten seconds at a time, not listed with the other
							// interval types in addNotification's javadoc.
							case 100: // 10초 간격
								while(System.currentTimeMillis() >= calen.getTimeInMillis())
								{
									calen.set(Calendar.SECOND, calen.get(Calendar.SECOND)+10);
								}
								break;
							default:
								break;
						}
						// 새로 구해진 시간으로 등록. 반복이 없으면 지난 시간 그대로 등록한다.
						scheduleAlarm(calen.getTimeInMillis(), lnPayload, lnUserData, intervalType, lnId, alarmId, application);
					}
					}
					catch (JSONException e)
					{
						Log.e("alarm", "MLocal Notification - reschedule failed for record " + i, e);
					}
					
				}
			}
		}
		catch (JSONException e)
		{
		}

		return super.onApplicationCreate(application);
	}

	@Override
	public final boolean onLocalNotificationNotify(MXPBaseActivity activity, Intent intent)
	{
		Log.e("alarm", "MLocal Notification - onLocalNotificationNotify call");
		JSONObject json = new JSONObject();
		// Copies the extras into a JSON object for the page, skipping the bookkeeping keys added
		// by the launch intent, the alarm count and the scheduling fields.
		for(String key : intent.getExtras().keySet()) {
			if (key.equals("localNotificationId") 
					|| key.equals("isLocalNotification") 
					|| key.equals("isNewIntent")
					|| key.equals(Intent.EXTRA_ALARM_COUNT)
					|| key.equals("loadUrlTimeoutValue")
					|| key.equals(utilKey.alarmId.name())
					|| key.equals(utilKey.intervalType.name())
					) {
				continue;
			} else {
				try {
					// userdata travels as a JSON string in the extras, so it is parsed back into
					// an object; other extras are put as they are.
					if (key.equals("userdata"))
						json.put("userdata", new JSONObject((String)intent.getExtras().get(key)));
					else
						json.put(key, intent.getExtras().get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		String sJson = json.toString();
		MxpLogger.system("localNotificationCallBack(" + sJson + ")");
		// The page receives the event through Mxp.fireMessageEvent with the collected JSON as the
		// payload.
		activity.sendJavascript("Mxp.fireMessageEvent('localnotification', " + sJson + ", false);");

		return super.onLocalNotificationNotify(activity, intent);
	}

	@Override
	public final boolean onLocalNotificationReceive(Context context, Intent intent)
	{
		Log.e("alarm", "MLocal Notification - onLocalNotificationReceive call");
		String alertBody = intent.getStringExtra(payloadKey.alertBody.name());
		String soundFileName = intent.getStringExtra(payloadKey.sound.name());
		String imageName = intent.getStringExtra(payloadKey.image.name());
		// Reads userdata without using it; the launch intent still carries it because all extras
		// are copied below.
		intent.getStringExtra(userDataKey.userdata.name());
		
		Log.i("alarm", "alertBody = " + alertBody + "\nsound = " + soundFileName + "\nimage = " + imageName);
		
		NotificationManager mNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		String appLabel = this.context.getPackageManager().getApplicationLabel(this.context.getApplicationInfo()).toString();
		Notification.Builder notification = new Notification.Builder(this.context);
		
		int smallIconResId = getIconResId(imageName);
		Uri soundUri = getSoundUri(soundFileName);
		
		notification.setSmallIcon(smallIconResId);
		notification.setTicker(appLabel);
		notification.setWhen(System.currentTimeMillis());
		notification.setAutoCancel(true);

		AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

		// Silent mode sets neither sound nor vibration; vibrate mode uses only the default
		// vibration; normal mode uses the resolved sound URI.
		switch (am.getRingerMode())
		{
			case AudioManager.RINGER_MODE_SILENT:
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				notification.setDefaults(Notification.DEFAULT_VIBRATE);
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				notification.setSound(soundUri);
				break;
		}
		
		// The notification opens the app's launcher activity; if its class cannot be loaded,
		// Notification.class is used as the intent target.
		Intent mainIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getApplicationContext().getPackageName());
		
		Class<?> launchActivity = null;
		try {
			launchActivity = Class.forName(mainIntent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (launchActivity == null) 
			launchActivity = android.app.Notification.class;
		
		Intent launch = new Intent(this.context, launchActivity);
		// Copies the alarm extras so onLocalNotificationNotify can rebuild the payload from the
		// launch intent.
		launch.putExtras(intent.getExtras());
		
		launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launch.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		
		// With the fixed id 12345, each new notification replaces the previous one and the launch
		// PendingIntent is reused with updated extras; with time-based ids each gets its own
		// notification and PendingIntent.
		int szKey = 12345;
		if (useTimeBasedId) {
			szKey = (int)System.currentTimeMillis();
		}
		
		launch.putExtra("localNotificationId", szKey);
		launch.putExtra("isLocalNotification", true);
		
		PendingIntent screenIntent = PendingIntent.getActivity(this.context, szKey, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// 앱이 포그라운드이면 바로 실행하고, 아니면 알림을 표시한다.
		ActivityManager am1 = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am1.getRunningTasks(1);

		boolean foregound = false;
		// From Android 5 getRunningTasks lists only the app's own tasks, in front or not: ask
		// whether the process is in front as well.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(process);
		
		// The app counts as in front only when its process importance is foreground and the top
		// task's top and base activity share a class in this package.
		if(runningTaskInfo != null && !runningTaskInfo.isEmpty()
				&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        ActivityManager.RunningTaskInfo info = runningTaskInfo.get(0);
	        String packageName = info.topActivity.getPackageName();
	        foregound = info.topActivity.getClassName().equals(info.baseActivity.getClassName()) 
	        		&& (packageName.equals(this.context.getPackageName()));
	    }

	    // In front, the launch intent is sent directly and no notification is posted.
	    if(foregound) { // foreground
			try {
				screenIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		else { // background
			// From Android 8 the sound belongs to the channel: one channel per sound.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The channel id includes the sound URI, so notifications with different sounds
				// use different channels; a second call with the same id reuses the channel
				// already created.
				String channelId = "localnotification:" + soundUri;
				NotificationChannel channel = new NotificationChannel(channelId, appLabel, NotificationManager.IMPORTANCE_DEFAULT);
				channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
				mNotificationManager.createNotificationChannel(channel);
				notification.setChannelId(channelId);
			}
			notification.setContentTitle(appLabel).setContentText(alertBody).setContentIntent(screenIntent);
			// szKey is both the notification id and the content PendingIntent's request code.
			mNotificationManager.notify(szKey, notification.build());
		}
		return super.onLocalNotificationReceive(context, intent);
	}

	@Override
	public final void setContext(Context context)
	{
		// The store is fetched before the superclass stores the context, and getIconResId,
		// getSoundUri and onLocalNotificationReceive read that inherited context field.
		store = LocalNotificationStore.getInstance(context);
		super.setContext(context);
	}
}

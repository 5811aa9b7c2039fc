/*
 * Broadcast receiver fired by AlarmManager for a local notification. It reads the repeat type and
 * alarm id from the intent's extras. For a repeating type it reschedules the same intent at the
 * next occurrence under the same alarm id. For type 0 it deletes the stored record and drops the
 * id extra. In both cases the intent is then handed to the application's plugin handler.
 */
package com.solvador.command.localnotification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvador.MXPApplication;

import java.util.Calendar;

/**
 * This class listens for intents from the AlarmManager that a local
 * notification has been triggered.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	/**
	 * Fetched again from the receiving context on every broadcast.
	 */
	private LocalNotificationStore notificationStore;
	enum utilKey{intervalType, alarmId}

	/**
	 * Sets a local notification alarm.
	 */
	@SuppressLint("NewApi") 
	@SuppressWarnings("deprecation")
	private static void scheduleAlarm(Context context, Intent intent, int alarmId, long atTime) {
		// Using alarmId as the request code with FLAG_UPDATE_CURRENT yields the same PendingIntent
		// for the same id, so setting it again replaces the earlier alarm; recent Android versions
		// require the FLAG_IMMUTABLE mutability flag.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		intent.putExtras(intent.getExtras());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// RTC takes wall-clock milliseconds and does not wake a sleeping device; the alarm is
		// delivered when the device next wakes.
		alarmManager.set(AlarmManager.RTC, atTime, pendingIntent);
	}
	
	
	/**
	 * Send notification intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		notificationStore = LocalNotificationStore.getInstance(context);

		// A missing extra reads as 0, which is handled as a one-shot notification below.
		int intervalType = intent.getIntExtra(utilKey.intervalType.name(), 0);
			
		int alarmId = intent.getIntExtra(utilKey.alarmId.name(), 0);
		String notificationId = intent.getStringExtra("id");
		
		// Starts from the current time rather than the original trigger time, so any delivery
		// delay carries into the next occurrence.
		Calendar calculatedCal = Calendar.getInstance();
		
			
		// Calendar is lenient by default, so overflowing fields roll over: at 10:59 the minute
		// case sets minute 60, which becomes 11:00.
		switch (intervalType){
		case 1: // minute
			calculatedCal.set(Calendar.MINUTE, calculatedCal.get(Calendar.MINUTE) + 1);
			break;
		case 2: // hour
			calculatedCal.set(Calendar.HOUR, calculatedCal.get(Calendar.HOUR) + 1);
			break;
		case 3: // day
			calculatedCal.set(Calendar.DAY_OF_MONTH, calculatedCal.get(Calendar.DAY_OF_MONTH) + 1);
			break;
		case 4: // week
			calculatedCal.set(Calendar.DAY_OF_MONTH, calculatedCal.get(Calendar.DAY_OF_MONTH) + 7);
			break;
		case 5: // month
			calculatedCal.set(Calendar.MONTH, calculatedCal.get(Calendar.MONTH) + 1);
			break;
		case 6: // year
			calculatedCal.set(Calendar.YEAR, calculatedCal.get(Calendar.YEAR) + 1);
			break;
		case 100: // ten seconds
			calculatedCal.set(Calendar.SECOND, calculatedCal.get(Calendar.SECOND) + 10);
			break;			
		}
		
		if(intervalType != 0){ // re-save last notification
			long calculatedTimeMillis = calculatedCal.getTimeInMillis();			
					
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			intent.putExtras(intent.getExtras());
			// Same request code and flags as scheduleAlarm, so this repeat replaces the alarm that
			// just fired instead of adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	
			alarmManager.set(AlarmManager.RTC, calculatedTimeMillis, pendingIntent);				
		} else {
			// remove notification
			if (notificationId != null) {				
				// Deletes the stored record; the id extra is removed so that the handler below
				// receives the intent without it.
				notificationStore.removeRecord(notificationId);				
				intent.removeExtra("id");					
			}			
		}
		// Called for repeating and one-shot alarms alike, after any rescheduling or removal.
		MXPApplication.getPluginHandler(context).onLocalNotificationReceive(context, intent);
	}

}

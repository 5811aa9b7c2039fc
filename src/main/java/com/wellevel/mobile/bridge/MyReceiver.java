/*
 * Receives JPush broadcasts and turns each custom message or notification into a local system
 * notification. onReceive stores the context and chooses the notification id, then calls
 * processCustomMessage. That method reads the title, alert and the extra JSON ("push_gubun",
 * "key_url", "key_img"), picks a style, and fills instance fields with the launch intent, icon and
 * texts. A CreateNotification AsyncTask then reads those fields to build the notification and post
 * it, fetching any image off the main thread. When the notification is tapped, the app's launch
 * activity opens with "push_gubun" and "key_url" extras, which the bridge plugins read.
 */
package com.wellevel.mobile.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private final String TAG = "JPush";
	private Intent mainIntent;
	private int mIcon;
	private NotificationManager mNotificationManager;
	private Context con;
	private JSONObject extraJson;
	/**
	 * Notification id for custom messages, and also the request code of every PendingIntent built
	 * here.
	 */
	private final int DEFAULT_NOTI_ID = 0;
	/**
	 * Style codes 0, 1 and 2; they must match the case values in
	 * CreateNotification.doInBackground.
	 */
	private final int NORMAL = 0;
	private final int BIG_TEXT_STYLE = 1;
	private final int BIG_PICTURE_STYLE = 2;
	/**
	 * Id passed to NotificationManager.notify. A later notification with the same id replaces the
	 * one already shown.
	 */
	private int notiId;
	/**
	 * Filled by processCustomMessage and read later by the builder methods, so they must be set
	 * before a CreateNotification task runs.
	 */
	private String getTitle="",getMessage="",getExtra="",mImage="";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// Stored so that the builder methods, which run later on the AsyncTask thread, can reach a
		// Context.
		con = context;

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 수신 Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] ACTION_MESSAGE_RECEIVED : " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Custom messages bring no notification id, so each one uses 0 and replaces the
			// previous custom message notification.
			notiId = DEFAULT_NOTI_ID;
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// A notification reuses the id that JPush assigned to it.
			notiId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] ACTION_NOTIFICATION_RECEIVED ID: " + notiId);
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] ACTION_NOTIFICATION_OPENED");
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] ACTION_RICHPUSH_CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// print all the information contained in the Intent.
	private static String printBundle(Bundle bundle){
		// Dumps every extra for the log line. The notification id is stored as an int and so is
		// read with getInt; every other key is read with getString, which yields null for values
		// that are not strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Shows nothing when any of title, alert or extra is null, when the extra is blank, or when
	 * the extra JSON cannot be parsed or lacks "push_gubun", "key_url" or "key_img". In each of
	 * those cases it returns without a notification.
	 */
	private void processCustomMessage(Context context, Bundle bundle){

		getTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		getMessage = bundle.getString(JPushInterface.EXTRA_ALERT);
		getExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);

		if (getTitle != null && getMessage != null && getExtra != null) {
			if (!isEmpty(getExtra)) {
				String mCategory;
				String mGoUrl;
				try {
					extraJson = new JSONObject(getExtra);
					mCategory = extraJson.getString("push_gubun");
					mGoUrl = extraJson.getString("key_url");
					mImage = extraJson.getString("key_img");
				} catch (JSONException e) {
					// JSONObject.getString throws when a key is missing, so one absent key among
					// the three skips the whole notification.
					return;
				}

				// push_gubun is an integer string; any other value is an unknown category.
				int cat;
				try {
					cat = Integer.parseInt(mCategory);
				} catch (NumberFormatException e) {
					cat = NORMAL;
				}

				// Categories 1 to 4 and unknown values give a plain notification. Category 5 gives
				// the big-picture style only when "key_img" is non-empty. For example, " a.jpg|"
				// is trimmed and stripped of every "|" to give "a.jpg".
				if(cat==1 || cat==2|| cat==3 || cat==4){
					cat = NORMAL;

				}else if(cat==5){
					if (mImage == null || mImage.equals("")) {
						cat = NORMAL;
					} else {
						if (mImage.contains("|")) {
							mImage = mImage.trim().replace("|", "");
						}
						cat = BIG_PICTURE_STYLE;
					}
				}else {
					cat = NORMAL;
				}

				// The extras carry the raw "push_gubun" string, not the mapped style code,
				// together with "key_url".
				mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				mainIntent.putExtra("push_gubun", mCategory);
				mainIntent.putExtra("key_url", mGoUrl);

				// Looks up the drawable named "icon" in this package; getIdentifier returns 0 if
				// there is no such drawable.
				mIcon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());

				mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);

				// With SDK_INT > 11, meaning API 12 and later, the notification is built on a
				// background task. API 11 and below use the legacy Notification constructor.
				if (Build.VERSION.SDK_INT > 11) {
					switch (cat) {
						case NORMAL:
							new CreateNotification(NORMAL).execute();
							break;
						case BIG_TEXT_STYLE:
							new CreateNotification(BIG_TEXT_STYLE).execute();
							break;
						case BIG_PICTURE_STYLE:
							new CreateNotification(BIG_PICTURE_STYLE).execute();
							break;
						default:
							break;
					}
				} else {
					// api 11이하는 일반 노티피케이션으로 대체됨
					long when = System.currentTimeMillis();
					Notification notification = new Notification(mIcon, getTitle, when);
					// Uses request code 0 with FLAG_UPDATE_CURRENT, so a newer PendingIntent for
					// the same launch intent replaces the extras of the older one.
					PendingIntent intent = PendingIntent.getActivity(con, 0,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					// 알림메시지에 대한 환경설정
					notification.setLatestEventInfo(con, getTitle, getMessage,intent);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults = Notification.DEFAULT_VIBRATE;
					// 알림메시지 시작...
					mNotificationManager.notify(notiId, notification);
				}
			}
		}
	}
	
	/**
	 * Runs the building off the main thread, because the big-text and big-picture builders
	 * download mImage over the network. The task reads the outer fields when it runs, not when it
	 * is created.
	 */
	public class CreateNotification extends AsyncTask<Void, Void, Void>{
        int style = 0;
        public CreateNotification(int style){
            this.style = style;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            Notification noti = new Notification();
            // The cases 0, 1 and 2 match NORMAL, BIG_TEXT_STYLE and BIG_PICTURE_STYLE. Any other
            // style leaves the empty Notification created above.
            switch(style){
                case 0:
                    noti = setNormalNotification();
                    break;
                case 1:
                	noti = setBigTextStyleNotification();                 	
                    break;
                case 2:
                    noti = setBigPictureStyleNotification();
                    break;
                default:
                	break;
                   
            }
            
            noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            // From API 26 on a notification is shown only through a channel.
            if (Build.VERSION.SDK_INT >= 26) {
                // The channel's id and name are both "JPush". Creating a channel with an existing
                // id does not add a second one, so calling this for each notification is harmless.
                mNotificationManager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_HIGH));
                // NotificationCompat.Builder(con) sets no channel, so the notification is rebuilt
                // through recoverBuilder with the channel id attached.
                noti = Notification.Builder.recoverBuilder(con, noti).setChannelId(TAG).build();
            }
            
            mNotificationManager.notify(notiId, noti);
            return null;
        }
    }
    
    private Notification setNormalNotification(){
    	// Tapping the notification opens mainIntent and, because of setAutoCancel, dismisses the
    	// notification.
    	PendingIntent resultPendingIntent = PendingIntent.getActivity(con,DEFAULT_NOTI_ID,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	 
    	return new NotificationCompat.Builder(con)
		.setSmallIcon(mIcon)
		.setAutoCancel(true)
		.setContentIntent(resultPendingIntent)
		.setContentTitle(getTitle)
		.setContentText(getMessage).build();
    }
    
    /**
     * Downloads mImage for the large icon. A malformed URL throws MalformedURLException, a
     * subclass of IOException, so it lands in the same catch and leaves the icon null.
     */
    private Notification setBigTextStyleNotification(){ 
    	
    	NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.setBigContentTitle(getTitle);
        notiStyle.setSummaryText(getMessage);
        
        Bitmap remote_picture =null ;
        try
        {
            remote_picture = BitmapFactory.decodeStream((InputStream) new URL(mImage).getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }  
        
       // The expanded text is this fixed string, not the pushed message; the message appears only
       // as summary and content text.
       CharSequence bigText = "example of a large string";
        notiStyle.bigText(bigText);
    	
    	PendingIntent resultPendingIntent = PendingIntent.getActivity(con,DEFAULT_NOTI_ID,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	 
    	return new NotificationCompat.Builder(con)
		.setSmallIcon(mIcon)
		.setAutoCancel(true)
		.setLargeIcon(remote_picture)
		.setContentIntent(resultPendingIntent)
		.setContentTitle(getTitle)
		.setContentText(getMessage)
		.setStyle(notiStyle)
		.build();
    }
    
    /**
     * Downloads mImage as the expanded picture and shows the notification at maximum priority.
     */
    private Notification setBigPictureStyleNotification(){
    	NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(getTitle);
        notiStyle.setSummaryText(getMessage);
        
        Bitmap remote_picture =null ;
        try
        {
            remote_picture = BitmapFactory.decodeStream((InputStream) new URL(mImage).getContent());
        } catch (IOException e) {
            e.printStackTrace();
        } 
        // If the download failed, the picture is null and the notification still posts with its
        // title and text.
        notiStyle.bigPicture(remote_picture);
        
        PendingIntent resultPendingIntent = PendingIntent.getActivity(con,DEFAULT_NOTI_ID,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
   	 
        return new NotificationCompat.Builder(con)
    		.setSmallIcon(mIcon)
    		.setAutoCancel(true)
    		.setPriority(Notification.PRIORITY_MAX)
    		.setContentIntent(resultPendingIntent)
    		.setContentTitle(getTitle)
    		.setContentText(getMessage)
    		.setStyle(notiStyle)
    		.build();
    }

	/**
	 * Treats null, "" and whitespace-only text such as "  " as empty.
	 */
	private boolean isEmpty(String str)
	{
		if(str == null || str.length() == 0 || str.trim().length() == 0){
			return true;
		}
		return false;
	}

}

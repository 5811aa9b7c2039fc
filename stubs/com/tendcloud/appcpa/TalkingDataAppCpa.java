/*
 * Stand-in for the TalkingData Ad Tracking SDK (com.tendcloud.appcpa, on no registry), an ad
 * tracking service that can't be had: init, the one member CampaignPlugin calls, logs the app id
 * and channel it was given; nothing is sent anywhere.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {
	public static void init(Context context, String appId, String channelId) {
		Log.i("TalkingDataAppCpa", "init " + context.getPackageName() + " appId=" + appId + " channel=" + channelId);
	}
}

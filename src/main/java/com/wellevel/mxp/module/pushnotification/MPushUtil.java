package com.wellevel.mxp.module.pushnotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MPushUtil {
	
	/**
	 * Uses the device time zone. "HH" is the 24-hour field, so 13:05:09 formats as "13:05:09"
	 * and 01:05:09 as "01:05:09".
	 */
	public static String getCurTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		Date date = new Date();
		String curTime = dateFormat.format(date);
		return curTime;
	}
	
}

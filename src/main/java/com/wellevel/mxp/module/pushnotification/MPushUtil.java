package com.wellevel.mxp.module.pushnotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MPushUtil {
	
	/**
	 * Uses the device time zone. "hh" is the 12-hour field with no AM/PM marker, so 13:05:09 and
	 * 01:05:09 both format as "01:05:09".
	 */
	public static String getCurTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
		Date date = new Date();
		String curTime = dateFormat.format(date);
		return curTime;
	}
	
}

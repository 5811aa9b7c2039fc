package com.solvador.log;

import android.os.Environment;
import android.webkit.WebView;

import com.solvador.command.MxpBaseProperties;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * log관련된 util 기능을 제공하는 클래스
 * 
 */
public class LogUtil {

	/**
	 * 시간을 전달받아 Calendar 객체로 만들어서 리턴한다.
	 * @param dateStamp
	 * @return
	 */
	public static Calendar getCalendar(String dateStamp) {
		// getInstance keeps the current time of day. Only year, month and day are set, so
		// calendars made in sequence compare by date, then by creation time.
		Calendar cal = Calendar.getInstance();
		// Reads yyyy from 0-3, MM from 4-5 (minus 1, since Calendar months start at 0), and the
		// day from 6 to the end. Non-digits throw NumberFormatException, and fewer than 6
		// characters throw StringIndexOutOfBoundsException.
		cal.set(Integer.parseInt(dateStamp.substring(0, 4)), Integer.parseInt(dateStamp.substring(4, 6)) - 1, Integer
				.parseInt(dateStamp.substring(6)));
		return cal;
	}

	/**
	 * 일단위 날짜를 yyyyMMdd 형식으로 리턴한다.
	 * @return
	 */
	public static String getDateStamp() {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Uses the default
		// time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date());
	}

	/**
	 * 레벨에 따른 level number를 리턴하는 메소드
	 * @param level
	 * @return
	 */
	public static int getLogLevel(String level) {
		// Unknown or null levels count as DEBUG (1).
		int levelInt = MxpLogger.MXPDEBUG;
		if ("DEBUG".equals(level)) {
			levelInt = MxpLogger.MXPDEBUG;
		} else if ("INFO".equals(level)) {
			levelInt = MxpLogger.MXPINFO;
		} else if ("WARN".equals(level)) {
			levelInt = MxpLogger.MXPWARN;
		} else if ("ERROR".equals(level)) {
			levelInt = MxpLogger.MXPERROR;
		} else if ("FATAL".equals(level)) {
			levelInt = MxpLogger.MXPFATAL;
		} else if ("PROFILE".equals(level)) {
			levelInt = MxpLogger.MXPPROFILE;
		}

		return levelInt;
	}

	/**
	 * yyyyMMddHHmmss 형태의 시간을 구한다.
	 * @return
	 */
	public static String getTimeStamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(new Date());
	}

	/**
	 * SDcard mount여부를 알아보는 메소드
	 * 
	 * @return
	 */
	public static boolean isSDCardMoundted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * log를 찍는 메소드
	 * @param title
	 * @param e
	 */
	public static void log(String title, Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// The stack trace goes through system(), so it prints only when ConsoleLogLevel is 0.
		LogUtil.log(title, sw.toString());
	}

	/**
	 * log를 찍는 메소드 system타입 로그
	 * @param title
	 * @param msg
	 */
	public static void log(String title, String msg) {
		MxpLogger.system("[SYSTEM] " + title + " : " + msg);
	}


	public static void log(String title, JSONArray msg) {
		LogUtil.log(title, msg.toString());
	}

	public static void log(String title, JSONObject msg) {
		LogUtil.log(title, msg.toString());
	}

	/**
	 * 인자값으로 받은 디렉토리가 있으면 넘어가지만, 존재 하지않는 디렉토리이면
	 * mkdir로 새로 설정해준다. ex) path1 = "mxp/framework/samplers"; path2 =
	 * "datalayer/script/log" --> nextDir = "mxp/framework/samplers/datalayer"
	 * --> nextDir = "mxp/framework/samplers/datalayer/script" --> nextDir =
	 * "mxp/framework/samplers/datalayer/script/log"
	 * 
	 * @param path1
	 * @param path2
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String makeDir(String path1, String path2) throws Exception {
		String tempPath = path1;
		// Segments are created one level at a time with mkdir. For root and "a/b", root/a is made,
		// then root/a/b, and that last path is returned. A failed mkdir throws with the absolute
		// path.
		String[] arPath = path2.split("/");
		String nextDir = "";

		for (int i = 0; i < arPath.length; i++) {
			nextDir = tempPath + "/" + arPath[i];
			tempPath = nextDir;
			File fp = new File(nextDir);
			if (fp.exists() == false) {
				boolean isMkdir = fp.mkdir();
				if (isMkdir == false) {
					throw new Exception("Fail to make dir[" + fp.getAbsolutePath() + "]");
				}
			}
		}

		return tempPath;
	}

	/**
	 * 엔진에 로깅 설정값을 전달한다.
	 */
	public static void setLogProperties(WebView webView) {
		// True when any of the three outputs is enabled.
		boolean useConsoleLog = (MxpBaseProperties.ConsoleLogUse | MxpBaseProperties.FileLogUse)
		| MxpBaseProperties.TransactionLogUse;

		int level = 0;

		if (MxpBaseProperties.ConsoleLogUse) {
			level = MxpBaseProperties.ConsoleLogLevel;
		}

		// Lowers level to the smallest enabled setting. Console 3, file 2, transaction 4 gives 2.
		if (MxpBaseProperties.FileLogUse && (!MxpBaseProperties.ConsoleLogUse || level >= MxpBaseProperties.FileLogLevel)) {
			level = MxpBaseProperties.FileLogLevel;
		}

		if (MxpBaseProperties.TransactionLogUse && (!(MxpBaseProperties.ConsoleLogUse || MxpBaseProperties.FileLogUse)
				|| level >= MxpBaseProperties.TransactionLogLevel)) {
			level = MxpBaseProperties.TransactionLogLevel;
		}

		// The script's own try/catch keeps a page without console.setUse or setLevel from
		// throwing.
		webView.loadUrl("javascript:try{console.setUse(" + useConsoleLog + ");" + "console.setLevel(" + level + ");}catch(e){}");
	}
}

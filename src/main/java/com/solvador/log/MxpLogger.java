package com.solvador.log;

import android.content.Context;
import android.util.Log;

import com.solvador.MXPApplication;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.file.FileUtils;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 콘솔, 콘솔도우즈,엔진,단말기 sdcard에 로그를 쌓아준다. 로컬에서만 사용되는 Logger.
 * 실제 어떤 타입으로 로깅을 할지는 MxpBaseProperties 설정값에 따라 변화된다.
 */
public class MxpLogger {

	/**
	 * logtype 
	 * MXPDEBUG : 디버그용로그 타입, level 1(option) 
	 * MXPINFO : 일반적인 정보성로그 타입, level 2(option)
	 * MXPWARN : 경고표시용로그 타입, level 3(option)
	 * MXPERROR : 에러표시용로그타입, level4(option)
	 * MXPFATAL :  치명적인 에러표시용로그타입, level5(option)
	 * MXPPROFILE : 프로파일 로그 타입, level6(option)
	 * MXPSYSTEM : 시스템 로그 타입, level0 (not option)
	 */
	public static final int MXPDEBUG = 1;
	/**
	 * Handlers print a message when their configured level is at or below its value. All three
	 * handlers skip PROFILE (6). SYSTEM (0) is no message level; system() prints only when
	 * ConsoleLogLevel is 0.
	 */
	public static final int MXPINFO = 2;
	public static final int MXPWARN = 3;
	public static final int MXPERROR = 4;	
	public static final int MXPFATAL = 5;
	public static final int MXPPROFILE = 6;
	public static final int MXPSYSTEM = 0;	

	public static final String TAG = "MXP";

	//로깅 타입의 요소
	static class MessageVo {
		//로그메시지
		public String message;
		//로그 level
		public String level;

		public MessageVo(String message, String level) {
			this.message = message;
			this.level = level;
		}
	}

	/**
	 * 로거의 싱글톤 객체
	 */
	private static MxpLogger instance = new MxpLogger();

	/**
	 * 로깅플러그인을 호출하기 위한 context
	 */
	private Context ctx = null;

	/**
	 * 초기화 유무
	 */
	private boolean isInit = false;

	/**
	 * Logging Thread
	 */
	private LogConsumerThread  logConsumerThread = null;

	/**
	 * Logging queue
	 */
	private BlockingQueue queue; 

	/**
	 * 싱글톤으로 사용
	 */
	private MxpLogger() {
	}

	/**
	 * logger 객체 를 리턴하는 메소드
	 * @return
	 */
	public synchronized static MxpLogger getInstance() {
		return instance;
	}

	/**
	 *  로거를 가져와서 로그 메세지 작성
	 * @param message
	 * @param level
	 */
	private void log(String message, String level) {
		// Runs on the consumer thread. The plugin handler is looked up for every message.
		MXPApplication.getPluginHandler(ctx).onLogMessageWrite(message, level);
	}

	/**
	 * profile 로그메세지를 만들어서 로그 큐에 담는 메소드
	 * @param custid
	 * @param appid
	 * @param currentUrl
	 * @param service
	 * @param userid
	 * @param devicetype
	 * @param devicekey
	 * @param contentid
	 */
	private void putProfileMessage(String custid, String appid, String currentUrl, String service,
			String userid, String devicetype, String devicekey, String contentid) {
		// A profile entry is dropped when userId is null or the logger is not initialised.
		if (userid != null) {
			if (isInit == true) {
				// The field order differs from the parameters: userid, custid, service, appid,
				// currentUrl, devicetype, devicekey, contentid.
				String message = String.format("'%s','%s','%s','%s','%s','%s','%s','%s'", userid, custid, service, appid,
						currentUrl, devicetype, devicekey, contentid);
				put(message, "PROFILE");
			}
		}
	}

	/**
	 * 프로파일 로그를 작성하는 메소드 userId 가 null이 아닐때만 로그가 작성된다.
	 * @param custId
	 * @param appId
	 * @param currentUrl
	 * @param service
	 * @param userId
	 * @param deviceType
	 * @param deviceKey
	 * @param contentId
	 */
	public static void profile(String custId, String appId, String currentUrl, String service, String userId,
			String deviceType, String deviceKey, String contentId) {
		MxpLogger.getInstance().putProfileMessage(custId, appId, currentUrl, service, userId, deviceType, deviceKey,
				contentId);
	}

	/**
	 * 로그큐에 로그메세지를 담는 메소드
	 * @param message
	 * @param level
	 */
	private void put(String message, String level) {
		// offer never blocks. Once 100 messages are queued, new ones are dropped and the false
		// result is ignored.
		queue.offer(new MessageVo(message, level));
	}

	/**
	 * 시스템로깅을 작성하는 메소드 level이 0 일때만 처리는 가능하다. 로거의 타이밍에 상관없이 타이틀을 붙여서 콘솔출력한다.
	 * @param msg
	 */
	public static void system(String msg) {
		// Bypasses the queue and init, printing synchronously.
		if (MxpBaseProperties.ConsoleLogLevel == 0) {
			Log.println(android.util.Log.VERBOSE, MxpLogger.TAG, "[SYSTEM] Engine : " + msg);
		}
	}

	/**
	 * 로거를 닫는다.
	 */
	public void close() {
		if (isInit == true) {
			MXPApplication.getPluginHandler(ctx).onLogClose();
		}
	}

	/**
	 * debug 로그타입으로 로깅한다.
	 * @param msg
	 */
	public void debug(String msg) {
        if(isInit == true) {
        	put(msg, "DEBUG");
        }
	}

	/**
	 * 트렌젝션 로거를 끝낸다.
	 */
	public synchronized String endTransactionLog() {
		// Returns the buffered log text only if a transaction was active, otherwise "".
		return MXPApplication.getPluginHandler(ctx).endTransactionLog() ? 
				MXPApplication.getPluginHandler(ctx).getTrasactionLog() : "";
	}

	/**
	 * error 로그타입으로 로깅한다.
	 * @param msg
	 */
	public void error(String msg) {
        if(isInit == true) {
        	put(msg, "ERROR");
        }
	}

	/**
	 * fatal 로그 타입으로 로깅한다.
	 * @param msg
	 */
	public void fatal(String msg) {
        if(isInit == true) {
        	put(msg, "FATAL");
        }
	}
	
	/**
	 * 저장되어있는 로그파일 리스트를 가져온다.
	 * @param path
	 * @return
	 */
	public JSONArray getLogFileList(String path) {
		JSONArray logFileList = null;
		
		// Returns bare file names, not paths. Null when storage is unmounted or listing fails; an
		// entry with bad JSON is skipped.
		if (!LogUtil.isSDCardMoundted()) {
			Log.w(TAG, "SDCard is not mounted. Failt to getLogFileList");
			return null;
		} else {
			JSONArray logFiles = new JSONArray();
			
			try {
				FileUtils fileUtils = new FileUtils();
				JSONArray fileList = fileUtils.listFiles(path);
				for(int i=0; i < fileList.length(); i++) {
					try{
						String fileName = fileList.getJSONObject(i).getString("name");
						if(fileName.endsWith(".log"))
							logFiles.put(fileName);
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				logFileList = logFiles;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		return logFileList;
	}

	/**
	 * info type 로그로 로깅한다.
	 * @param msg
	 */
	public void info(String msg) {
        if(isInit == true) {
        	put(msg, "INFO");
        }
	}

	/**
	 * logger 를 초기화한다.
	 * @param context
	 */
	public void init(Context context) {
		// Repeat calls are ignored until onDestroy resets isInit. Each real init builds a new
		// queue and thread.
		if (isInit == false) {
			this.ctx = context;
			this.queue =new ArrayBlockingQueue<MessageVo>(100);
			this.logConsumerThread = new LogConsumerThread("MXPLogConsumerThread");
			// Daemon, so the consumer does not keep the process alive.
			this.logConsumerThread.setDaemon(true);
			this.logConsumerThread.start();
			// The handler is initialised before isInit turns true, so level methods drop messages
			// until init returns.
			initLogHandler();
			this.isInit = true;
		}
	}

	/**
	 * 로거플러그인을 초기화 시킨다.
	 */
	public void initLogHandler() {
		MXPApplication.getPluginHandler(ctx).onLogInit();
	}

	/**
	 * 종료시에 호출하는 메소드
	 */
    public void onDestroy(){
		// Must follow init, as logConsumerThread is null before it. Messages still queued are not
		// written once the consumer stops.
		this.logConsumerThread.setStop();
		close();
		this.isInit = false;
    }

	/**
	 * 로그파일에 로그를 읽는다.
	 * @param path
	 * @return
	 */
	public String readLogFile(String path) {
		String logFileContents = null;

		if (!LogUtil.isSDCardMoundted()) {
			Log.w(TAG, "SDCard is not mounted. Failt to readLogFile");
			return null;
		} else {
			try {
				FileUtils fileUtils = new FileUtils();	
				logFileContents = fileUtils.readFile(path, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}  
		} 
		
		return logFileContents;
	}

	/**
	 * log 파일 제거하는 메소드
	 * @param fullPath
	 * @return
	 */
	public boolean removeLogFile(String fullPath) {

		boolean result = false;

		if (!LogUtil.isSDCardMoundted()) {
			Log.w(TAG, "SDCard is not mounted. Failt to removeLogFile");
			return false;
		} else {
			try {
				File file = new File(fullPath);
				// File.delete returns false for a missing file or a non-empty directory.
				result = file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Transaction 로거를 시작하는 메소드
	 */
	public synchronized boolean startTransactionLog() {
		return MXPApplication.getPluginHandler(ctx).startTransactionLog();
	}
	
	/**
	 * warn 타입 로그로 로깅하는 메소드
	 * @param msg
	 */
	public void warn(String msg) {
        if(isInit == true) {
        	put(msg, "WARN");
        }
	}
	
	/**
	 * 실제 로깅을 담당하는 로그 소비자 쓰레드
	 */
	class LogConsumerThread extends Thread {
	
		private boolean running = true;
		
		public LogConsumerThread(String str) {
			super(str);
		}

		@Override
		public void run() {
			// setStop interrupts a blocked take, so the loop wakes and re-checks running. The
			// interrupt itself is swallowed.
			while (running) {
				try{
					MessageVo msgObj = (MessageVo) queue.take();
					log(msgObj.message, msgObj.level);
				}
				catch(InterruptedException ite){
				}
			 }
		}
		
		/**
		 * 로그 쓰레드를 종료한다.
		 */
	    public synchronized void setStop(){
	    	running = false;
	    	this.interrupt();
	    }
	}
}

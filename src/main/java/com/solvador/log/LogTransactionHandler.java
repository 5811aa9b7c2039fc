/*
 * Log plugin that collects filtered log lines per transaction and writes them to a transaction log
 * file on external storage. startTransactionLog resets the in-memory buffer, stamps the start time
 * and opens a fresh file writer. onLogMessageWrite appends lines only while a transaction is
 * running and spills the buffer to the file once it passes 1024 characters. endTransactionLog
 * stamps the end time, writes what remains and closes the writer. The constructor prunes files
 * older than the configured keep period, and onLogInit and onLogClose do nothing.
 */
package com.solvador.log;

import android.os.Environment;
import android.util.Log;

import com.solvador.command.MxpBaseProperties;
import com.solvador.command.file.FileUtils;
import com.solvador.exception.AdaptationAllowedException;
import com.solvador.exception.InvalidModificationException;
import com.solvador.nativeapi.log.MXPLogPlugin;
import com.solvador.nativeapi.log.MXPLogTransactionIF;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class LogTransactionHandler extends MXPLogPlugin implements MXPLogTransactionIF{

	private FileUtils fileUtils = new FileUtils();
	/**
	 * True between a successful startTransactionLog and the next endTransactionLog; messages are
	 * only collected while it is set.
	 */
	private boolean started = false;
	private BufferedWriter outputStream;

	/**
	 * Holds the current transaction's lines not yet written; it is cleared on each spill, so it
	 * may hold only the tail of the transaction.
	 */
	private StringBuffer transactionLog = new StringBuffer();

	public LogTransactionHandler() {
		deletePreviousLogFile(LogUtil.getDateStamp());
	}

	/**
	 * 로그파일명 생성
	 * @return
	 */
	private String getFileName() {
		String fileName = "";
		if (MxpBaseProperties.LogTransactionAppend) {
			// Appending mode shares one yyyyMMdd_Transaction.log per day across transactions;
			// otherwise each transaction start opens a new file named to the second.
			fileName = LogUtil.getDateStamp() + "_Transaction.log";
		} else {
			fileName = LogUtil.getTimeStamp() + "_Transaction.log";
		}

		return fileName;
	}

	/**
	 * 로그 리스트 생성
	 * @param path
	 * @return
	 */
	private JSONArray getLogFileList(String path) {

		JSONArray logFiles = null;

		try {
			logFiles = fileUtils.listFiles(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return logFiles;
	}

	/**
	 * 로그파일 생성
	 */
	private void writeLogFileToSdcard() {
		try {
			if (LogUtil.isSDCardMoundted()) {
				//로그 저장 디렉터리 생성
				String path = Environment.getExternalStorageDirectory().toString();
				String filePath = LogUtil.makeDir(path, MxpBaseProperties.LogTransactionSavePath);

				//File 생성
				String fileName = getFileName();
				File file = new File(filePath + File.separator + fileName);
				MxpLogger.system("Transaction log file path = " + file.getAbsolutePath());
				outputStream = new BufferedWriter(new FileWriter(file, MxpBaseProperties.LogTransactionAppend));

			} else {
				Log.w(MxpLogger.TAG, "SDCard is unmounted. Fail to make transaction log file");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 기간이 지난 로그파일 삭제
	 * @param dateStamp
	 * @return
	 */
	public boolean deletePreviousLogFile(String dateStamp) {
		boolean isDeleteFinish = false;

		if (!LogUtil.isSDCardMoundted()) {
			Log.w(MxpLogger.TAG, "SDCard is unmounted. Fail to delete previous log file.");
			return false;
		} else {
			String path = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogTransactionSavePath;
			JSONArray logFileList = getLogFileList(path);

			try {
				Calendar cal = LogUtil.getCalendar(dateStamp);

				// With a period of 7 the cutoff is seven days before dateStamp; with -1 nothing is
				// deleted by age, though names shorter than eight characters before the first dot
				// are still removed.
				if(MxpBaseProperties.LogTransactionSavePeriod != -1) {
					cal.add(Calendar.DATE, -(MxpBaseProperties.LogTransactionSavePeriod));
				}

				for(int i =0 ; i < logFileList.length(); i++) {
					String readFileName = logFileList.getJSONObject(i).getString("name");
					if(!readFileName.endsWith(".log"))
						continue;

					String readFile = readFileName.substring(0, readFileName.indexOf("."));
					String fullPath = logFileList.getJSONObject(i).getString("fullPath");

					// dateStamp 형태가 아닌 파일은 삭제하고 다음 파일로 넘어간다.
					if(readFile.length() < 8) {
						isDeleteFinish = remove(fullPath);
						continue;
					}

					MxpLogger.system("readFileName = " + readFile);
					String extractedFileName = readFile.substring(0,8); // timeStamp가 아닌 dateStamp만 추출

					try{
						Calendar fileCal = LogUtil.getCalendar(extractedFileName);

						if(MxpBaseProperties.LogTransactionSavePeriod != -1) {
							// fileCal is built after cal, so a file from the cutoff day itself is
							// not before it and is kept.
							if(fileCal.before(cal)) {
								isDeleteFinish = remove(fullPath);
							}
						}

						MxpLogger.system("isDeleteFinish = " + isDeleteFinish);
					} catch (Exception e) {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isDeleteFinish;
	}

	@Override
	public boolean endTransactionLog() {
		// Returns whether a transaction was running; MxpLogger uses this to decide whether to hand
		// back the buffer text.
		boolean isStarted = this.started;

		if(isStarted) {
			String date = LogUtil.getTimeStamp();
			String message = "\n Transaction log end time : " + date;

			transactionLog.append(message);
			String trDetailLog = transactionLog.toString();

			if(MxpBaseProperties.TransactionLogUse){
				try {
					// The remaining buffer, including the end line, is written and the writer
					// closed; the buffer is kept, so getTrasactionLog still returns it afterwards.
					lwrite(trDetailLog);
				} catch (IOException e) {
				}

				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
				}
			}

			this.started = false;
		}
		else {
			isStarted = false;
		}

		return isStarted;
	}

	@Override
	public String getTrasactionLog() {
		return transactionLog.toString();
	}

	/**
	 * 로그작성
	 * @param message
	 * @throws IOException
	 */
	public void lwrite(String message) throws IOException{
		if(outputStream != null) {
			// Each write is flushed at once, so transaction data reaches the file even if the
			// transaction is never ended.
			outputStream.write(message);
			outputStream.flush();
		}
	}

	@Override
	public boolean onLogClose() {
		// Does nothing. This handler's stream is closed in endTransactionLog and before startTransactionLog opens a new one.
		return true;
	}

	@Override
	public boolean onLogInit() {
		return true;
	}

	@Override
	public boolean onLogMessageWrite(String content, String level) {
		boolean result = true;

		// Same level filter as the other handlers, plus the running flag; outside a transaction
		// every message is dropped.
		if (LogUtil.getLogLevel(level) != MxpLogger.MXPPROFILE && 
				MxpBaseProperties.TransactionLogLevel <= LogUtil.getLogLevel(level) && this.started) {
			String message = "<" + level + "> " + content;
			transactionLog.append(message).append("\n");		// transaction 별로 로그를 모은다.

			// 로그 문자열 길이가 너무 길 경우 파일에 쓰기 위해 길이를 체크한다.(단위 : 문자)
			if (transactionLog.length() > 1024) {
				// Once appended lines push the buffer past 1024 characters, the whole buffer is
				// written and then cleared, which keeps memory bounded during long transactions.
				try {
					lwrite(transactionLog.toString());
				} catch (IOException e) {
				}
				transactionLog.setLength(0);
			}
		}
		return result;
	}

	/**
	 * 로그 파일 삭제
	 * @param fullPath
	 * @return
	 * @throws AdaptationAllowedException
	 * @throws InvalidModificationException
	 */
	public boolean remove(String fullPath) throws AdaptationAllowedException, InvalidModificationException {
		MxpLogger.system("remove filePath = " + fullPath);
		File fp = new File(fullPath);	// 지울 파일

		// 디렉토리가 비어있지 않으면 삭제하지 않는다.
		if (fp.isDirectory() && fp.list().length > 0) {
			throw new InvalidModificationException("You can't delete a directory that is not empty.");
		}

		return fp.delete();
	}

	@Override
	public boolean startTransactionLog() {
		boolean isSuccess = false;

		if(MxpBaseProperties.TransactionLogUse){
			// When transaction logging is off, nothing changes and false is returned, leaving any
			// running transaction as it is.
			this.started = true;
			transactionLog.setLength(0);
			String date = LogUtil.getTimeStamp();
			String message = "Transaction log start time : " + date;
			transactionLog.append(message).append("\n");

			onLogClose();
			// Closing and nulling the previous writer first means each transaction writes through
			// its own freshly opened writer, even if the previous one was never ended.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
			outputStream = null;
			writeLogFileToSdcard();
			// isSuccess is true even if storage is unmounted; then lines are gathered in the
			// buffer but lwrite writes nothing.
			isSuccess = true;
		}
		return isSuccess;
	}
}

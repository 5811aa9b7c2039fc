/*
 * Log plugin that writes filtered log lines to a file under the configured folder on external
 * storage and prunes older log files there. The constructor first deletes files older than the
 * keep period, onLogInit then opens the writer, onLogMessageWrite appends lines through lwrite,
 * and onLogClose flushes and closes it. Lines only reach disk when the writer's buffer fills or on
 * close, since lwrite never flushes. If storage is not mounted the writer stays null and messages
 * are dropped without error.
 */
package com.solvador.log;

import android.os.Environment;
import android.util.Log;

import com.solvador.command.MxpBaseProperties;
import com.solvador.command.file.FileUtils;
import com.solvador.exception.AdaptationAllowedException;
import com.solvador.exception.InvalidModificationException;
import com.solvador.nativeapi.log.MXPLogPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class LogFileHandler extends MXPLogPlugin{

	private FileUtils fileUtils = new FileUtils();
	/**
	 * Null until onLogInit opens it, and stays null when storage is unmounted or opening fails.
	 */
	private BufferedWriter outputStream;
	boolean isReadyToWriteFile = true;
	private StringBuffer builder = new StringBuffer();

	public LogFileHandler() {
		deletePreviousLogFile(LogUtil.getDateStamp());
	}

	/**
	 * 로그 파일명 생성
	 * @return
	 */
	private String getFileName() {
		String fileName = "";
		//appent 설정값 false일 경우 시간별로 저장, true일 경우 일별로 저장
		if (MxpBaseProperties.LogFileAppend) {
			// Appending mode reuses one yyyyMMdd-named file per day; otherwise each init makes a
			// new file named to the second (yyyyMMddHHmmss).
			fileName = LogUtil.getDateStamp() + ".log";
		} else {
			fileName = LogUtil.getTimeStamp() + ".log";
		}

		return fileName;
	}

	/**
	 * 로그파일 리스트 생성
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
	 * Sdcard에 로그 파일 생성
	 */
	private void writeLogFileToSdcard() {
		try {
			if(LogUtil.isSDCardMoundted()) {
				//로그 저장 디렉터리 생성
				String path = Environment.getExternalStorageDirectory().toString();
				// makeDir creates each missing segment of the configured relative path below the
				// storage root and returns the full directory path.
				String filePath = LogUtil.makeDir(path, MxpBaseProperties.LogFileSavePath);

				//File 생성
				String fileName = getFileName();
				MxpLogger.system("log file path = " + filePath + File.separator + fileName );

				File file = new File(filePath + File.separator + fileName);
				// 이어 쓰기가 true일때 기존 파일의 내용에 이어서 쓰게 한다.
				outputStream = new BufferedWriter(new FileWriter(file, MxpBaseProperties.LogFileAppend));

			}
			else {
				Log.w(MxpLogger.TAG, "SDCard is unmounted. Fail to make log file");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 설정값의 기간이 지난 로그파일 삭제.
	 * @param dateStamp
	 * @return
	 */
	public boolean deletePreviousLogFile(String dateStamp) {
		boolean isDeleteFinish = false;

		if (!LogUtil.isSDCardMoundted()) {
			Log.w(MxpLogger.TAG, "SDCard is unmounted. Fail to delete previous log file.");
			return false;
		} else {

			String path = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogFileSavePath;
			JSONArray logFileList = getLogFileList(path);

			try {
				Calendar cal = LogUtil.getCalendar(dateStamp);

				if(MxpBaseProperties.LogFileSavePeriod != -1) {
					// Example: with a period of 7 the cutoff is the given day minus seven days;
					// with -1 there is no cutoff and only names too short to hold a date are
					// removed.
					cal.add(Calendar.DATE, -(MxpBaseProperties.LogFileSavePeriod));
				}

				for(int i =0 ; i < logFileList.length(); i++) {
					String readFileName = logFileList.getJSONObject(i).getString("name");

					if(!readFileName.endsWith(".log"))
						continue;

					// Keeps the part before the first dot, so a yyyyMMddHHmmss name still begins
					// with its eight-digit day.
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

						if(MxpBaseProperties.LogFileSavePeriod != -1) {
							// A file from exactly the cutoff day survives, because its Calendar is
							// made after cal with the same day and so is not before it; only
							// earlier days are deleted.
							if(fileCal.before(cal)) {
								isDeleteFinish = remove(fullPath);
							}
						}

						MxpLogger.system("isDeleteFinish = " + isDeleteFinish);
					} catch (Exception e) {
						//파싱 에러발생시 해당 파일은 건너뛰고 다음 파일로 넘어간다.
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reflects only the last removal attempted, not whether every old file was removed.
		return isDeleteFinish;
	}

	/**
	 * 로그 작성
	 * @param message
	 * @throws IOException
	 */
	public void lwrite(String message) throws IOException {
		// No flush here, so written lines wait in the buffer until it fills or onLogClose runs.
		if(outputStream != null)
			outputStream.write(message);
	}

	@Override
	public boolean onLogClose() {
		try {
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onLogInit() {
		writeLogFileToSdcard();
		return true;
	}

	@Override
	public boolean onLogMessageWrite(String content, String level) {
		boolean result = true;

		// Example: with FileLogLevel 3, WARN (3) and ERROR (4) are written and INFO (2) is
		// skipped; PROFILE is never written, and unknown levels count as DEBUG.
		if (LogUtil.getLogLevel(level) != MxpLogger.MXPPROFILE && 
				MxpBaseProperties.FileLogLevel <= LogUtil.getLogLevel(level)) {
			String message = builder.append("<").append(level).append("> ").append(content).append("\n").toString();
			// Reset so the shared builder starts empty for the next message.
			builder.setLength(0);
			try {
				lwrite(message);
			} catch (IOException e) {
				e.printStackTrace();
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
}

/*
 * Holds process-wide static flags and references that the engine classes read and write, and
 * manages a timestamp file, updatetime.dat, in the app's internal files directory. setUpdateTime
 * overwrites that file with the current time as 14 digits in yyyyMMddHHmmss order, getUpdateTime
 * reads it back, and removeUpdateTimeFile deletes it. getAppBuildTime formats a time of the same
 * shape from the modification time of the classes.dex entry inside the installed APK.
 */
package com.solvador.r2client.engine;

import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import com.solvador.command.MXPBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class R2DeviceEngineStatus
{
  public static MXPBaseActivity mxp;
  public static WebView targetView;
  public static R2DeviceEngine r2ClientManager;
  public static boolean serverRunFlag = false;
  public static String R2UpdateTime = null;
  public static boolean isDebuggable = false;
  public static boolean isExecutingUpdateResource = false;

  public static boolean isHybridlayoutSplitExist = false;
  public static boolean isHybridlayoutSplitShowing = true;
  
  public static boolean isApplicationForeground = false;
  public static boolean isBusy = false;
  
  public static boolean dimmingOn = false;

  public static final byte READY = 0;
  public static final byte BUSY = 16;
  public static final String UPDATE_TIME_TYPE = "yyyyMMddHHmmss";
  public static final String UPDATE_TIME_FILE_NAME = "updatetime.dat";

  public static String getAppBuildTime(MXPBaseActivity activity)
  {
	String time = null;
	
    try {
      // flags 0 asks for no extra metadata; sourceDir is the path of the installed APK file.
      ApplicationInfo localApplicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
      ZipFile localZipFile = new ZipFile(localApplicationInfo.sourceDir);

      // getEntry returns null when there is no classes.dex entry. The NullPointerException that
      // follows is caught below and turns the result into null.
      ZipEntry localZipEntry = localZipFile.getEntry("classes.dex");
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
      // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds. It formats
      // in the device's default time zone.
      time = localSimpleDateFormat.format(Long.valueOf(localZipEntry.getTime()));

      localZipFile.close();
    } catch (Exception localException) {
      time = null;
    }

    return time;
  }

  /**
   * Returns the file's contents with line breaks removed, an empty string for an empty file, and
   * null when the file is absent or cannot be read.
   */
  public static String getUpdateTime(MXPBaseActivity activity) {
    FileInputStream localFileInputStream = null;
    String str1 = "";

    File localFile = new File(activity.getFilesDir() + "/" + UPDATE_TIME_FILE_NAME);
    if (localFile.exists()) {
      try {
        localFileInputStream = new FileInputStream(localFile);
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localFileInputStream));
        String str2;
        // readLine strips line terminators, so content spread over several lines is joined into
        // one string.
        while ((str2 = localBufferedReader.readLine()) != null) {
          str1 = str1 + str2;
        }

        localFileInputStream.close();
        return str1;
      } catch (FileNotFoundException localFileNotFoundException) {
        return null;
      } catch (IOException localIOException2) {
        localIOException2.printStackTrace();
      }

    }

    return null;
  }

  public static void removeUpdateTimeFile(MXPBaseActivity activity) {
    // This literal is the same name as UPDATE_TIME_FILE_NAME, so the same file that setUpdateTime
    // writes is deleted.
    File localFile = new File(activity.getFilesDir() + "/" + "updatetime.dat");
    if ((localFile.exists()) && (localFile.isFile()))
      localFile.delete();
  }

  public static void setUpdateTime(MXPBaseActivity activity) {
    FileOutputStream localFileOutputStream = null;
    File localFile = new File(activity.getFilesDir() + "/" + UPDATE_TIME_FILE_NAME);
    // A failure here is only logged; FileOutputStream below still creates the file when it can.
    if (!localFile.exists()) {
      try {
        localFile.createNewFile();
      } catch (IOException localIOException2) {
        localIOException2.printStackTrace();
      }

    }

    try
    {
      // Opening without append truncates the file, so it holds only the latest timestamp. The
      // digits are written in the platform default charset.
      localFileOutputStream = new FileOutputStream(localFile);
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(UPDATE_TIME_TYPE);
      Date localDate = new Date();
      localFileOutputStream.write(localSimpleDateFormat.format(localDate).getBytes());

      localFileOutputStream.close();
    } catch (FileNotFoundException localFileNotFoundException) {
      localFileNotFoundException.printStackTrace();
    } catch (IOException localIOException1) {
      localIOException1.printStackTrace();
    }
  }
}

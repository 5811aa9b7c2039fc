/*
 * Persists one in-memory JSON object to a file and reads it back. save serializes the current
 * object as text into the file named by path and fileName. load reads that file whole and replaces
 * the object only when the text parses. Both record their target in the file field, and failures
 * are logged and reported as false.
 */
package com.wellevel.mxp.module.storage.file;

import com.solvador.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFileStore implements DataStore {
  private File          file;
  /**
   * Starts as an empty object, so saving before any successful load writes an empty JSON object.
   */
  private JSONObject    json = new JSONObject();
  private static final String TAG = "Core";

  @Override
  public final boolean initialize(String fileName) {
    return true;
  }

  @Override
  public final boolean save(String path, String fileName) {
    FileOutputStream fos = null;
    file = new File(path, fileName);
    try {
      // 데이터 파일을 쓰기 위한 Stream을 생성
      fos = new FileOutputStream(file);
      try {
        // getBytes is called without a charset, so the platform default encoding is used; load
        // reads through FileReader, which also uses the default.
        fos.write(json.toString().getBytes());
      } catch (IOException e) {
        LogUtil.log(TAG, e);
        return false;
      } finally {
        try {
          // Runs on both the success and write-failure paths; a close failure is only logged and
          // does not change the returned result.
          fos.close();
        } catch (IOException e) {
          LogUtil.log(TAG, e);
        }
      }
      return true;
    } catch (FileNotFoundException e) {
      LogUtil.log(TAG, e);
      return false;
    }
  }

  @Override
  public final boolean load(String path, String fileName, boolean fromAsset) {
    file = new File(path, fileName);
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file));
    } catch (FileNotFoundException e) {
      LogUtil.log(TAG, e);
      return false;
    }
    // Reads in 1024-char chunks until read returns -1, appending only the count actually read so a
    // short final chunk adds no stale characters.
    StringBuffer strBuf = new StringBuffer(1024);
    char[] buf = new char[1024];
    int index = 0;
    try {
      while ((index = br.read(buf)) != -1) {
        strBuf.append(buf, 0, index);
      }
      try {
        br.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (IOException e) {
      LogUtil.log(TAG, e);
      try {
        br.close();
      } catch (IOException ex) {
        LogUtil.log(TAG, ex);
      }
      return false;
    }
    try {
      // Load succeeds only if the whole file parses as a JSON object, which then becomes the content.
      json = new JSONObject(strBuf.toString());
    } catch (JSONException e) {
      LogUtil.log(TAG, e);
      return false;
    }
    return true;
  }


}

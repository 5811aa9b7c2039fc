/*
 * Plugin that carries out configuration actions named by a string, passing them to an XmlConfig it
 * creates in setContext from the hosting activity. execute reads its arguments by position from a
 * JSON array and calls the config. It turns a false, zero, null or empty outcome into an ERROR
 * result. Reads return either a string or a JSON array of strings. setContext must run before
 * execute, since it creates xmlConfig and stores the context used to default file paths. A
 * JSONException while reading arguments gives a JSON_EXCEPTION result, and an action that matches
 * no branch gives OK with an empty string.
 */
package com.wellevel.mxp.module.config.bridge;

import android.content.Context;

import com.wellevel.mxp.module.config.XmlConfig;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

/**
 * 구성 파일을 읽어 키와 값을 파싱하여 제공하는 클래스입니다.
 *
 */
public class BConfiguration extends Plugin {
  private static final String LOG_TAG = "Core";

  /**
   * Created on the first setContext call and kept for later calls, so it keeps the context it was
   * first given.
   */
  private XmlConfig xmlConfig;

  /**
   * Provides the app's internal files directory when a caller gives no path.
   */
  private Context context;

  private int countElements(String fileName, String elementName) {
    return xmlConfig.countElements(fileName, elementName);
  }

  private String getString(String nodeName, String defaultString) {
    return xmlConfig.getString(nodeName, defaultString);
  }

  private Map getElementChildren(String parentName) {
    return xmlConfig.getElementChildren(parentName);
  }

  private NodeList getNodes(String path) {
    return xmlConfig.getNodes(path);
  }

  private boolean initData(String rootName) {
    return xmlConfig.initData(rootName);
  }

  /**
   * A null path, the literal text "null", or an empty path becomes the internal files directory. A
   * JSON null read with getString arrives as the text "null", which is why that literal is
   * checked.
   */
  private boolean saveFile(String filepath, String fileName) {
    if (filepath == null || filepath.equals("null") || filepath.equals("")) {
      filepath = context.getFilesDir().getPath();
    }
    return xmlConfig.saveFile(filepath, fileName);
  }

  private boolean addElement(String targetNode, String text, String value) {
    return xmlConfig.addElement(targetNode, text, value);
  }

  /**
   * With no path, loading from assets passes null on to the store, while loading from files uses
   * the internal files directory.
   */
  private boolean loadFile(String filepath, String targetfile, boolean useAssets) {
    if (filepath == null || filepath.equals("null") || filepath.equals("")) {
      if (useAssets) {
        filepath = null;
      } else {
        filepath = context.getFilesDir().getPath();
      }
    }
    return xmlConfig.loadFile(filepath, targetfile, useAssets);
  }

  private boolean addElements(String targetNode, Map arrt) {
    return xmlConfig.addElements(targetNode, arrt);
  }

  private String[] getAttributeValues(String fileName, String attrName) {
    return xmlConfig.getAttributeValues(fileName, attrName);
  }

  private String[] getValues(String fileName, String parentName, String childrenName) {
    return xmlConfig.getValues(fileName, parentName, childrenName);
  }

  private String getAttribute(String nodeName, String attributeName) {
    return xmlConfig.getAttribute(nodeName, attributeName);
  }

  private boolean setElementText(String targetNode, String text) {
    return xmlConfig.setElementText(targetNode, text);
  }

  private boolean addAttribute(String targetNode, String attrName, String attrValue) {
    return xmlConfig.addAttribute(targetNode, attrName, attrValue);
  }

  private boolean addAttributes(String targetNode, Map arrt) {
    return xmlConfig.addAttributes(targetNode, arrt);
  }

  /**
   * 지정된 path에 존재하는 노드의 값을 지정된 값(value)으로 설정한다.
   */
  private boolean setAttributeValue(String targetNodeName, String value) {
    return xmlConfig.setAttributeValue(targetNodeName, value);
  }

  private boolean deleteElement(String path, String targetElementName) {
    return xmlConfig.deleteElement(path, targetElementName);
  }

  /**
   * 지정된 path에 존재하는 엘리먼트의 속성들 중에서 지정된 이름의 속성을 제거한다.
   */
  private boolean deleteAttribute(String path, String targetNodeName) {
    return xmlConfig.deleteAttribute(path, targetNodeName);
  }

  /**
   * 사용자의 지시에 따라 구성 내역을 추가, 삭제 또는 구성 내역의 값을 가져오다.
   */
  @Override
  public PluginResult execute(String action, JSONArray args, String callbackId) {

    // Logs the raw arguments before any action runs.
    LogUtil.log(LOG_TAG, args);
    PluginResult.Status status = PluginResult.Status.OK;
    String result = "";
    PluginResult rst;
    try {
      if (action.equals("initData")) {
        String rootName = args.getString(0);
        boolean isSuccess = xmlConfig.initData(rootName);
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("saveFile")) {
        String filepath = args.getString(0);
        if (filepath == null || filepath.equals("null") || filepath.equals("")) {
          filepath = context.getFilesDir().getPath();
        }
        String fileName = args.getString(1);
        boolean isSuccess = xmlConfig.saveFile(filepath, fileName);
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("loadFile")) {
        String filepath = args.getString(0);
        String targetfile = args.getString(1);
        // A missing third argument makes getBoolean throw, which ends in a JSON_EXCEPTION result.
        boolean useAssets = args.getBoolean(2);
        if (filepath == null || filepath.equals("null") || filepath.equals("")) {
          if (useAssets) {
            filepath = null;
          } else {
            filepath = context.getFilesDir().getPath();
          }
        }
        boolean isSuccess = xmlConfig.loadFile(filepath, targetfile, useAssets);
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      }

      else if (action.equals("addElementArray")) {
        boolean isSuccess = false;
        // With only the target node given, a null map is passed; XmlConfig rejects a null map, so
        // this path always reports ERROR.
        if (args.length() == 1) {
          isSuccess = addElements(args.getString(0), null);
        } else {
          JSONObject jsonObj = args.getJSONObject(1);
          Iterator<String> iter = jsonObj.keys();
          HashMap map = new HashMap();
          while (iter.hasNext()) {
            try {
              String key = iter.next();
              // Every JSON value is converted with toString, so {"port":8080} stores the text
              // "8080", and a nested object stores its JSON text.
              String value = jsonObj.get(key).toString();
              map.put(key, value);
            } catch (Exception e) {
              // An entry that fails is logged and skipped, and the remaining entries are still
              // collected.
              LogUtil.log(LOG_TAG, e);
            }
          }
          isSuccess = addElements(args.getString(0), map);
        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("addElement")) {
        boolean isSuccess = false;
        if (args.length() == 1) {
          // A null element name fails XmlConfig's name check, so a lone argument gives ERROR.
          isSuccess = addElement(args.getString(0), null, null);
        } else {
          isSuccess = addElement(args.getString(0), args.getString(1), args.getString(2));
        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("addAttribute")) {
        boolean isSuccess = false;
        if (args.length() == 1) {
          isSuccess = addAttribute(args.getString(0), null, null);
        } else {
          // Once more than one argument is present, a third is required; with exactly two,
          // getString(2) throws and the result is JSON_EXCEPTION.
          isSuccess = addAttribute(args.getString(0), args.getString(1), args.getString(2));
        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }


      } else if (action.equals("addAttrArray")) {
        boolean isSuccess = false;
        if (args.length() == 1) {
          isSuccess = addAttributes(args.getString(0), null);
        } else {
          JSONObject jsonObj = args.getJSONObject(1);
          Iterator<String> iter = jsonObj.keys();
          HashMap map = new HashMap();
          while (iter.hasNext()) {
            try {
              String key = iter.next();
              String value = jsonObj.get(key).toString();
              map.put(key, value);
            } catch (Exception e) {
              LogUtil.log(LOG_TAG, e);
            }
          }
          isSuccess = addAttributes(args.getString(0), map);
        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }

      } else if (action.equals("deleteElement")) {
        boolean isSuccess = false;
        if (args.length() == 1) {
          isSuccess = deleteElement(args.getString(0), null);
        } else {
          isSuccess = deleteElement(args.getString(0), args.getString(1));

        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("deleteAttribute")) {
        boolean isSuccess = false;
        if (args.length() == 1) {
          isSuccess = deleteAttribute(args.getString(0), null);
        } else {
          isSuccess = deleteAttribute(args.getString(0), args.getString(1));
        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("setElement")) {
        boolean isSuccess = false;
        if (args.length() == 1) {
          isSuccess = setElementText(args.getString(0), null);
        } else {
          isSuccess = setElementText(args.getString(0), args.getString(1));
        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("setAttribute")) {
        boolean isSuccess = false;
        if (args.length() == 1) {
          // XmlConfig rejects a null value, so a lone argument gives ERROR.
          isSuccess = setAttributeValue(args.getString(0), null);
        } else {
          isSuccess = setAttributeValue(args.getString(0), args.getString(1));
        }
        if (!isSuccess) {
          status = PluginResult.Status.ERROR;
        }
      } else if (action.equals("getElementCount")) {
        int count = 0;
        if (args.length() == 1) {
          count = countElements(args.getString(0), null);
        } else {
          count = countElements(args.getString(0), args.getString(1));
        }
        // A count of zero returns ERROR with no payload; otherwise the count is sent as decimal
        // text, for example 3 becomes "3".
        if (count == 0) {
          return new PluginResult(PluginResult.Status.ERROR);
        }
        result = Integer.toString(count);

      } else if (action.equals("getAttributeArray")) {
        String[] tmp = null;
        if (args.length() == 1) {
          tmp = getAttributeValues(args.getString(0), null);
        } else {
          tmp = getAttributeValues(args.getString(0), args.getString(1));
        }
        // Only a null array is an error here; an empty array is returned as OK with [].
        if (tmp == null) {
          return new PluginResult(PluginResult.Status.ERROR);
        }
        JSONArray oArray = new JSONArray();
        for (int i = 0; i < tmp.length; i++) {
          oArray.put(tmp[i]);
        }
        LogUtil.log(LOG_TAG, oArray);
        return new PluginResult(status, oArray);
      } else if (action.equals("getAttribute")) {
        if (args.length() == 1) {
          result = getAttribute(args.getString(0), null);
        } else {
          result = getAttribute(args.getString(0), args.getString(1));
        }
        // A null or empty attribute value is reported as ERROR.
        if (result == null || result.equals("")) {
          return new PluginResult(PluginResult.Status.ERROR);
        }
      } else if (action.equals("getArray")) {
        String[] tmp = null;
        // Two arguments mean parent and child names with no file name, so null is passed for it;
        // otherwise the first three arguments are file, parent and children. A single argument
        // makes getString(1) throw, giving JSON_EXCEPTION.
        if (args.length() == 2) {
          tmp = getValues(null, args.getString(0), args.getString(1));
        } else {
          tmp = getValues(args.getString(0), args.getString(1), args.getString(2));
        }
        // Unlike getAttributeArray, an empty array is treated as an error here.
        if (tmp == null || tmp.length == 0) {
          return new PluginResult(PluginResult.Status.ERROR);
        }
        JSONArray oArray = new JSONArray();
        for (int i = 0; i < tmp.length; i++) {
          oArray.put(tmp[i]);
        }
        LogUtil.log(LOG_TAG, oArray);
        return new PluginResult(status, oArray);
      }
      else if (action.equals("getString")) {
        if (args.length() == 1) {
          result = getString(args.getString(0), null);
        } else {
          result = getString(args.getString(0), args.getString(1));
        }

        // A result equal to the supplied default is treated as a miss, so args ["title", "none"]
        // with no title node return ERROR carrying "none". With one argument, optString gives
        // null, so only a null result fails.
        if(result == null || result.equals(args.optString(1, null))){
          return new PluginResult(PluginResult.Status.ERROR,result);
        }
      }
      LogUtil.log(LOG_TAG, result);
      // Write actions reach here with an empty result; getElementCount, getAttribute and getString
      // reach here with their value.
      rst = new PluginResult(status, result);

    } catch (JSONException e) {

      LogUtil.log(LOG_TAG, e);
      rst = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
    }
    return rst;
  }

  @Override
  public void setContext(MxpActivity activity) {
    super.setContext(activity);
    context = activity;
    // A repeated setContext updates context but keeps the existing XmlConfig and its loaded
    // document.
    if (xmlConfig == null) {
      xmlConfig = new XmlConfig(context);
    }
  }

}

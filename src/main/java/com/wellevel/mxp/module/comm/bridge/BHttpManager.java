/*
 * Exposes HTTP requests and cookie handling to JavaScript as plugin actions. execute picks an
 * HttpManager for each call: MHttpManagerNew for "request" and MHttpManager for every other
 * action. It stores that manager in requestMap under the reqUniqueId taken from the last argument,
 * and applyRequestProperties copies that argument's properties onto it. "requestSynchronous"
 * answers inside the returned PluginResult. "requestAsynchronous" starts the manager with this
 * plugin as its RequestCallback, and "request" starts it with the listener field; both return
 * NO_RESULT at once. The RequestCallback overrides at the end find the JavaScript callback id and
 * progress function names in the CallBackManager stored under "callBackManager" in each result
 * map.
 */
package com.wellevel.mxp.module.comm.bridge;

import com.wellevel.mxp.module.comm.callback.RequestCallback;
import com.wellevel.mxp.module.comm.cookie.CookieUtil;
import com.wellevel.mxp.module.comm.http.HttpManager;
import com.wellevel.mxp.module.comm.http.MHttpManager;
import com.wellevel.mxp.module.comm.http.MHttpManagerNew;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.command.file.FileUtils;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;
import com.solvador.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BHttpManager extends Plugin implements RequestCallback {
  private static final String LOG_TAG = "Core";
  
  /**
   * - Request(요청) 상태 저장
   */
  private HashMap requestMap = null;
  
  /**
   * - 생성자
   * - Request(요청) 상태 초기화
   */
  public BHttpManager() {
    // Keyed by reqUniqueId. A later request with the same id replaces the earlier entry, and this
    // includes the "" used when no id is given. Nothing in this class removes entries.
    requestMap = new HashMap();
  }
  
  
  
  @Override
  public void setContext(MxpActivity ctx)
  {
    super.setContext(ctx);
  }
  
  /**
   * Executes the request.
   *
   * @param action          The action to execute.
   * @param args            JSONArry of arguments for the plugin.
   * @param curCallbackID   The callback id used when calling back into JavaScript.
   * @return A PluginResult object with a status and message.
   */
  @Override
  public PluginResult execute(String action, JSONArray args, String curCallbackID) {
    
    // Built before the action is checked. It reads args[0] and args[1] as the receive and send
    // progress function names, so it is null whenever either argument can't be read, for example
    // in a one-argument cookie call.
    CallBackManager callback = buildCallBackManager(args, curCallbackID);
    
    
    PluginResult.Status status = PluginResult.Status.OK;
    PluginResult result = null;
    
    HttpManager httpmanager = null;
    
    if (action.equals("request"))
    {
      httpmanager = new MHttpManagerNew();
    }
    else
    {
      httpmanager = new MHttpManager();
    }
    
    // This is "" unless the last argument is a JSON object with a reqUniqueId key.
    String reqUniqueId = extractReqUniqueId(args);
    
    try {
      if (action.equals("requestSynchronous")) { //동기 방식 처리
        MxpLogger.system("bhttpmanager else in");
        
        httpmanager.setCallbackManager(callback);
        
        storeRequest(reqUniqueId, httpmanager);
        
        // For this action applyRequestProperties only configures the manager. Its finally block
        // starts nothing, and the request runs on the next line.
        applyRequestProperties(httpmanager, args, action);
        
        JSONObject callbackObj = new JSONObject();
        
        // The result map holds an Integer under "responseCode" and, on success, the body text
        // under "response".
        HashMap httpResult = httpmanager.requestSynchronous();
        Integer responseCode = (Integer) httpResult.get("responseCode");
        // Example: a success code with body {"id":1} answers {"response":{"id":1}}, while a body
        // that isn't a JSON object, such as ok, is kept as a string. A code that isSuccessHttpCode
        // rejects answers {"responseCode":code} with ERROR status.
        if (HttpUtil.isSuccessHttpCode(responseCode)) {
          String responseStr = new String((String) httpResult.get("response"));
          try {
            callbackObj.put("response", new JSONObject(responseStr));
          } catch (JSONException e) {
            callbackObj.put("response", responseStr);
          }
          
        } else {
          callbackObj.put("responseCode", responseCode);
          status = PluginResult.Status.ERROR;
        }
        LogUtil.log(LOG_TAG, callbackObj);
        result = new PluginResult(status, callbackObj);
      } else if (action.equals("requestAsynchronous")) { //비동기 방식 처리
        MxpLogger.system("bhttpmanager else in");
        
        httpmanager.setCallbackManager(callback);
        
        storeRequest(reqUniqueId, httpmanager);
        
        applyRequestProperties(httpmanager, args, action);
        
        result = new PluginResult(Status.NO_RESULT);
        
        result.setKeepCallback(true);
      } else if (action.equals("requestCommCancel")) { //전송 취소 처리
        HttpManager rm = null;
        if (this.requestMap != null) {
          rm = (HttpManager) this.requestMap.get(reqUniqueId);
        }
        
        if (rm == null) {
          result = new PluginResult(Status.ERROR);
        } else {
          rm.cancel();
          LogUtil.log(LOG_TAG, "");
          result = new PluginResult(status, "");
        }
      } else if(action.equals("getSession")) {
        MxpLogger.system("bhttpmanager else in");
        httpmanager.setCallbackManager(callback);
        
        storeRequest(reqUniqueId, httpmanager);
        
        // args[0] is the URL. Each cookie entry becomes one property of the returned object, with
        // its key cast to String.
        HashMap result_raw = CookieUtil.getCookies(args.getString(0));
        Object[] keyset = result_raw.keySet().toArray();
        JSONObject return_result = new JSONObject();
        
        for(int loopIdx = 0; loopIdx < keyset.length; loopIdx ++) {
          return_result.put((String) keyset[loopIdx], result_raw.get(keyset[loopIdx]));
        }
        LogUtil.log(LOG_TAG, return_result);
        result = new PluginResult(status, return_result);
      } else if(action.equals("addSession")) {
        MxpLogger.system("bhttpmanager else in");
        httpmanager.setCallbackManager(callback);
        
        storeRequest(reqUniqueId, httpmanager);
        
        String url = args.getString(0);
        // args[1] is an object whose values, not keys, are turned into strings and passed to
        // CookieUtil.setCookies in the order keys() yields them. Example:
        // {"a":"SID=1","b":"LANG=ko"} gives the list [SID=1, LANG=ko] for the URL in args[0].
        JSONObject param = (JSONObject) args.getJSONObject(1);
        ArrayList<String> list = new ArrayList<String>();
        for(Iterator<?> iter = param.keys(); iter.hasNext();) {
          list.add(param.get((String) iter.next()).toString());
        }
        CookieUtil.setCookies(url, list);
        LogUtil.log(LOG_TAG, "");
        result = new PluginResult(status, "");
      }else if(action.equals("deleteSession")) {
        MxpLogger.system("bhttpmanager else in");
        httpmanager.setCallbackManager(callback);
        
        storeRequest(reqUniqueId, httpmanager);
        
        // args[0] must be present, because reading it throws otherwise and the action then answers
        // JSON_EXCEPTION.
        String url = args.getString(0);
        CookieUtil.clearSessionCookies();
        LogUtil.log(LOG_TAG, "");
        result = new PluginResult(status, "");
      }else if(action.equals("request")) {
        MxpLogger.system("bhttpmanager else in");
        httpmanager.setCallbackManager(callback);
        
        storeRequest(reqUniqueId, httpmanager);
        
        applyRequestProperties(httpmanager, args, action);
        
        result = new PluginResult(Status.NO_RESULT);
        
        result.setKeepCallback(true);
        
      } else {
        // Unknown actions answer OK with an empty message.
        LogUtil.log(LOG_TAG, "");
        result = new PluginResult(status, "");
      }
    } catch (JSONException e) {
      LogUtil.log(LOG_TAG, e);
      result = new PluginResult(Status.JSON_EXCEPTION);
    } catch (ParseException e) {
      LogUtil.log(LOG_TAG, e);
      result = new PluginResult(Status.ERROR);
    } catch (Exception e) {
      LogUtil.log(LOG_TAG, e);
      result = new PluginResult(Status.ERROR);
    }
    return result;
  }
  /**
   * - 동기 실행 여부 (항상 true)
   */
  @Override
  public boolean isSynch(String action) {
    return true;
  }
  
  /**
   * Build the callback specifier.
   *
   * @param args        JSONArry of arguments for the plugin.
   * @param callbackid  The callback id used when calling back into JavaScript.
   * @return A CallBackManager object with the callback id, progress callbacks and request id, or null on a JSON error.
   */
  private CallBackManager buildCallBackManager(JSONArray args, String callbackid) {
    CallBackManager callback = new CallBackManager();
    
    try {
      callback.setCallbackId(callbackid);
      callback.setReceiveProgressCallback(args.getString(0));
      callback.setSendProgressCallback(args.getString(1));
      
      String reqUniqueId = extractReqUniqueId(args);
      
      callback.setRequestCallback(reqUniqueId);
    } catch (JSONException e) {
      // Any unreadable argument discards the partly filled object, so callers get null instead of
      // a manager with only some fields set.
      callback = null;
    }
    
    return callback;
  }
  
  private HttpManager getRequest(String requestID) {
    return this.requestMap != null ? (HttpManager) this.requestMap.get(requestID) : null;
  }
  
  /**
   * Example: ["onRecv","onSend",{"reqUniqueId":"r1"}] gives "r1". A last argument that is a
   * string, or an empty array, gives "", because the JSONException from getJSONObject is
   * swallowed.
   */
  private static String extractReqUniqueId(JSONArray args) {
    String reqUniqueId = "";
    
    try {
      if (args.length() > 0) {
        JSONObject lastArg = args.getJSONObject(args.length() - 1);
        if (lastArg.has("reqUniqueId")) {
          reqUniqueId = lastArg.getString("reqUniqueId");
        }
      }
    } catch (JSONException e) {
      // ignore
    }
    
    return reqUniqueId;
  }
  
  /**
   * Each static helper from here forwards its arguments to a single HttpManager call.
   */
  private static HashMap executeSynchronous(HttpManager mHttpManager) {
    return mHttpManager.requestSynchronous();
  }
  
  /**
   * Calls setSaveTarget, the same call applyRequestProperties uses for the download directory and
   * file name.
   */
  private static void addParameter(HttpManager mHttpManager, String key, String value) {
    mHttpManager.setSaveTarget(key, value);
  }
  
  private static void putUploadValue(HttpManager mHttpManager, String key, String value) {
    mHttpManager.setUploadValue(key, value);
  }
  
  private static void applyTimeout(HttpManager mHttpManager, int timeout) {
    mHttpManager.setDefaultTimeOutSeconds(timeout);
  }
  
  private static HashMap getSession(String url)
  {
    return CookieUtil.getCookies(url);
  }
  
  /**
   * Starts the request asynchronously with this plugin as the RequestCallback. Progress and
   * completion therefore reach the four overrides at the end of the class.
   */
  private void registerCallback(HttpManager mHttpManager) {
    mHttpManager.executeAsync(this);
  }
  
  private static void applyMethod(HttpManager mHttpManager, String method) {
    mHttpManager.setRequestMethod(method);
  }
  
  /**
   * Sets host and port. Headers are set by applyHeaderValues and applyRequestHeader.
   */
  private static void applyHeader(HttpManager mHttpManager, String host, String port) {
    mHttpManager.setHostAndPort(host, port);
  }
  
  private static void applyUrl(HttpManager mHttpManager, String url) {
    mHttpManager.setRequestURL(url);
  }
  
  private static void applyUri(HttpManager mHttpManager, String uri) {
    mHttpManager.setUri(uri);
  }
  
  private static void applyBody(HttpManager mHttpManager, String data) {
    mHttpManager.setBody(data);
  }
  
  private static void cancelRequest(HttpManager mHttpManager) {
    mHttpManager.cancel();
  }
  
  private static void applyHeaderValues(HttpManager mHttpManager, JSONObject headers) {
    mHttpManager.setHeaders(headers);
  }
  
  private static void applyUploadFile(HttpManager mHttpManager, String type, String path, String name, String key) {
    mHttpManager.setUploadFile(type, path, name, key);
  }
  
  /**
   * Reads the last argument as the property object and applies each recognized key in a fixed
   * order; absent keys leave the manager untouched. A JSONException stops the pass at the failing
   * key, so keys read before it are applied and later ones are not.
   */
  private void applyRequestProperties(HttpManager mHttpManager, JSONArray properties, String requestInterface) {
    
    try {
      // Request properties must be stored at the last argument.
      JSONObject mHttpManagerProperties = properties.getJSONObject(properties.length() - 1);
      
      if (mHttpManagerProperties.has("reqHostDomain")) {
        String reqDomain = mHttpManagerProperties.getString("reqHostDomain");
        // Port "80" is used when reqHostPort is absent. reqHostPort is ignored unless
        // reqHostDomain is present.
        String reqPort = "80";
        if (mHttpManagerProperties.has("reqHostPort")) {
          reqPort = mHttpManagerProperties.getString("reqHostPort");
        }
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " domain = " + reqDomain + " , port : " + reqPort);
        mHttpManager.setHostAndPort(reqDomain, reqPort);
      }
      if (mHttpManagerProperties.has("reqMethod")) {
        String reqMethod = mHttpManagerProperties.getString("reqMethod");
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " method = " + reqMethod);
        mHttpManager.setRequestMethod(reqMethod);
      }
      if (mHttpManagerProperties.has("reqHeaderValues")) {
        JSONObject reqHeader = mHttpManagerProperties.getJSONObject("reqHeaderValues");
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " reqHeaderValues = " + reqHeader.toString());
        // An empty header object is logged but not passed to setHeaders.
        if (reqHeader.length() > 0) {
          mHttpManager.setHeaders(reqHeader);
        }
      }
      if (mHttpManagerProperties.has("reqUrl")) {
        String reqUrl = mHttpManagerProperties.getString("reqUrl");
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " url = " + reqUrl);
        mHttpManager.setRequestURL(reqUrl);
      }
      
      if (mHttpManagerProperties.has("reqUri")) {
        String requrl = mHttpManagerProperties.getString("reqUri");
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " uri = " + requrl);
        mHttpManager.setUri(requrl);
      }
      
      if (mHttpManagerProperties.has("bodyData")) {
        Object bodyArgumentObj = mHttpManagerProperties.get("bodyData");
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " bodyData = " + bodyArgumentObj.toString());
        // Only a string bodyData reaches setBody. A JSON object or a number is logged and not set.
        if (bodyArgumentObj.getClass().equals(String.class)) {
          mHttpManager.setBody(mHttpManagerProperties.getString("bodyData"));
        }
      }
      
      if (mHttpManagerProperties.has("timeoutSec")) {
        // getInt also accepts a numeric string such as "30". A non-numeric value throws and ends
        // the pass here.
        int timeoutInt = mHttpManagerProperties.getInt("timeoutSec");
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " timeoutSec = " + timeoutInt);
        mHttpManager.setDefaultTimeOutSeconds(timeoutInt);
      }
      if (mHttpManagerProperties.has("downLoadFilePath")) {
        String filePathType = mHttpManagerProperties.getString("downLoadFilePath");
        String fileName = "";
        if (mHttpManagerProperties.has("downLoadFileName")) {
          fileName = mHttpManagerProperties.getString("downLoadFileName");
        }
        
        String filePath = this.ctx.getFilesDir().getPath();
        LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " downLoadFilePath = " + filePathType + ", downLoadFileName = " + fileName);
        
        // An absent, empty or literal "null" path falls back to the app's files directory.
        // Example: downLoadFilePath "" with downLoadFileName "a.pdf" gives setSaveTarget(filesDir,
        // "a.pdf"); the file name defaults to "".
        if ((filePathType == null) || (filePathType.equals("null")) || (filePathType.equals(""))) {
          filePathType = filePath;
        } else {
          filePath = filePathType;
        }
        mHttpManager.setSaveTarget(filePathType, fileName);
      }
      if (mHttpManagerProperties.has("upLoadFiles")) {
        JSONArray uploadFilesJsonArray = mHttpManagerProperties.getJSONArray("upLoadFiles");
        if (uploadFilesJsonArray.length() > 0) {
          for (int ufJsonIdx = 0; ufJsonIdx < uploadFilesJsonArray.length(); ufJsonIdx++) {
            JSONObject mHttpManagerUploadFile = uploadFilesJsonArray.getJSONObject(ufJsonIdx);
            // Per file, name defaults to "" and key to "file". A mimeType of "" becomes null, and
            // an absent mimeType stays "".
            String filePath = "";
            if (mHttpManagerUploadFile.has("path")) {
              filePath = mHttpManagerUploadFile.getString("path");
            }
            String fileName = "";
            if (mHttpManagerUploadFile.has("name")) {
              fileName = mHttpManagerUploadFile.getString("name");
            }
            
            String fileKey = "file";
            if (mHttpManagerUploadFile.has("key")) {
              fileKey = mHttpManagerUploadFile.getString("key");
            }
            
            String mimeType = "";
            if (mHttpManagerUploadFile.has("mimeType")) {
              mimeType = mHttpManagerUploadFile.getString("mimeType");
              if ("".equals(mimeType)) {
                mimeType = null;
              }
            }
            LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " upLoadFiles : path = " + filePath + ", name = " + fileName + ", key = " + fileKey + ", mimeType = " + mimeType);
            
            // The path actually used is useFilePath. An empty or "null" path uses the files
            // directory, and a path containing "://" is converted by FileUtils.toLocalPath. If
            // that conversion throws, the stack trace is printed and useFilePath stays the files
            // directory; any other path is used as given.
            String useFilePath = ctx.getFilesDir().getPath();
            if ((filePath == null) || (filePath.equals("null")) || (filePath.equals(""))) {
              filePath = useFilePath;
            }
            // URI 형식(://) 경로는 Framework를 통해 실제 파일 경로로 변환
            else {
              if (filePath.contains("://")) {
                try {
                  useFilePath = FileUtils.toLocalPath(filePath);
                } catch (Throwable e) {
                  e.printStackTrace();
                }
              } else {
                useFilePath = filePath;
              }
            }
            mHttpManager.setUploadFile(useFilePath, fileName, fileKey, mimeType);
          }
        }
      }
      // Each value is stringified. Example: {"age":30} gives setUploadValue("age","30").
      if (mHttpManagerProperties.has("upLoadValues")) {
        JSONObject upLoadValues = mHttpManagerProperties.getJSONObject("upLoadValues");
        for (Iterator<?> uploadKeyIterator = upLoadValues.keys(); uploadKeyIterator.hasNext(); ) {
          String uploadValueKey = (String) uploadKeyIterator.next();
          String uploadValue = upLoadValues.get(uploadValueKey).toString();
          LogUtil.log("MXP", "[DEBUG] Request " + requestInterface + " upLoadValues : uploadValueKey = " + uploadValueKey + ", uploadValue = " + uploadValue);
          mHttpManager.setUploadValue(uploadValueKey, uploadValue);
        }
      }
    } catch (JSONException e) {
      // The exception is only logged. The finally block below still starts an asynchronous request
      // with whatever properties were applied before the failure.
      LogUtil.log("MXP", "[ERROR] mHttpManagerProperties : " + e.toString());
    } finally {
      // requestSynchronous is run once, by execute(), which returns its result
      if (requestInterface.equals("requestAsynchronous")) {
        registerCallback(mHttpManager);
      } else if (requestInterface.equals("request")) {
        bindListener(mHttpManager);
      }
    }
  }
  private void storeRequest(String requestID, HttpManager mHttpManager) {
    if (this.requestMap != null) {
      this.requestMap.put(requestID, mHttpManager);
    }
  }
  
  private static void clearSessions(String url) {
    CookieUtil.clearSessionCookies();
    
  }
  /**
   * Starts the request with the listener field, an HttpRequestListener constructed with this
   * plugin, instead of with the plugin itself.
   */
  private void bindListener(HttpManager httpManager)
  {
    httpManager.executeAsync(listener);
  }

  /**
   * - HttpManager로 부터 callback데이터를 수신 받는 Objedt(인스턴스)
   * - BHttpManager인스턴스에 대해 할당
   */
  private RequestCallback listener = new HttpRequestListener(this);
  
  private static void saveSession(String sess_url, List session) {
    CookieUtil.setCookies(sess_url, session);
  }
  
  private static void applyRequestHeader(HttpManager httpManager, String key, String value) {
    httpManager.setRequestHeader(key, value);
  }
  
  /**
   * Calls the receive-progress function named in the request's CallBackManager with downloadLength
   * and totalLength, for example onRecv(512,2048). An empty name, the CallBackManager default,
   * sends nothing.
   */
  @Override
  public void requestReceiveDataSize(HashMap result, int loaded, int downloadLength, int totalLength) {
    String receiveProgressCallback = ((CallBackManager) result.get("callBackManager")).getReceiveProgressCallback();
    
    if ("".equals(receiveProgressCallback) == false) {
      sendJavascript(receiveProgressCallback + "("+ downloadLength + "," + totalLength+")");
    }
  }
  
  /**
   * Same as the receive handler, but uses the send-progress name for upload sizes.
   */
  @Override
  public void requestSendDataSize(HashMap result, int responseCode, int downloadLength, int totalLength) {
    String receiveProgressCallback = ((CallBackManager) result.get("callBackManager")).getSendProgressCallback();
    
    if ("".equals(receiveProgressCallback) == false) {
      sendJavascript(receiveProgressCallback + "("+ downloadLength + "," + totalLength+")");
    }
  }
  
  /**
   * Closes the JavaScript callback that execute left open. The body becomes a JSON object when it
   * parses as one, otherwise it is sent as a string, and a result without "response" sends {}. The
   * finally block delivers OK with keepCallback false even if building the object threw.
   */
  @Override
  public void requestSuccessed(HashMap result) {
    JSONObject script = new JSONObject();
    
    try {
      if (result.containsKey("response")) {
        script.put("response", new String((String) result.get("response")));
        String resvStr = new String((String) result.get("response"));
        try {
          script.put("response", new JSONObject(resvStr));
        } catch (JSONException e) {
          script.put("response", resvStr);
        }
      }
    } catch (JSONException e) {
      LogUtil.log(LOG_TAG, e);
    } finally {
      
      String responseCallback = ((CallBackManager) result.get("callBackManager")).getCallbackId();
      
      PluginResult r = new PluginResult(Status.OK, script);
      
      r.setKeepCallback(false);
      
      success(r, responseCallback);
    }
  }
  
  /**
   * Delivers ERROR with {"responseCode":code} when the map has a code, otherwise {}. Like
   * requestSuccessed, it closes the callback through the finally block.
   */
  @Override
  public void requestFailed(HashMap result) {
    JSONObject script = new JSONObject();
    
    try {
      if (result.containsKey("responseCode")) {
        script.put("responseCode", result.get("responseCode"));
        
      }
    } catch (JSONException e) {
      LogUtil.log(LOG_TAG, e);
    } finally {
      String responseCallback = ((CallBackManager) result.get("callBackManager")).getCallbackId();
      
      PluginResult r = new PluginResult(Status.ERROR, script);
      
      r.setKeepCallback(false);
      
      error(r, responseCallback);
    }
    
  }
  
}

/*
 * Each callback reads the CallBackManager stored under "callBackManager" in the result map and
 * uses it either for a progress function name or for the callback id that ends the call. Progress
 * goes out as raw JavaScript through plugin.sendJavascript, while success and failure each go out
 * as one PluginResult through plugin.success or plugin.error.
 */
package com.wellevel.mxp.module.comm.bridge;

import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.log.LogUtil;
import com.wellevel.mxp.module.comm.callback.RequestCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the result map of MHttpManagerNew (action "request") into BHttpManager's JS callbacks:
 * success {status, header, body[, targetFileName]} with a body that is a JSON object passed as one,
 * failure {responseCode} (a local code 1..6, or else the HTTP status), progress as fn(done,total).
 */
public class HttpRequestListener implements RequestCallback {
  private static final String LOG_TAG = "Core";

  private BHttpManager plugin;

  public HttpRequestListener(BHttpManager plugin) {
    this.plugin = plugin;
  }

  @Override
  public void requestReceiveDataSize(HashMap result, int uniqueId, int done, int total) {
    sendProgress(((CallBackManager) result.get("callBackManager")).getReceiveProgressCallback(), done, total);
  }

  @Override
  public void requestSendDataSize(HashMap result, int uniqueId, int done, int total) {
    sendProgress(((CallBackManager) result.get("callBackManager")).getSendProgressCallback(), done, total);
  }

  private void sendProgress(String function, int done, int total) {
    // An empty name means no progress function was given; otherwise, with function "onProg", done
    // 512 and total 2048, the page runs "onProg(512,2048)".
    if (!"".equals(function)) {
      plugin.sendJavascript(function + "(" + done + "," + total + ")");
    }
  }

  @Override
  public void requestSuccessed(HashMap result) {
    JSONObject script = new JSONObject();
    try {
      script.put("status", result.get("status"));
      script.put("header", new JSONObject((HashMap) result.get("header")));
      String body = result.containsKey("body") ? (String) result.get("body") : "";
      // Body text that parses as a JSON object, such as {"a":1}, is sent as an object; any other
      // text, a JSON array included, falls back to the plain string.
      try {
        script.put("body", new JSONObject(body));
      } catch (JSONException e) {
        script.put("body", body);
      }
      if (result.containsKey("targetFileName")) {
        script.put("targetFileName", result.get("targetFileName"));
      }
    } catch (JSONException e) {
      LogUtil.log(LOG_TAG, e);
    }
    PluginResult r = new PluginResult(Status.OK, script);
    // keepCallback false marks this as the last answer for the callback id.
    r.setKeepCallback(false);
    plugin.success(r, ((CallBackManager) result.get("callBackManager")).getCallbackId());
  }

  @Override
  public void requestFailed(HashMap result) {
    JSONObject script = new JSONObject();
    try {
      // responseCode wins when present; a map holding only status 404 gives {"responseCode":404}.
      script.put("responseCode", result.containsKey("responseCode") ? result.get("responseCode") : result.get("status"));
    } catch (JSONException e) {
      LogUtil.log(LOG_TAG, e);
    }
    PluginResult r = new PluginResult(Status.ERROR, script);
    r.setKeepCallback(false);
    plugin.error(r, ((CallBackManager) result.get("callBackManager")).getCallbackId());
  }
}

/*
 * Connects JavaScript calls to resource patching. execute handles three actions: fetching a patch
 * list from the patch server, starting an automatic patch, or downloading and applying a given
 * list of patches. Network and extraction results arrive later through the two inner callback
 * classes. These answer the JavaScript side with success or error results keyed by callback id,
 * and each error carries a numeric code and a localized message. PatchDownloader works in two
 * phases on one shared index: it downloads every encrypted patch in turn, then decrypts and
 * extracts them in the same order, reporting progress to a named JavaScript function. setContext
 * must run before execute, because it creates the handler that the actions use.
 */
package com.solvador.command.resourceUpdate;

import com.wellevel.mxp.module.comm.callback.ErrorCallback;
import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.wellevel.mxp.module.comm.callback.RequestCallback;
import com.solvador.MXPApplication;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.MxpBaseProperties;
import com.solvador.util.HttpUtil;
import com.solvador.util.LocalizedResources;
import com.solvador.util.PrefManager;
import com.solvador.util.ResourcePatchManager;
import com.solvador.util.ResourceUpdateHandler;
import com.solvador.util.crypto.BaseAesCipher;
import com.solvador.util.crypto.FileCipher;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUpdate extends Plugin  implements ResourceUpdateIF {
	/**
	 * Null until setContext builds it from the activity. Every request to the patch server and
	 * every unzip step goes through this handler.
	 */
	ResourceUpdateHandler patchManager = null;
	
	// Context
	private MxpActivity activity = null;
	/**
	 * Callback id of the most recent executeAutoPatch. sendFailCallback and sendSuccessCallback
	 * reply to it, so a later executeAutoPatch changes where any pending reply goes.
	 */
	private String callbackId = null;
	
	/**
	 * Callback for one executePatch run. As a request callback it follows each patch download, and
	 * its onFailure receives extraction progress. It holds the patch list and one running index,
	 * which first walks the downloads and then, reset to zero, walks decryption and extraction.
	 */
	public final class PatchDownloader implements RequestCallback, ErrorCallback {

        /**
         * Enclosing plugin instance, used for sendJavascript and for the activity's UI thread.
         * executePatch passes this same instance as plugin.
         */
        private ResourceUpdate owner = ResourceUpdate.this;

        public ResourceUpdate plugin = null;
        /**
         * Zero-based position in patchInformation. Progress messages report it plus one, so index
         * 0 of 3 appears as file 1 of 3.
         */
        private int patchIndex = 0;
        private JSONArray patchInformation = null;
        /**
         * Parsed from the request's patchCount string. It alone sets when each phase ends; the
         * array's length is not checked.
         */
        private int patchCount = 0;
        private CallBackManager callBackManager = null;
        private String appVersion = null;
        /**
         * Version of the patch being handled. It is overwritten for each download and again for
         * each extraction, so progress messages and the stored version name the right patch.
         */
        private String patchVersion = null;
        /**
         * Name of the JavaScript function that receives the progress objects, each passed as its
         * only argument.
         */
        private String callbackFunction = null;
        /**
         * Set only when a download succeeds, taken from that request's CallBackManager. Decryption
         * errors and the final success are sent to it.
         */
        public String callbackId = null;
        private JSONObject headers = null;
        private String bodyData = null;

        /**
         * headers and bodyData are passed unchanged to every download request.
         */
        public PatchDownloader(ResourceUpdate plugin, JSONArray patchInformation, int patchCount, CallBackManager callBackManager, String appVersion, String callbackFunction, JSONObject headers, String bodyData) {
            this.plugin = plugin;
            this.patchInformation = patchInformation;
            this.patchCount = patchCount;
            this.callBackManager = callBackManager;
            this.appVersion = appVersion;
            this.callbackFunction = callbackFunction;
            this.headers = headers;
            this.bodyData = bodyData;
        }

        /**
         * Reads entry index of the patch list and requests its encrypted archive into the temp
         * folder under sdcardDir. Index 2, for example, is saved as download_enc2.zip. The next
         * download is started from requestSuccessed, not from here.
         */
        public final void startDownload(int index) {
            String targetParentDir = ResourcePatchManager.sdcardDir.toString() + File.separator + ResourcePatchManager.tempDirName;
            try {
                JSONObject patchInfo = patchInformation.getJSONObject(index);
                String patchUrl = patchInfo.getString("patchUrl");
                patchVersion = patchInfo.getString("patchVersion");
                // The value is not kept, but a missing patchName throws here. That ends in the 201
                // error, the same as a missing patchUrl or patchVersion.
                patchInfo.getString("patchName");
                // When the update has been stopped, no request is made and no callback follows.
                if (!ResourcePatchManager.updateStopped) {
                    plugin.patchManager.downloadPatchWithData(patchUrl, targetParentDir, "download_enc" + index + ".zip", this, callBackManager, headers, bodyData);
                }
            } catch (JSONException e) {
                // A malformed entry is reported as unsupported, code 201, to the callback id of
                // the manager built by executePatch.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 201);
                    obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_unsupport"));
                    plugin.error(obj, callBackManager.getCallbackId());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Receives extraction progress for the patch at patchIndex. Each call forwards an
         * extract-status object to the JavaScript progress function. Once the completed count
         * reaches the total, it records the patch version and either starts the next patch or
         * finishes the whole run.
         */
        @Override
        public void onFailure(int completedFileCount, int patchFileCount, String resultMessage) {

            // Example: 12 of 40 files for index 1 of 3 gives current {progress 12, updateFileCount
            // 2, targetFileName resultMessage} and total {progress 40, updateFileCount 3}.
            JSONObject obj1 = new JSONObject();

            try {
                obj1.put(PrefManager.PatchKey.appVersion.name(),this.appVersion);
                obj1.put("patchVersion",this.patchVersion);
                obj1.put("status","extract");
                JSONObject obj2 = new JSONObject();
                obj2.put("progress", completedFileCount);
                obj2.put("updateFileCount", (this.patchIndex + 1));
                obj2.put("targetFileName", resultMessage);
                JSONObject obj3 = new JSONObject();
                obj3.put("progress", patchFileCount);
                obj3.put("updateFileCount", this.patchCount);
                obj1.put("current",obj2);
                obj1.put("total",obj3);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            owner.sendJavascript(this.callbackFunction + "(" + obj1 + ")");
            // With >=, a report of 40 of 40 files completes the patch; any lower count only
            // reports progress.
            if (completedFileCount >= patchFileCount) {

                JSONArray patchInfo = patchInformation;
                // Removes the decrypted archive of the patch that was just extracted.
                plugin.patchManager.deleteNamedEntry(ResourcePatchManager.tempDirName + File.separator + "download_" + this.patchIndex + ".zip");
                // The version is saved and pushed to device.patchVersion after each patch, so a
                // run that stops partway still names the last patch that finished extracting.
                PrefManager.getInstance(MXPApplication.getInstance()).setValue(PrefManager.PatchKey.currentPatchVersion.name(), this.patchVersion);
                plugin.sendJavascript("device.patchVersion = " + JSONObject.quote(this.patchVersion) + ";");

                // The pre-increment moves the shared index before the call, so the next patch's
                // progress reports the right file number.
                if (this.patchIndex < this.patchCount - 1) {
                    this.downloadPatch(patchInfo, ++this.patchIndex);
                } else {

                    // After the last patch, the whole temp folder entry is deleted.
                    plugin.patchManager.deleteNamedEntry(ResourcePatchManager.tempDirName);

                    // this runs on the unzip thread; the web view is touched on the UI thread only
                    final android.webkit.WebView appView = ResourceUpdateHandler.delegator.getAppView();
                    owner.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            appView.clearCache(true);
                        }
                    });

                    // Success is sent without waiting for the cache-clearing runnable to run.
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                    pluginResult.setKeepCallback(false); // Clear the original callback(success)
                    plugin.success(pluginResult, this.callbackId);
                }
            }
        }

        @Override
        public void requestFailed(HashMap resultObject) {

            // The id comes from the result map because the callbackId field is set only after a
            // successful download.
            String callbackId = ((CallBackManager)resultObject.get("callBackManager")).getCallbackId();

            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 200);
                obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_downloadURL", MxpBaseProperties.patchServerUrl));
                plugin.error(obj, callbackId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns each chunk report from a download into a download-status progress object. For
         * example, 300000 of 1200000 bytes on file 2 of 3 gives current {progress 300000,
         * updateFileCount 2} and total {progress 1200000, updateFileCount 3}.
         */
        @Override
        public void requestReceiveDataSize(HashMap resultObject, int readSize, int downloadedSize, int totalSize) {
            // Progress is sent only when a function name was given; an empty name turns it off.
            if (!"".equals(this.callbackFunction)) {

                String targetFileName = ((String) resultObject.get("targetFileName")).toString();

                JSONObject obj1 = new JSONObject();

                try {
                    obj1.put(PrefManager.PatchKey.appVersion.name(), this.appVersion);
                    obj1.put("patchVersion", this.patchVersion);
                    obj1.put("status","download");
                    JSONObject obj2 = new JSONObject();
                    obj2.put("progress", downloadedSize);
                    obj2.put("updateFileCount",(this.patchIndex + 1));
                    obj2.put("targetFileName", targetFileName);
                    JSONObject obj3 = new JSONObject();
                    obj3.put("progress",totalSize);
                    obj3.put("updateFileCount", this.patchCount);
                    obj1.put("current",obj2);
                    obj1.put("total",obj3);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                owner.sendJavascript(this.callbackFunction + "(" + obj1 + ")");
            }
        }

        /**
         * On an HTTP success code, it records the callback id and moves to the next download.
         * After the last download, it resets the index and hands the first patch to downloadPatch.
         * A non-success code, or a result with no responseCode, ends the run with error 200.
         */
        @Override
        public void requestSuccessed(HashMap resultObject) {

            if (resultObject.containsKey("responseCode")) {
                Integer responseCode = new Integer(((Integer) resultObject.get("responseCode")).intValue());
                if (HttpUtil.isSuccessHttpCode(responseCode)) {

                    this.callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();

                    // Example with patchCount 3: the successes for indexes 0 and 1 start downloads
                    // 1 and 2, and the success for index 2 switches to decryption.
                    if (this.patchIndex < this.patchCount - 1) {
                        this.startDownload(++this.patchIndex);
                    } else {
                        // The index restarts so patches are decrypted and extracted in the order
                        // they were listed and downloaded.
                        this.patchIndex = 0;
                        JSONArray patchInfo = patchInformation;
                        this.downloadPatch(patchInfo, this.patchIndex);
                    }
                } else {

                    String callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("code", 200);
                        obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_downloadURL", MxpBaseProperties.patchServerUrl));
                        plugin.error(obj, callbackId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("code", 200);
                    obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_downloadURL", MxpBaseProperties.patchServerUrl));
                    plugin.error(obj, callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Upload progress is not reported.
         */
        @Override
        public void requestSendDataSize(HashMap resultObject, int writeSize,
                int galculateSize, int totalSize) {

        }

        /**
         * Decrypts the encrypted archive for patchIndex from the sdcard temp folder into download_
         * plus the index under localDir, then passes it to the unzip step. onFailure then carries
         * the chain onward. Any exception during decryption ends the run with error 301, and too
         * little free space ends it with error 203.
         */
        private void downloadPatch(JSONArray patchInfo, int patchIndex) {
            File sourceFile = new File(ResourcePatchManager.sdcardDir + File.separator + ResourcePatchManager.tempDirName + File.separator + "download_enc" + patchIndex + ".zip");
            File targetFile = new File(ResourcePatchManager.localDir + File.separator + ResourcePatchManager.tempDirName + File.separator + "download_" + patchIndex + ".zip");
            FileCipher cipher = new FileCipher(new BaseAesCipher());

            try {
                // Decrypting needs about twice the encrypted file's size in free space
                if (ResourcePatchManager.getFreeSpaceShortfall(sourceFile.length() << 1) < 0) {
                    // Decryption goes ahead only when the shortfall reported for the doubled size
                    // is negative. For example, a 5 MB encrypted file is checked against 10 MB.
                    try {
                        ResourceUpdateHandler.decryptFile(cipher, sourceFile, targetFile);
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();

                        JSONObject obj = new JSONObject();
                        obj.put("code", 301);
                        obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_decrypterror"));
                        plugin.error(obj, this.callbackId);
                        return;
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        JSONObject obj = new JSONObject();
                        obj.put("code", 301);
                        obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_decrypterror"));
                        plugin.error(obj, this.callbackId);
                        return;
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                        JSONObject obj = new JSONObject();
                        obj.put("code", 301);
                        obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_decrypterror"));
                        plugin.error(obj, this.callbackId);
                        return;
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                        JSONObject obj = new JSONObject();
                        obj.put("code", 301);
                        obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_decrypterror"));
                        plugin.error(obj, this.callbackId);
                        return;
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                        JSONObject obj = new JSONObject();
                        obj.put("code", 301);
                        obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_decrypterror"));
                        plugin.error(obj, this.callbackId);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        JSONObject obj = new JSONObject();
                        obj.put("code", 301);
                        obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_decrypterror"));
                        plugin.error(obj, this.callbackId);
                        return;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        JSONObject obj = new JSONObject();
                        obj.put("code", 301);
                        obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_decrypterror"));
                        plugin.error(obj, this.callbackId);
                        return;
                    }

                    // During the download phase, patchVersion was left at the last patch in the
                    // list, so it is read again here for the patch about to be extracted.
                    JSONObject patchInfoObj = patchInfo.getJSONObject(patchIndex);
                    this.patchVersion = patchInfoObj.getString("patchVersion");
                    // Unzipping reports back through onFailure, which starts the next patch or
                    // completes the run.
                    plugin.patchManager.unzipPatchWithCallback("download_" + patchIndex + ".zip", this);
                } else {
                    // Not enough space: the run ends here with code 203, and no later patch is
                    // processed.
                    JSONObject obj = new JSONObject();
                    obj.put("code", 203);
                    obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_nospace"));
                    plugin.error(obj, this.callbackId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for retrievePatchList. It checks the server's answer and passes it to JavaScript
     * only when body.appPatch.patchCount is above zero; otherwise it sends a coded error.
     */
    public final class PatchListCallback implements RequestCallback {

        private ResourceUpdate owner = ResourceUpdate.this;

        private JSONObject headers = null;
        private String bodyData = null;
        private ResourceUpdate plugin = null;

        public PatchListCallback(ResourceUpdate plugin, JSONObject headers, String bodyData) {
            this.plugin = plugin;
        }

        /**
         * A failed list request becomes code 100. If building that object throws,
         * normalizeError(null) still supplies the default connection error.
         */
        @Override
        public void requestFailed(HashMap resultObject) {

            String callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();

            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 100);
                obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_retrieveURL", MxpBaseProperties.patchServerUrl));
                plugin.error(normalizeError(obj), callbackId);
            } catch (JSONException e) {
                e.printStackTrace();
                plugin.error(normalizeError(null), callbackId);
            }
        }

        @Override
        public void requestReceiveDataSize(HashMap resultObject, int readSize, int downloadedSize, int totalSize) {

        }

        /**
         * Outcomes: no responseCode gives 500. A non-success code, an empty body, or a response
         * missing body or appPatch gives 100. A patchCount of zero or less gives 201. Unparseable
         * JSON or a missing patchCount gives 400. A patchCount above zero gives success.
         */
        @Override
        public void requestSuccessed(HashMap resultObject) {

            JSONObject obj = new JSONObject();
            if (resultObject.containsKey("responseCode")) {
                Integer responseCode = new Integer(((Integer) resultObject.get("responseCode")).intValue());
                if (HttpUtil.isSuccessHttpCode(responseCode)) {
                    try {
                        if (resultObject.containsKey("response")) {

                            String err_response = new String((String) resultObject.get("response"));
                            String callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();
                            // An empty response string counts as a failed retrieval, not a parse
                            // error.
                            if ("".equals(err_response)) {
                                obj = new JSONObject();
                                obj.put("code", 100);
                                obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_retrieveURL", MxpBaseProperties.patchServerUrl));
                                plugin.error(normalizeError(obj), callbackId);
                            } else {
                                // Unparseable text throws here and is answered by the 400 branch
                                // below.
                                obj = new JSONObject(err_response);
                                JSONObject patchInfoBody = new JSONObject();
                                if (obj.has("body")) {
                                    patchInfoBody = obj.getJSONObject("body");
                                    if (patchInfoBody.has("appPatch")) {
                                        JSONObject appPatch = patchInfoBody.getJSONObject("appPatch");

                                        // patchCount is read as a string and parsed, so "3" passes
                                        // and "0" falls to the 201 branch.
                                        int patchCount = Integer.parseInt(appPatch.getString("patchCount"));
                                        if (patchCount > 0) {

                                            // The success payload is the entire parsed response,
                                            // not only its body.
                                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,obj);
                                            pluginResult.setKeepCallback(false);
                                            plugin.success(pluginResult, callbackId);

                                        } else {
                                            obj = new JSONObject();
                                            obj.put("code", 201);
                                            obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_updateresourcenotexist"));
                                            plugin.error(normalizeError(obj), callbackId);
                                        }

                                    } else {
                                        obj = new JSONObject();
                                        obj.put("code", 100);
                                        obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_retrieveURL", MxpBaseProperties.patchServerUrl));
                                        plugin.error(normalizeError(obj), callbackId);
                                    }
                                } else {
                                    obj = new JSONObject();
                                    obj.put("code", 100);
                                    obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_retrieveURL", MxpBaseProperties.patchServerUrl));
                                    plugin.error(normalizeError(obj), callbackId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Any missing key or malformed JSON above lands here with code 400. This
                        // object does not go through normalizeError.
                        e.printStackTrace();
                        String callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();
                        obj = new JSONObject();
                        try {
                            obj.put("code", 400);
                            obj.put("message", "Invalid Parameter.");
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, obj);
                            pluginResult.setKeepCallback(false); // Clear the original callback(error)
                            plugin.error(pluginResult, callbackId);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    obj = new JSONObject();
                    try {
                        obj.put("code", 100);
                        obj.put("message", LocalizedResources.getInstance().format("mxp_resourceupdate_error_retrieveURL", MxpBaseProperties.patchServerUrl));
                        String callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();
                        plugin.error(normalizeError(obj), callbackId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // A result with no responseCode at all is reported as an unknown error, code 500.
                obj = new JSONObject();
                try {
                    obj.put("code", 500);
                    obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_unknown"));
                    String callbackId = ((CallBackManager) resultObject.get("callBackManager")).getCallbackId();
                    plugin.error(normalizeError(obj), callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void requestSendDataSize(HashMap resultObject, int writeSize,
                    int galculateSize, int totalSize) {

        }
    }
	
	// Falls back to a generic connection error when the given object carries no "code"
	public static JSONObject normalizeError(JSONObject obj) {
        // Example: {code 201, message ...} comes back as the same object. Null, or an object with
        // no code, yields {code 100, message "Connection Error[" + patchServerUrl + "]"}.
        JSONObject result;
        try {
            result = new JSONObject();
            result.put("code", 100);
            result.put("message","Connection Error["+ MxpBaseProperties.patchServerUrl+"]");

            if (obj != null && obj.has("code")) {
                result = obj;
            }
        } catch (JSONException e) {
            // If building the default throws, the argument is returned as it is, which may be
            // null.
            result = obj;
        }
        return result;
    }
	
	/**
	 * Dispatches on action. Each supported action checks useResourcePatch first and answers code
	 * 600 when patching is off. Failures found at once are returned as ERROR results. Accepted
	 * requests return NO_RESULT and report later through callbacks. An unrecognised action returns
	 * null.
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		
		PluginResult r = null;
		
		if(action.equals("executeAutoPatch")){
			// This plugin is passed to requestPatchInfo as the listener, and its sendFailCallback
			// and sendSuccessCallback reply to the id stored here.
			this.callbackId = callbackId;
			try {
				if(MxpBaseProperties.useResourcePatch){
					patchManager.requestPatchInfo(MxpBaseProperties.patchServerUrl, this);
				}else{
					JSONObject obj = new JSONObject();
					obj.put("code", 600);
					obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_unsupport"));
					 
					return new PluginResult(PluginResult.Status.ERROR, obj);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception here, including one from the handler, returns a bare ERROR with no
				// code or message.
				return new PluginResult(PluginResult.Status.ERROR);
			}
			// Kept open so a later result sent for this callback id can still reach the caller.
			r = new PluginResult(PluginResult.Status.NO_RESULT);
			r.setKeepCallback(true);
		}else if(action.equals("retrievePatchList")){
            JSONObject obj;
            try {
            	if(MxpBaseProperties.useResourcePatch){
            		// The CallBackManager carries the callback id through the request, so
            		// PatchListCallback can read it back from the result map.
            		CallBackManager bridgeManager = new CallBackManager();
                    bridgeManager.setCallbackId(callbackId);

                    // data[0] must be an object. headers and bodyData are optional and stay null
                    // when absent. A missing data[0] leads to the 400 branch.
                    JSONObject patchSetting = data.getJSONObject(0);

                    JSONObject headers = null;
                    if (patchSetting.has("headers")) {
                        headers = patchSetting.getJSONObject("headers");
                    }

                    String bodyData = null;
                    if (patchSetting.has("bodyData")) {
                        bodyData = patchSetting.getString("bodyData");
                    }

                    RequestCallback callBack = new PatchListCallback(this, headers, bodyData);

                    // A false return from postPatchRequest is answered at once with code 100,
                    // instead of waiting for PatchListCallback.
                    if(patchManager.postPatchRequest(MxpBaseProperties.patchServerUrl, callBack, bridgeManager, headers, bodyData)){
                        r = new PluginResult(PluginResult.Status.NO_RESULT);
                        r.setKeepCallback(true);
                    }else{
                        obj = new JSONObject();
                        obj.put("code", 100);
                        obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_retrieveURL", MxpBaseProperties.patchServerUrl));
                        // normalizeError returns this object unchanged because it already has a
                        // code.
                        return new PluginResult(PluginResult.Status.ERROR, normalizeError(obj));
                    }
            	}else{
            		obj = new JSONObject();
            		obj.put("code", 600);
            		obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_unsupport"));
            		return new PluginResult(PluginResult.Status.ERROR, normalizeError(obj));
            	}
                

            } catch (JSONException e1) {
            	try{
            		obj = new JSONObject();
                    obj.put("code", 400);
                    obj.put("message", "Invalid Parameter.");
                    return new PluginResult(PluginResult.Status.ERROR, normalizeError(obj));
            	}catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(action.equals("executePatch")){

            JSONObject obj;

            try {
            	
        		if(MxpBaseProperties.useResourcePatch){
        			// data[1] holds the patch settings: patchCount as a string, appVersion, the
        			// patchInformation array, and optional headers and bodyData. data[0] is the
        			// name of the progress function. A missing required value leads to code 400.
        			JSONObject patchSetting = data.getJSONObject(1);
                    JSONObject headers = null;

                    if (patchSetting.has("headers")) {
                        headers = patchSetting.getJSONObject("headers");
                    }

                    String bodyData = null;
                    if (patchSetting.has("bodyData")) {
                        bodyData = patchSetting.getString("bodyData");
                    }

                    String callbackFunction = data.getString(0);

                    CallBackManager bridgeManager = new CallBackManager();
                    bridgeManager.setCallbackId(callbackId);
                    // The progress function name is also registered on the manager that travels
                    // with each download request.
                    bridgeManager.setReceiveProgressCallback(callbackFunction);

                    int patchCount = Integer.parseInt(patchSetting.getString("patchCount"));
                    String appVersion = patchSetting.getString(PrefManager.PatchKey.appVersion.name());
                    JSONArray patchInfo = patchSetting.getJSONArray("patchInformation");

                    PrefManager.getInstance(MXPApplication.getInstance());
                    PatchDownloader downloadCallback = new PatchDownloader(this, patchInfo, patchCount, bridgeManager, appVersion, callbackFunction, headers, bodyData);
                    // Only the first download starts here. Later downloads, decryption and
                    // extraction are chained from PatchDownloader's callbacks, and execute then
                    // returns NO_RESULT.
                    downloadCallback.startDownload(0);

        		}else{
        			obj = new JSONObject();
                    obj.put("code", 600);
                    obj.put("message",LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_unsupport"));
                    return new PluginResult(PluginResult.Status.ERROR, obj);
        		}
                 
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    obj = new JSONObject();
                    obj.put("code", 400);
                    obj.put("message", "Invalid Parameter.");
                    return new PluginResult(PluginResult.Status.ERROR, obj);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
        }
		
		return r;
	}
	
	/**
	 * Sends the final error for executeAutoPatch: id 100 becomes a retrieve-URL error, 202 a
	 * cancellation, and any other id code 500, each closing the callback. An exception while
	 * building or sending is caught, and then no result is sent.
	 */
	@Override
	public void sendFailCallback(int id){
		JSONObject obj = new JSONObject();
        try {
        	PluginResult pluginResult;
        	
        	switch (id) {
        		case 100:
        			obj = new JSONObject();
        			obj.put("code", 100);
        			obj.put("message",LocalizedResources.getInstance().format("mxp_resourceupdate_error_retrieveURL", MxpBaseProperties.patchServerUrl));
        			JSONObject jsonObj = normalizeError(obj);
        			pluginResult = new PluginResult(PluginResult.Status.ERROR, jsonObj);
                    pluginResult.setKeepCallback(false);
                    error(pluginResult, callbackId);
        			break;
        		case 202:
        			obj = new JSONObject();
        			obj.put("code", 202);
        			obj.put("message", LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_updateCancel"));
        			pluginResult = new PluginResult(PluginResult.Status.ERROR, obj);
        			pluginResult.setKeepCallback(false);
	        		error(pluginResult, callbackId);
	        		break;
	        	default:
	        		obj = new JSONObject();
        			obj.put("code", 500);
        			obj.put("message", LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_unknown"));
        			jsonObj = normalizeError(obj);
        			pluginResult = new PluginResult(PluginResult.Status.ERROR, jsonObj);
                    pluginResult.setKeepCallback(false);
                    error(pluginResult, callbackId);
	        		break;
        	}	

        } catch (Exception e) {
        	
        }		
	}
	
	/**
	 * Only id 0 sends the closing OK result to the stored executeAutoPatch callback id; other ids
	 * are ignored.
	 */
	@Override
	public void sendSuccessCallback(int id){
		if(id == 0){
	    	PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
	        pluginResult.setKeepCallback(false); // Clear the original callback(success)
	        success(pluginResult, this.callbackId);
		}
    }

	/**
	 * Must run before execute, since it creates patchManager from the activity. The activity is
	 * also kept so the end of a patch run can post work to its UI thread.
	 */
	@Override
	public void setContext(MxpActivity activity) {
		this.activity = activity;
		patchManager = new ResourceUpdateHandler(this.activity);
		super.setContext(activity);
	}
}

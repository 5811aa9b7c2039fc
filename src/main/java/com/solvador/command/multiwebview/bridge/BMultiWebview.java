/*
 * Exposes webview management to JavaScript. execute sends each action name to a private helper,
 * which checks the arguments and looks up the id in the MMultiWebviewManager registry. The helper
 * then hands the work to a MultiWebviewActions instance. Every outcome becomes a PluginResult:
 * failures carry a code/message object from errorJson, and anything not set explicitly falls back
 * to plain OK. The helper is created in setContext, so that call must come before any action.
 * "open" keeps its callback alive and passes this object as the StringCallback, so accept can
 * later report an error to the same callback id.
 */
package com.solvador.command.multiwebview.bridge;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.multiwebview.MMultiError;
import com.solvador.command.multiwebview.MMultiWebviewManager;
import com.solvador.command.multiwebview.MultiWebviewActions;
import com.solvador.command.multiwebview.StringCallback;
import com.solvador.command.multiwebview.view.WebviewConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Bridge for JavaScript calls
 * </p>
 *
 */
public class BMultiWebview extends Plugin implements StringCallback
{
	/**
	 * Null until setContext assigns it, and only assigned there while still null, so any action
	 * that reaches it earlier fails with a NullPointerException.
	 */
	private MultiWebviewActions helper = null;

	/**
	 * Constant names are used verbatim through name() as the JSON keys of the "open" argument, so
	 * renaming a constant changes the key JavaScript must send.
	 */
	enum MultiWebviewProperties
	{
		strUrl,
		uniqueId, 
		refresh, 
		customData, 
		clearCache, 
		clearSessionCache, 
		enableViewportScale, 
		transitionDirection, 
		transitionDuration;
	}

	/**
	 * Keys of the error object built by errorJson, giving for example {"code": ..., "message":
	 * ...}.
	 */
	static enum ErrorKey
	{
		code, message;
	}

	/**
	 * Every key is read with a get method, so a missing or mistyped key throws JSONException,
	 * which execute turns into INVALID_PARAMETER; the Builder defaults therefore never apply to
	 * configs built here.
	 */
	private static WebviewConfig buildConfig(final JSONObject json)
			throws JSONException {
		String uniqueId = json.getString(MultiWebviewProperties.uniqueId.name());
		String url = json.getString(MultiWebviewProperties.strUrl.name());
		boolean refresh = json.getBoolean(MultiWebviewProperties.refresh.name());
		JSONObject customData = json.getJSONObject(MultiWebviewProperties.customData.name());
		boolean clearCache = json.getBoolean(MultiWebviewProperties.clearCache.name());
		// Required key; its value is not used
		json.getBoolean(MultiWebviewProperties.clearSessionCache.name());
		String transitionDirection = json.getString(MultiWebviewProperties.transitionDirection.name());
		int transitionDuration = json.getInt(MultiWebviewProperties.transitionDuration.name());
		return new WebviewConfig.Builder(uniqueId)
				.setUrl(url)
				.setRefresh(refresh)
				.setCustomData(customData)
				.setClearCache(clearCache)
				.setTransitionDirection(transitionDirection)
				.setTransitionDuration(transitionDuration)
				.build();
	}

	/**
	 * Wraps the manager's current ids in a JSON array, so ids "a" and "b" give ["a","b"].
	 */
	private JSONArray getWebviewList()
	{
		final ArrayList<String> l = MMultiWebviewManager
				.getInstance().getIds();

		return new JSONArray(l);
	}

	/**
	 * Returns JSON for PluginResult.
	 */
	private static JSONObject errorJson(MMultiError e)
	{
		JSONObject json = new JSONObject();

		// If a put fails, the stack trace is printed and the object is returned with whatever keys
		// were already set.
		try
		{
			json.put(ErrorKey.code.name(),
					e.getCode());

			json.put(ErrorKey.message.name(), e.getMessage());
		} catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		return json;
	}
	
	/**
	 * Open webview with configuration file.
	 * @param config
	 * @param callback
	 * @param webviewCallbackId
	 */
	private void openWebview(WebviewConfig config, StringCallback callback, String webviewCallbackId) {
		
		helper.loadWebview(config, callback, webviewCallbackId);
	}
	
	/**
	 * Send data to all webview.
	 * @param type
	 * @param eventObject
	 */
	private void sendDataAll(final String type, final JSONObject eventObject) {
		
		// Unlike sendData, no id is checked here, so this path never leads to NOT_FOUND_WEBVIEW.
		helper.sendEventAsync(type, eventObject);
	}

	/**
	 * Send data to specific webview.
	 * @param type
	 * @param uniqueId
	 * @param eventObject
	 */
	private boolean sendData(
			String type, String uniqueId, JSONObject eventObject) {
		
		boolean isExist = false;
		// The id is checked before the asynchronous event is queued, so true only means the id was
		// registered at check time, not that delivery succeeded; close, show and hide follow the
		// same pattern.
		if (MMultiWebviewManager.getInstance().containsId(uniqueId))
		{
			helper.fireEventAsync(type, uniqueId, eventObject);
			
			isExist = true;
		}
		
		return isExist;
	}
	
	/**
	 * Close webview.
	 * @param uniqueId
	 * @param transitionEffect
	 * @param transitionDuration
	 */
	private boolean closeWebview(
			String uniqueId, String transitionEffect, int transitionDuration) {
		
		boolean isExist = false;
		if (MMultiWebviewManager.getInstance().containsId(uniqueId))
		{
			helper.closeWebviewAsync(uniqueId, transitionEffect, transitionDuration);
			
			isExist = true;
		}
		
		return isExist;
	}

	/**
	 * Show webview.
	 * @param uniqueId
	 * @param transitionEffect
	 * @param transitionDuration
	 */
	private boolean showWebview(
			String uniqueId, String transitionEffect, int transitionDuration) {
		
		boolean isExist = false;
		if (MMultiWebviewManager.getInstance().containsId(uniqueId))
		{
			helper.showWebviewAsync(uniqueId, transitionEffect, transitionDuration);
			
			isExist = true;
		}
		
		return isExist;
	}

	/**
	 * Hide webview.
	 * @param uniqueId
	 * @param transitionEffect
	 * @param transitionDuration
	 */
	private boolean hideWebview(
			String uniqueId, String transitionEffect, int transitionDuration) {
		
		boolean isExist = false;
		if (MMultiWebviewManager.getInstance().containsId(uniqueId))
		{
			helper.hideWebviewAsync(uniqueId, transitionEffect, transitionDuration);
			
			isExist = true;
		}
		
		return isExist;
	}

	/**
	 * Only a non-null id gets a reply: a one-shot ERROR with MALFORMED_URL whose keepCallback is
	 * false, so it ends the callback that "open" left open.
	 */
	@Override
	public void accept(String callbackId)
	{
		if (callbackId != null)
		{
			PluginResult r = new PluginResult(
					PluginResult.Status.ERROR, 
					errorJson(MMultiError.MALFORMED_URL));
			
			final boolean keepCallback = false;
			r.setKeepCallback(keepCallback);
			
			error(r, callbackId);
		}
		/**
		 * This do nothing on case null.
		 */
	}

	/**
	 * Unknown actions, and actions that set no result, return plain OK; action must be non-null
	 * because equals is called on it.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		
		PluginResult result = null;
		JSONObject json = null;
		
		if (action.equals("open"))
		{
			try
			{
				// args[0] must be a JSON object; a missing or non-object entry throws
				// JSONException.
				json = (JSONObject) args.getJSONObject(0);
				
				WebviewConfig config = buildConfig(json);
				
				if (config == null)
				{
					result = new PluginResult(
							PluginResult.Status.ERROR, 
							errorJson(MMultiError.INVALID_PARAMETER));
				}
				else
				{
					// An empty uniqueId or url is rejected in the same way as a missing one.
					if (config.getUniqueId() == null || "".equals(config.getUniqueId()))
					{
						result = new PluginResult(
								PluginResult.Status.ERROR, 
								errorJson(MMultiError.INVALID_PARAMETER));
					}
					else if (config.getUrl() == null || "".equals(config.getUrl()))
					{
						result = new PluginResult(
								PluginResult.Status.ERROR, 
								errorJson(MMultiError.INVALID_PARAMETER));
					}
					else
					{
						openWebview(config, this, callbackId);
						
						// NO_RESULT with keepCallback true keeps callbackId usable, since the same
						// id goes to openWebview for later replies through accept.
						result = new PluginResult(
								PluginResult.Status.NO_RESULT);
						
						final boolean keepCallback = true;
						result.setKeepCallback(keepCallback);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				
				result = new PluginResult(
						PluginResult.Status.ERROR, 
						errorJson(MMultiError.INVALID_PARAMETER));
			}
		}
		else if (action.equals("close"))
		{
			try
			{
				// isNull is true both for JSON null and for an index past the end, so [] and
				// [null] both give INVALID_PARAMETER.
				if (args.isNull(0))
				{
					result = new PluginResult(
							PluginResult.Status.ERROR, 
							errorJson(MMultiError.INVALID_PARAMETER));
				}
				else
				{
					final String uniqueId = args.getString(0);
					// Missing trailing arguments fall back to an empty effect and a duration of 1,
					// so ["home"] closes "home" with "" and 1.
					String transitionEffect = !args.isNull(1) ? args.getString(1) : "";
					final int transitionDuration = !args.isNull(2) ? args.getInt(2) : 1;
					
					boolean isExist = closeWebview(uniqueId, transitionEffect, transitionDuration);
					
					// A found webview leaves result null, which the fallback at the end turns into
					// OK.
					if(!isExist)
					{
						result = new PluginResult(
								PluginResult.Status.ERROR, 
								errorJson(MMultiError.NOT_FOUND_WEBVIEW));
					}
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				
				result = new PluginResult(
						PluginResult.Status.ERROR, 
						errorJson(MMultiError.INVALID_PARAMETER));
			}
		}
		else if (action.equals("show"))
		{
			try
			{
				if (args.isNull(0))
				{
					result = new PluginResult(
							PluginResult.Status.ERROR, 
							errorJson(MMultiError.INVALID_PARAMETER));
				}
				else
				{
					final String uniqueId = args.getString(0);
					String transitionEffect = !args.isNull(1) ? args.getString(1) : "";
					final int transitionDuration = !args.isNull(2) ? args.getInt(2) : 1;

					boolean isExist = showWebview(uniqueId, transitionEffect, transitionDuration);
					
					if(!isExist)
					{
						result = new PluginResult(
								PluginResult.Status.ERROR, 
								errorJson(MMultiError.NOT_FOUND_WEBVIEW));
					}
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				
				result = new PluginResult(
						PluginResult.Status.ERROR, 
						errorJson(MMultiError.INVALID_PARAMETER));
			}
		}
		else if (action.equals("hide"))
		{
			try
			{
				if (args.isNull(0))
				{
					result = new PluginResult(
							PluginResult.Status.ERROR, 
							errorJson(MMultiError.INVALID_PARAMETER));
				}
				else
				{
					final String uniqueId = args.getString(0);
					String transitionEffect = !args.isNull(1) ? args.getString(1) : "";
					final int transitionDuration = !args.isNull(2) ? args.getInt(2) : 1;

					boolean isExist = hideWebview(uniqueId, transitionEffect, transitionDuration);
					
					if(!isExist)
					{
						result = new PluginResult(
								PluginResult.Status.ERROR, 
								errorJson(MMultiError.NOT_FOUND_WEBVIEW));
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				
				result = new PluginResult(
						PluginResult.Status.ERROR, 
						errorJson(MMultiError.INVALID_PARAMETER));
			}
		}
		else if (action.equals("sendData"))
		{
			try
			{
				// All three arguments are required here, unlike close, show and hide, and a
				// missing one yields INVALID_PARAMETER.
				String type = args.getString(0); 
				String uniqueId = args.getString(1);
				JSONObject eventObject = args.getJSONObject(2);
				
				boolean isExist = sendData(type, uniqueId, eventObject);
				
				if(!isExist)
				{
					result = new PluginResult(
							PluginResult.Status.ERROR, 
							errorJson(MMultiError.NOT_FOUND_WEBVIEW));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				
				result = new PluginResult(
						PluginResult.Status.ERROR, 
						errorJson(MMultiError.INVALID_PARAMETER));
			}
		}
		else if (action.equals("sendDataAllWebview"))
		{
			try
			{
				String type = args.getString(0); 
				JSONObject eventObject = args.getJSONObject(1);

				// The result stays null and so becomes OK, whatever webviews are registered.
				sendDataAll(type, eventObject);
			} catch (JSONException e)
			{
				e.printStackTrace();
				
				result = new PluginResult(
						PluginResult.Status.ERROR, 
						errorJson(MMultiError.INVALID_PARAMETER));
			}
		}
		else if (action.equals("getWebviewList"))
		{
			JSONArray arr = getWebviewList();

			if (arr != null)
			{
				result = new PluginResult(
						PluginResult.Status.OK, arr);
			}
		}
		
		if(result == null)
		{
			result = new PluginResult(
					PluginResult.Status.OK);
		}
		
		return result;
	}
	
	@Override
	public void setContext(MxpActivity ctx) {
		super.setContext(ctx);
		
		// The helper is built only on the first call and later contexts do not rebuild it; ctx
		// must be an MXPBaseActivity, or the cast throws ClassCastException.
		if (helper == null)
			helper = new MultiWebviewActions((MXPBaseActivity) ctx);
	}
}

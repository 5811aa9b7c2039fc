/*
 * Plugin action handler that checks loading-indicator settings and copies them into the static
 * MxpBaseProperties fields read by LoadingPlugin, and can return them. "setProperties" reads the
 * first argument object through applyProperties into string fields, then checks each value and
 * copies the accepted ones. "getProperties" returns the current global values. Errors come back as
 * a JSON object with a code: 1 for an unknown action, 2 for a bad interval or opacity, and 3 for
 * an image name with no drawable.
 */
package com.solvador.command.loading;

import com.wellevel.mxp.module.comm.socket.codec2.FieldSpec;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.webdialog.DialogAttributeNames;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLoadingHandler extends Plugin {


	private MxpActivity activity;

	/**
	 * These raw values survive between calls. If a later setProperties call leaves out a key, the
	 * earlier value is checked and copied again.
	 */
	private String images = "";
	private String interval = "";
	private String text = "";
	private String visible = "";
	private String opacity = "";
	private String enableKeyHandler = "";

	@SuppressWarnings("unused")
	private LoadingPlugin lms = null;

	/**
	 * Overwrites a field only when hasValue accepts its key, so keys that are missing, "null" or
	 * empty keep their earlier value.
	 */
	private void applyProperties(JSONObject properties) throws JSONException {

		if (hasValue(properties, DialogAttributeNames.images)) {

			images = "";

			JSONArray images_ = properties.getJSONArray(DialogAttributeNames.images);

			// Joins the names with commas, e.g. ["a","b"] gives "a,b," and then "a,b" once the
			// trailing comma is removed.
			for (int ii = 0, mm = images_.length(); ii < mm; ii++) {
				images += images_.getString(ii) + ",";
			}
			// An empty array leaves images empty, so execute skips the image step and the global
			// images stay as they were.
			if (images.endsWith(",")) {
				images = images.substring(0, images.length() - 1);
			}

		}

		if (hasValue(properties, DialogAttributeNames.animationInterval)) {
			interval = properties.getString(DialogAttributeNames.animationInterval);
		}

		if (hasValue(properties, DialogAttributeNames.text)) {
			text = properties.getString(DialogAttributeNames.text);
		}

		if (hasValue(properties, DialogAttributeNames.visible)) {
			visible = properties.getString(DialogAttributeNames.visible);
		}

		if (hasValue(properties, DialogAttributeNames.opacity)) {
			opacity = properties.getString(DialogAttributeNames.opacity);
		}

		if (hasValue(properties, DialogAttributeNames.enableKeyHandler)) {
			enableKeyHandler = properties.getString(DialogAttributeNames.enableKeyHandler);
		}

	}

	/**
	 * A key counts as set only if it is present and its string form is neither "null" nor empty.
	 */
	private static boolean hasValue(JSONObject origin, String key) throws JSONException {

		if (origin.has(key) == false) {
			return false;
		}

		if ("null".equals(origin.getString(key))) {
			return false;
		}

		if ("".equals(origin.getString(key))) {
			return false;
		}

		return true;
	}

	/**
	 * Executes the request and returns PluginResult.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param data
	 *            JSONArry of arguments for the plugin.
	 * @param callbackId
	 *            The callback id used when calling back into JavaScript.
	 * @return A PluginResult object with a status and message.
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {

		PluginResult result = null;

		try {

			if (action.equals("setProperties")) {

				// An empty argument array changes nothing but still answers OK.
				if (data.length() > 0) {
					applyProperties(data.getJSONObject(0));
					// setProperties ("JS user definition properties") -> global
					// properties ("control global properties")

					if (!images.isEmpty()) {
						// Images are checked first and as a whole. A single name that resolves to
						// -1 or 0 returns code 3 before any setting, including the images, is
						// copied.
						String[] imageNames = images.split(",");
						for (String imageName : imageNames) {
							int resourceId = FieldSpec.getDrawableId(imageName.trim(), activity);
							if (resourceId == -1 || resourceId == 0) {
								JSONObject returnedJSON = new JSONObject();
								returnedJSON.put("code", 3);
								returnedJSON.put("message", "Not Exist Files");
								return new PluginResult(PluginResult.Status.ERROR, returnedJSON);
							}
						}
						MxpBaseProperties.loadingImages = images;
					}
					// The pattern only passes digits, so "-5" or "1.5" is ignored without error. A
					// digit string too large for int, e.g. "99999999999", makes parseInt throw and
					// returns code 2.
					if (!interval.isEmpty() && Pattern.compile("[0-9]*").matcher(interval).matches()) {
						try {
							MxpBaseProperties.loadingAnimationInterval = Integer.parseInt(interval);
						} catch (NumberFormatException e) {
							JSONObject returnedJSON = new JSONObject();
							returnedJSON.put("code", 2);
							returnedJSON.put("message", "Invalid paramter");
							return new PluginResult(PluginResult.Status.ERROR, returnedJSON);
						}
					}
					if (!text.isEmpty()) {
						MxpBaseProperties.loadingText = text;
						// Setting any text also turns on LoadingPopup.keyHandlerEnabled, which
						// LoadingPlugin checks before it resets on background and foreground.
						LoadingPopup.keyHandlerEnabled = true;
					}
					if (!visible.isEmpty()) {
						visible = visible.trim();
						// Compared case-insensitively after trimming. Any word other than true or
						// false is ignored, and the stored flag keeps its value.
						if (visible.toUpperCase().equals("TRUE")) {
							MxpBaseProperties.loadingVisible = true;
						} else if (visible.toUpperCase().equals("FALSE")) {
							MxpBaseProperties.loadingVisible = false;
						}
					}
					// The pattern accepts forms such as "0.5", ".5" or "1" but not "5." or
					// negatives, which are ignored without error. A matching value above 1, e.g.
					// "1.5", returns code 2.
					if (!opacity.isEmpty() && Pattern.compile("[0-9]*\\.?[0-9]+").matcher(opacity).matches()) {
						float opacityValue = Float.parseFloat(opacity);
						if (opacityValue < 0.0f || opacityValue > 1.0f) {
							JSONObject returnedJSON = new JSONObject();
							returnedJSON.put("code", 2);
							returnedJSON.put("message", "Invalid paramter");
							return new PluginResult(PluginResult.Status.ERROR, returnedJSON);
						}
						MxpBaseProperties.loadingOpacity = opacityValue;
					}
					if (!enableKeyHandler.isEmpty()) {
						enableKeyHandler = enableKeyHandler.trim();
						if (enableKeyHandler.toUpperCase().equals("TRUE")) {
							MxpBaseProperties.loadingEnableKeyHandler = true;
						} else if (enableKeyHandler.toUpperCase().equals("FALSE")) {
							MxpBaseProperties.loadingEnableKeyHandler = false;
						}
					}
				}

				result = new PluginResult(PluginResult.Status.OK);

			} else if (action.equals("getProperties")) {

				JSONObject returnValue = new JSONObject();
				returnValue.put(DialogAttributeNames.images, MxpBaseProperties.loadingImages);
				returnValue.put(DialogAttributeNames.animationInterval,
						MxpBaseProperties.loadingAnimationInterval);
				returnValue.put(DialogAttributeNames.text, MxpBaseProperties.loadingText);
				returnValue.put(DialogAttributeNames.visible, MxpBaseProperties.loadingVisible);
				// -1 marks an unset opacity, so the key is left out. Otherwise it is written with
				// at most one decimal, e.g. 1.0 becomes "1".
				if (MxpBaseProperties.loadingOpacity != -1) {
					DecimalFormat formatter = new DecimalFormat("#.#");
					String opacityFormat = formatter.format(MxpBaseProperties.loadingOpacity);
					returnValue.put(DialogAttributeNames.opacity, opacityFormat);
				}
				returnValue.put(DialogAttributeNames.enableKeyHandler, MxpBaseProperties.loadingEnableKeyHandler);
				result = new PluginResult(PluginResult.Status.OK, returnValue);

			} else {

				JSONObject returnedJSON = new JSONObject();
				returnedJSON.put("code", 1);
				returnedJSON.put("message", "Unknown error");

				result = new PluginResult(PluginResult.Status.ERROR, returnedJSON);

			}

		} catch (JSONException e1) {

			// Any JSON error in either action, such as a mistyped value or a failed put, returns
			// JSON_EXCEPTION with a text message rather than a code object.
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, "2 : Invalid paramter");

		}

		return result;
	}

	@Override
	public void setContext(MxpActivity parentContext) {

		new LoadingPlugin(parentContext);

		// Used by setProperties to resolve image names, so it must be set before execute handles
		// images.
		this.activity = parentContext;

		super.setContext(parentContext);
	}

}

/*
 * Bridges script calls to a native web dialog. The open action turns a path and an options object
 * into an Intent for WebDialogActivity and starts it for a result. The header actions read and
 * change the dialog's title and its two header buttons. Header settings live in the static maps of
 * HeaderPropertyStore: open resets and refills them from the options, the set actions hand new
 * values to updaters run on the UI thread, and the get actions read the maps back as JSON.
 * Close-callback data waits in a static field until the dialog returns, when onActivityResult
 * restores orientation and window flags and calls the script callback with it.
 */
package com.solvador.command.webdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.layout.LayoutWindowState;
import com.solvador.command.orientation.OrientationController;
import com.solvador.command.webdialog.model.WebDialogButtonProperties;
import com.solvador.command.webdialog.model.WebDialogCustomProperties;
import com.solvador.command.webdialog.model.WebDialogProperties;
import com.solvador.command.webdialog.model.WebDialogTitleProperties;
import com.solvador.log.MxpLogger;
import com.solvador.r2client.engine.R2DeviceEngineStatus;
import com.solvador.util.ResourcePatchManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BWebDialog extends Plugin {
	/**
	 * Tags the WebDialogActivity launch, so that onActivityResult sends the close callback only
	 * for results coming back from this dialog.
	 */
	final private static int requestCode = 3920349;
	private WebView webView;
	private LinearLayout linearLayout;
	/**
	 * Stays null until setContext runs, and every action except setCloseCallbackData dereferences
	 * it, so setContext must come before execute.
	 */
	MxpActivity activity = null;
	/**
	 * Static, so it is shared by all instances of the plugin. It is cleared at each open and
	 * overwritten by setCloseCallbackData or close, and its last value is what sendCloseCallback
	 * writes into the script call.
	 */
	static private JSONObject closeCallbackData = null;
	/**
	 * Decides whether the three set actions report OK. This class sets it false only on an
	 * interrupted wait and never sets it true, so a set call that posts no update returns whatever
	 * the flag last held, which is false before any update.
	 */
	boolean updateSucceeded = false;

	/**
	 * 拡張子付きの場合は拡張子は除外
	 */
	static int getDrawableId(String icon, Context context) {
		// Cuts at the last dot only, so "close.png" becomes "close" and "a.b.png" becomes "a.b". A
		// name with no dot is passed on unchanged.
		int lastDot = icon.lastIndexOf(".");
		if (lastDot != -1) {
			icon = icon.substring(0, lastDot);
		}
		// Looks the name up among the app's drawable resources; Resources.getIdentifier returns 0
		// when no such resource exists.
		return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
	}

	/**
	 * Copies each button key that hasValue accepts into a new model and leaves the other fields at
	 * the model's defaults. fontSize is read with getInt, so a value that is not numeric throws
	 * JSONException, and execute turns that into a JSON_EXCEPTION result.
	 */
	WebDialogButtonProperties parseButtonProperties(JSONObject args) throws JSONException {
		WebDialogButtonProperties buttonProperties = new WebDialogButtonProperties();
		if (hasValue(args, WebDialogPropertyKeys.text)) {
			buttonProperties.text = args.getString(WebDialogPropertyKeys.text);
		}
		if (hasValue(args, WebDialogPropertyKeys.image)) {
			buttonProperties.image = args.getString(WebDialogPropertyKeys.image);
		}
		if (hasValue(args, WebDialogPropertyKeys.font)) {
			buttonProperties.font = args.getString(WebDialogPropertyKeys.font);
		}
		if (hasValue(args, WebDialogPropertyKeys.fontSize)) {
			buttonProperties.fontSize = args.getInt(WebDialogPropertyKeys.fontSize);
		}
		if (hasValue(args, WebDialogPropertyKeys.highlightedImage)) {
			buttonProperties.highlightedImage = args.getString(WebDialogPropertyKeys.highlightedImage);
		}
		if (hasValue(args, WebDialogPropertyKeys.textColor)) {
			buttonProperties.textColor = args.getString(WebDialogPropertyKeys.textColor);
		}
		if (hasValue(args, WebDialogPropertyKeys.textAlign)) {
			buttonProperties.textAlign = args.getString(WebDialogPropertyKeys.textAlign);
		}
		// A missing or blank visible becomes the string "true", so a parsed button always carries
		// a visible value and parseCustomProperties always stores it.
		if (hasValue(args, WebDialogPropertyKeys.visible)) {
			buttonProperties.visible = args.getString(WebDialogPropertyKeys.visible);
		} else {
			buttonProperties.visible = "true";
		}
		return buttonProperties;
	}

	/**
	 * Handles the three header sections in turn. For each section present, it clears that
	 * section's store map and refills it with only the fields that were set. This replaces
	 * anything open stored earlier from headerTitleText, headerBackButtonText or
	 * headerCloseButtonText for the same section. Sections absent from the custom object keep
	 * their maps as they were.
	 */
	private WebDialogCustomProperties parseCustomProperties(JSONObject args) throws JSONException {
		WebDialogCustomProperties customProperties = new WebDialogCustomProperties();
		if (hasValue(args, WebDialogPropertyKeys.headerTitle)) {
			// Clearing before refilling means a key left out of the new headerTitle object is
			// dropped from the store rather than kept from before.
			HeaderPropertyStore.titleProperties.clear();
			customProperties.headerTitle = parseTitleProperties(args.getJSONObject(WebDialogPropertyKeys.headerTitle));
			if (customProperties.headerTitle.text != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.text, customProperties.headerTitle.text);
			}
			if (customProperties.headerTitle.image != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.image, customProperties.headerTitle.image);
			}
			if (customProperties.headerTitle.font != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.font, customProperties.headerTitle.font);
			}
			// fontSize is an int, so -1 marks it as unset, in the same way null marks the string
			// fields.
			if (customProperties.headerTitle.fontSize != -1) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.fontSize, customProperties.headerTitle.fontSize);
			}
			if (customProperties.headerTitle.textColor != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.textColor, customProperties.headerTitle.textColor);
			}
			if (customProperties.headerTitle.backgroundColor != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.backgroundColor, customProperties.headerTitle.backgroundColor);
			}
			if (customProperties.headerTitle.visible != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.visible, customProperties.headerTitle.visible);
			}
			if (customProperties.headerTitle.textAlign != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.textAlign, customProperties.headerTitle.textAlign);
			}
			if (customProperties.headerTitle.autoScrollDirection != null) {
				HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.autoScrollDirection, customProperties.headerTitle.autoScrollDirection);
			}
		}
		if (hasValue(args, WebDialogPropertyKeys.headerLeftButton)) {
			HeaderPropertyStore.leftButtonProperties.clear();
			customProperties.headerLeftButton = parseButtonProperties(args.getJSONObject(WebDialogPropertyKeys.headerLeftButton));
			if (customProperties.headerLeftButton.text != null) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.text, customProperties.headerLeftButton.text);
			}
			if (customProperties.headerLeftButton.image != null) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.image, customProperties.headerLeftButton.image);
			}
			if (customProperties.headerLeftButton.font != null) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.font, customProperties.headerLeftButton.font);
			}
			if (customProperties.headerLeftButton.fontSize != -1) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.fontSize, customProperties.headerLeftButton.fontSize);
			}
			if (customProperties.headerLeftButton.textColor != null) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.textColor, customProperties.headerLeftButton.textColor);
			}
			if (customProperties.headerLeftButton.highlightedImage != null) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.highlightedImage, customProperties.headerLeftButton.highlightedImage);
			}
			if (customProperties.headerLeftButton.visible != null) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.visible, customProperties.headerLeftButton.visible);
			}
			if (customProperties.headerLeftButton.textAlign != null) {
				HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.textAlign, customProperties.headerLeftButton.textAlign);
			}
		}
		// Mirrors the left-button block above, but fills rightButtonProperties from
		// headerRightButton.
		if (hasValue(args, WebDialogPropertyKeys.headerRightButton)) {
			HeaderPropertyStore.rightButtonProperties.clear();
			customProperties.headerRightButton = parseButtonProperties(args.getJSONObject(WebDialogPropertyKeys.headerRightButton));
			if (customProperties.headerRightButton.text != null) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.text, customProperties.headerRightButton.text);
			}
			if (customProperties.headerRightButton.image != null) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.image, customProperties.headerRightButton.image);
			}
			if (customProperties.headerRightButton.font != null) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.font, customProperties.headerRightButton.font);
			}
			if (customProperties.headerRightButton.fontSize != -1) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.fontSize, customProperties.headerRightButton.fontSize);
			}
			if (customProperties.headerRightButton.textColor != null) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.textColor, customProperties.headerRightButton.textColor);
			}
			if (customProperties.headerRightButton.highlightedImage != null) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.highlightedImage, customProperties.headerRightButton.highlightedImage);
			}
			if (customProperties.headerRightButton.visible != null) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.visible, customProperties.headerRightButton.visible);
			}
			if (customProperties.headerRightButton.textAlign != null) {
				HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.textAlign, customProperties.headerRightButton.textAlign);
			}
		}
		// Runs after the headerTitle block, so a headerColor overrides any backgroundColor given
		// inside headerTitle. It is written into the title map, and, unlike the section blocks, it
		// does not clear that map first.
		if (hasValue(args, WebDialogPropertyKeys.headerColor)) {
			customProperties.headerColor = args.getString(WebDialogPropertyKeys.headerColor);
			if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.backgroundColor)) {
				HeaderPropertyStore.titleProperties.remove(WebDialogPropertyKeys.backgroundColor);
			}
			HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.backgroundColor, customProperties.headerColor);
		}
		return customProperties;
	}

	/**
	 * Parses the title the same way buttons are parsed. The title has backgroundColor and
	 * autoScrollDirection instead of highlightedImage, and visible again defaults to "true".
	 */
	final WebDialogTitleProperties parseTitleProperties(JSONObject args) throws JSONException {
		WebDialogTitleProperties titleProperties = new WebDialogTitleProperties();
		if (hasValue(args, WebDialogPropertyKeys.text)) {
			titleProperties.text = args.getString(WebDialogPropertyKeys.text);
		}
		if (hasValue(args, WebDialogPropertyKeys.image)) {
			titleProperties.image = args.getString(WebDialogPropertyKeys.image);
		}
		if (hasValue(args, WebDialogPropertyKeys.font)) {
			titleProperties.font = args.getString(WebDialogPropertyKeys.font);
		}
		if (hasValue(args, WebDialogPropertyKeys.fontSize)) {
			titleProperties.fontSize = args.getInt(WebDialogPropertyKeys.fontSize);
		}
		if (hasValue(args, WebDialogPropertyKeys.textColor)) {
			titleProperties.textColor = args.getString(WebDialogPropertyKeys.textColor);
		}
		if (hasValue(args, WebDialogPropertyKeys.backgroundColor)) {
			titleProperties.backgroundColor = args.getString(WebDialogPropertyKeys.backgroundColor);
		}
		if (hasValue(args, WebDialogPropertyKeys.textAlign)) {
			titleProperties.textAlign = args.getString(WebDialogPropertyKeys.textAlign);
		}
		if (hasValue(args, WebDialogPropertyKeys.autoScrollDirection)) {
			titleProperties.autoScrollDirection = args.getString(WebDialogPropertyKeys.autoScrollDirection);
		}
		if (hasValue(args, WebDialogPropertyKeys.visible)) {
			titleProperties.visible = args.getString(WebDialogPropertyKeys.visible);
		} else {
			titleProperties.visible = "true";
		}
		return titleProperties;
	}

	private void sendCloseCallback(Intent intent) {
		// Builds a script call from the "closeCB" extra of the result intent. For example,
		// "onClose" with data {"a":1} gives onClose({"a":1}); when no data was set, string
		// concatenation of the null field gives onClose(null).
		String closeCallbackExpr = intent.getStringExtra("closeCB") + "(" + closeCallbackData + ")";
		sendJavascript(closeCallbackExpr);
	}

	private static boolean hasValue(JSONObject json, String key) throws JSONException {
		// Treats a key as absent when it is missing, empty, or reads as the text "null". That last
		// case covers both a JSON null and the literal string "null". getString turns numbers and
		// nested objects into text, so those always count as present, including an empty object.
		return json.has(key) && !"null".equals(json.getString(key)) && !"".equals(json.getString(key));
	}

	/**
	 * Dispatches on the action name. It returns JSON_EXCEPTION both for an unknown action and for
	 * any JSONException raised by missing or mistyped arguments.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (action.equals("open")) {
				// Resets the shared header maps before this dialog's options are read, so settings
				// from a previous dialog do not carry over.
				HeaderPropertyStore.reset();
				// WebDialog 起動
				Intent intent = new Intent(activity, WebDialogActivity.class);
				WebDialogProperties webDialogProperties = new WebDialogProperties();

				// 終了時に復帰させるため MxpActivity の向きを保存
				OrientationController.defaultOrientation = activity.getRequestedOrientation();

				// クローズコールバック用のデータを初期化
				closeCallbackData = null;

				// Expects exactly three leading arguments: the page path, an options object, and
				// the name of the script function to call on close. A missing or mistyped one
				// throws and ends in JSON_EXCEPTION before the dialog is started.
				String webdialogPath = args.getString(0);
				JSONObject options = args.getJSONObject(1);
				String closeCallback = args.getString(2);
				if (!webdialogPath.startsWith("http://") && !webdialogPath.startsWith("https://")) {
					if (MxpBaseProperties.useResourcePatch || R2DeviceEngineStatus.isDebuggable) {
						webdialogPath = "file://" + ResourcePatchManager.localDir.toString() + File.separator
								+ ResourcePatchManager.webRootDir + File.separator + webdialogPath;
					} else {
						webdialogPath = "file:///android_asset/www/" + webdialogPath;
					}
				}

				MxpLogger.system("option = " + options.toString());

				intent.putExtra(WebDialogPropertyKeys.url, webdialogPath);
				intent.putExtra(WebDialogPropertyKeys.closeCallback, closeCallback);
				intent.putExtra(WebDialogPropertyKeys.callbackId, callbackId);
				intent.putExtra(WebDialogPropertyKeys.isInvoke, true);
				intent.putExtra(WebDialogPropertyKeys.webDialogCall, true);

				// These three simple texts are stored both in the model and in the header maps. A
				// custom section for the same part, handled further down, clears and replaces the
				// map entry.
				if (hasValue(options, WebDialogPropertyKeys.headerTitleText)) {
					webDialogProperties.headerTitleText = options.getString(WebDialogPropertyKeys.headerTitleText);
					HeaderPropertyStore.titleProperties.put(WebDialogPropertyKeys.text, webDialogProperties.headerTitleText);
				}
				if (hasValue(options, WebDialogPropertyKeys.headerBackButtonText)) {
					webDialogProperties.headerBackButtonText = options.getString(WebDialogPropertyKeys.headerBackButtonText);
					HeaderPropertyStore.leftButtonProperties.put(WebDialogPropertyKeys.text, webDialogProperties.headerBackButtonText);
				}
				if (hasValue(options, WebDialogPropertyKeys.headerCloseButtonText)) {
					webDialogProperties.headerCloseButtonText = options.getString(WebDialogPropertyKeys.headerCloseButtonText);
					HeaderPropertyStore.rightButtonProperties.put(WebDialogPropertyKeys.text, webDialogProperties.headerCloseButtonText);
				}
				// Footer texts and header alignment go only into the model; they have no entry in
				// HeaderPropertyStore, so the get actions cannot report them.
				if (hasValue(options, WebDialogPropertyKeys.footerBackButtonText)) {
					webDialogProperties.footerBackButtonText = options.getString(WebDialogPropertyKeys.footerBackButtonText);
				}
				if (hasValue(options, WebDialogPropertyKeys.footerForwardButtonText)) {
					webDialogProperties.footerForwardButtonText = options.getString(WebDialogPropertyKeys.footerForwardButtonText);
				}

				if (hasValue(options, WebDialogPropertyKeys.headerTextAlign)) {
					webDialogProperties.headerTextAlign = options.getString(WebDialogPropertyKeys.headerTextAlign);
				}

				// Parsed after the simple texts above, which is why custom header sections take
				// precedence over them in the store.
				if (hasValue(options, WebDialogPropertyKeys.custom)) {
					JSONObject customArgs = options.getJSONObject(WebDialogPropertyKeys.custom);
					webDialogProperties.custom = parseCustomProperties(customArgs);
				}

				if (hasValue(options, WebDialogPropertyKeys.argument)) {
					Object value = options.get(WebDialogPropertyKeys.argument);
					// The argument goes into the script as it stands: a plain string is quoted, a
					// nested object gives its JSON text, so an empty object arrives as "{}" and is
					// dropped here rather than passed on.
					String arg = value instanceof String ? JSONObject.quote((String) value) : value.toString();
					if (arg != null && !"{}".equals(arg)) {
						webDialogProperties.argument = arg;
					}
				}

				// Uses the same empty-object check as argument, but reads the value with
				// getString, so an object is dropped only when its text is exactly "{}".
				if (hasValue(options, WebDialogPropertyKeys.autoScrollDirection)) {
					String autoScrollDirection = options.getString(WebDialogPropertyKeys.autoScrollDirection);
					if (autoScrollDirection != null && !"{}".equals(autoScrollDirection)) {
						webDialogProperties.autoScrollDirection = autoScrollDirection;
					}
				}

				// The whole model travels as one extra, next to the url, callback name, callback
				// id and the two flags set above.
				intent.putExtra(WebDialogPropertyKeys.properties, webDialogProperties);
				// Starts the dialog with BWebDialog.requestCode, so onActivityResult can recognise
				// its result when the dialog closes.
				this.activity.startActivityForResultKeepRunning(this, intent, requestCode);

				// Returns as soon as the dialog is launched. The close is reported later, through
				// the script callback sent from onActivityResult, not through this result.
				return new PluginResult(PluginResult.Status.OK);
			} else if (action.equals("setCloseCallbackData")) {
				// Replaces any earlier data without closing the dialog. The first argument must be
				// a JSON object, or the call returns JSON_EXCEPTION.
				closeCallbackData = args.getJSONObject(0);
				return new PluginResult(PluginResult.Status.OK);
			} else if (action.equals("close")) {
				// The data argument is optional. Without it, the data saved earlier, or null after
				// open, is what the close callback receives.
				if (args.length() > 0) {
					closeCallbackData = args.getJSONObject(0);
				}
				// Finishes the activity given to this plugin in setContext; the data above is
				// delivered later, when onActivityResult runs.
				activity.finish();
				return new PluginResult(PluginResult.Status.OK);
			} else if (action.equals("setHeaderTitleProperties")) {
				// An update is posted only when arguments were given and the root layout already
				// has child views.
				if (args.length() > 0 && this.activity.getRootLayout().getChildCount() > 0) {
					this.activity.runOnUiThread(new WebDialogTitleUpdater(this, args));
					try {
						// Waits a fixed second instead of waiting for the posted updater to
						// finish, then reports from updateSucceeded as it stands at that moment.
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						this.updateSucceeded = false;
					}
				}
				return this.updateSucceeded ? new PluginResult(PluginResult.Status.OK) : new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			} else if (action.equals("setHeaderLeftButtonProperties")) {
				// Same pattern as the title update, applied to the left header button through
				// WebDialogButtonOneUpdater.
				if (args.length() > 0 && this.activity.getRootLayout().getChildCount() > 0) {
					this.activity.runOnUiThread(new WebDialogButtonOneUpdater(this, args));
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						this.updateSucceeded = false;
					}
				}
				return this.updateSucceeded ? new PluginResult(PluginResult.Status.OK) : new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			} else if (action.equals("setHeaderRightButtonProperties")) {
				// Same pattern again for the right header button, through
				// WebDialogButtonTwoUpdater.
				if (args.length() > 0 && this.activity.getRootLayout().getChildCount() > 0) {
					this.activity.runOnUiThread(new WebDialogButtonTwoUpdater(this, args));
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						this.updateSucceeded = false;
					}
				}
				return this.updateSucceeded ? new PluginResult(PluginResult.Status.OK) : new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			} else if (action.equals("getHeaderTitleProperties")) {
				// Reports ERROR when the title view is not in the layout or nothing has been
				// stored for the title.
				TextView titleView = (TextView) this.activity.getRootLayout().findViewById(WebDialogActivity.getTitleViewId());
				if (titleView == null || HeaderPropertyStore.titleProperties.isEmpty()) {
					return new PluginResult(PluginResult.Status.ERROR);
				} else {
					// Builds the answer from the stored map rather than from the live view,
					// copying only keys that are present, so it shows the last values parsed or
					// posted.
					JSONObject titleJson = new JSONObject();
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.text)) {
						titleJson.put(WebDialogPropertyKeys.text, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.text));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.visible)) {
						titleJson.put(WebDialogPropertyKeys.visible, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.visible));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.fontSize)) {
						titleJson.put(WebDialogPropertyKeys.fontSize, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.fontSize));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.image)) {
						titleJson.put(WebDialogPropertyKeys.image, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.image));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.font)) {
						titleJson.put(WebDialogPropertyKeys.font, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.font));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.textColor)) {
						titleJson.put(WebDialogPropertyKeys.textColor, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.textColor));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.backgroundColor)) {
						titleJson.put(WebDialogPropertyKeys.backgroundColor, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.backgroundColor));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.textAlign)) {
						titleJson.put(WebDialogPropertyKeys.textAlign, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.textAlign));
					}
					if (HeaderPropertyStore.titleProperties.containsKey(WebDialogPropertyKeys.autoScrollDirection)) {
						titleJson.put(WebDialogPropertyKeys.autoScrollDirection, HeaderPropertyStore.titleProperties.get(WebDialogPropertyKeys.autoScrollDirection));
					}
					return new PluginResult(PluginResult.Status.OK, titleJson);
				}
			} else if (action.equals("getHeaderLeftButtonProperties")) {
				// Uses the same checks and copy as the title query, with the left button's key
				// set, which has highlightedImage instead of backgroundColor and
				// autoScrollDirection.
				TextView leftButtonView = (TextView) this.activity.getRootLayout().findViewById(WebDialogActivity.getBackButtonId());
				if (leftButtonView == null || HeaderPropertyStore.leftButtonProperties.isEmpty()) {
					return new PluginResult(PluginResult.Status.ERROR);
				} else {
					JSONObject leftButtonJson = new JSONObject();
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.text)) {
						leftButtonJson.put(WebDialogPropertyKeys.text, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.text));
					}
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.visible)) {
						leftButtonJson.put(WebDialogPropertyKeys.visible, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.visible));
					}
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.fontSize)) {
						leftButtonJson.put(WebDialogPropertyKeys.fontSize, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.fontSize));
					}
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.image)) {
						leftButtonJson.put(WebDialogPropertyKeys.image, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.image));
					}
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.font)) {
						leftButtonJson.put(WebDialogPropertyKeys.font, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.font));
					}
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.textColor)) {
						leftButtonJson.put(WebDialogPropertyKeys.textColor, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.textColor));
					}
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.highlightedImage)) {
						leftButtonJson.put(WebDialogPropertyKeys.highlightedImage, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.highlightedImage));
					}
					if (HeaderPropertyStore.leftButtonProperties.containsKey(WebDialogPropertyKeys.textAlign)) {
						leftButtonJson.put(WebDialogPropertyKeys.textAlign, HeaderPropertyStore.leftButtonProperties.get(WebDialogPropertyKeys.textAlign));
					}
					return new PluginResult(PluginResult.Status.OK, leftButtonJson);
				}
			} else if (action.equals("getHeaderRightButtonProperties")) {
				// Mirrors the left-button query for the right button, using the close-button view
				// id and rightButtonProperties.
				TextView rightButtonView = (TextView) this.activity.getRootLayout().findViewById(WebDialogActivity.getCloseButtonId());
				if (rightButtonView == null || HeaderPropertyStore.rightButtonProperties.isEmpty()) {
					return new PluginResult(PluginResult.Status.ERROR);
				} else {
					JSONObject rightButtonJson = new JSONObject();
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.text)) {
						rightButtonJson.put(WebDialogPropertyKeys.text, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.text));
					}
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.visible)) {
						rightButtonJson.put(WebDialogPropertyKeys.visible, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.visible));
					}
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.fontSize)) {
						rightButtonJson.put(WebDialogPropertyKeys.fontSize, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.fontSize));
					}
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.image)) {
						rightButtonJson.put(WebDialogPropertyKeys.image, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.image));
					}
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.font)) {
						rightButtonJson.put(WebDialogPropertyKeys.font, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.font));
					}
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.textColor)) {
						rightButtonJson.put(WebDialogPropertyKeys.textColor, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.textColor));
					}
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.highlightedImage)) {
						rightButtonJson.put(WebDialogPropertyKeys.highlightedImage, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.highlightedImage));
					}
					if (HeaderPropertyStore.rightButtonProperties.containsKey(WebDialogPropertyKeys.textAlign)) {
						rightButtonJson.put(WebDialogPropertyKeys.textAlign, HeaderPropertyStore.rightButtonProperties.get(WebDialogPropertyKeys.textAlign));
					}
					return new PluginResult(PluginResult.Status.OK, rightButtonJson);
				}
			}

			// Reached only when no action name matched.
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		} catch (JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}

	/**
	 * Runs for every activity result, not only the dialog's. It restores orientation and window
	 * flags first, then sends the close callback only for this plugin's request code with
	 * RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Puts back the orientation that open saved before launching the dialog.
		new OrientationController(activity).setOrientation(OrientationController.defaultOrientation);
		new LayoutWindowState(activity).updateWindowFlags();

		switch (requestCode) {
			case BWebDialog.requestCode:
				if (resultCode == Activity.RESULT_OK) {
					this.sendCloseCallback(intent);
				}
				break;
		}
		// The base class is called after the close callback is sent.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Only passes the intent on to the base class.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Keeps the activity for later calls as well as handing it to the base class. It must run
	 * before execute, whose actions read this field.
	 */
	@Override
	public void setContext(MxpActivity activity) {
		super.setContext(activity);
		this.activity = activity;
	}

	/**
	 * Only passes the layout on to the base class; this class keeps no reference to it.
	 */
	@Override
	public void setMxpLinearLayout(LinearLayout mxpLinearLayout) {
		super.setMxpLinearLayout(mxpLinearLayout);
	}

	/**
	 * Only passes the view on to the base class; the webView field is not assigned here.
	 */
	@Override
	public void setView(WebView view) {
		super.setView(view);
	}

}

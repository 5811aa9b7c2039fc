package mobile.tech.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCorePlugin;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Native dialogs for the page:
 * <ul>
 * <li>alert [message, title, buttonLabel]: one button; its press answers OK with 0;</li>
 * <li>confirm [message, title, buttonLabels]: up to three buttons from the comma-separated labels
 * (positive, neutral, negative); the press answers OK with the button's number, 1 to 3.</li>
 * </ul>
 * execute only hands the arguments to {@link #alert} and {@link #confirm}, which a subclass may
 * replace. The answer comes when the user presses a button, after execute has returned.
 */
public class Notification extends MXPCorePlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("alert")) {
			alert(args.getString(0), args.getString(1), args.getString(2), callbackContext);
			return true;
		} else if (action.equals("confirm")) {
			confirm(args.getString(0), args.getString(1), args.getString(2), callbackContext);
			return true;
		}
		return false;
	}

	/**
	 * Shows a one-button alert on the UI thread.
	 */
	public synchronized void alert(final String message, final String title, final String buttonLabel,
			final CallbackContext callbackContext) {
		mxpCore.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mxpCore.getActivity())
						.setMessage(message)
						.setTitle(title)
						.setCancelable(false)
						.setPositiveButton(buttonLabel, new Answer(0, callbackContext))
						.show();
			}
		});
	}

	/**
	 * Shows a dialog with up to three buttons (labels past the third are not shown) on the UI thread.
	 */
	public synchronized void confirm(final String message, final String title, final String buttonLabels,
			final CallbackContext callbackContext) {
		final String[] labels = buttonLabels.split(",");
		mxpCore.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dlg = new AlertDialog.Builder(mxpCore.getActivity())
						.setMessage(message)
						.setTitle(title)
						.setCancelable(false);
				if (labels.length > 0) {
					dlg.setPositiveButton(labels[0], new Answer(1, callbackContext));
				}
				if (labels.length > 1) {
					dlg.setNeutralButton(labels[1], new Answer(2, callbackContext));
				}
				if (labels.length > 2) {
					dlg.setNegativeButton(labels[2], new Answer(3, callbackContext));
				}
				dlg.show();
			}
		});
	}

	/** A button press: closes the dialog and answers OK with the button's number. */
	private static class Answer implements DialogInterface.OnClickListener {

		private final int button;
		private final CallbackContext callbackContext;

		Answer(int button, CallbackContext callbackContext) {
			this.button = button;
			this.callbackContext = callbackContext;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, button));
		}
	}
}

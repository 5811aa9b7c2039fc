/*
 * Copies the first string argument of a JavaScript call to the system clipboard as plain text. The
 * copy runs on the UI thread, and "ok" is reported straight away.
 */
package com.wellevel.mobile.bridge;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class CopyPlugin extends Plugin {
	/**
	 * Shared between execute and the posted Runnable, so the Runnable copies whatever value this
	 * field holds when it runs.
	 */
	String text = "";	
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try {
			// If argument 0 is missing or is not a string, the exception is only printed. The
			// field then keeps its previous value, which is "" on the first call.
			text = data.getString(0);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		// The clipboard write is posted, not awaited, so the OK result below does not show whether
		// the copy actually happened.
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				// Below API 11 the legacy setText call is used; from API 11 on the text goes in as
				// a ClipData labelled "copy data".
				if (Build.VERSION.SDK_INT < 11) {
					ClipboardManager clipboard = (ClipboardManager) ctx.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				} else {
					ClipboardManager clipboard = (ClipboardManager) ctx.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = ClipData.newPlainText("copy data", text);
					clipboard.setPrimaryClip(clip);
				}
			}
		});

		return new PluginResult (PluginResult.Status.OK, "ok");
    }
	
}

/*
 * Plugs an activity's root layout and MXPWebView into the base delegator's protected fields, wraps
 * the global cookie sync manager and forwards script decryption to the ScriptLoader created in
 * onCreate. The bound state lives on the web view, and the base field is kept in step.
 */
package com.solvador.command;

import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.solvador.api.PluginManager;

public final class MxpCookieDelegator extends MxpBaseDelegator{

	public MxpCookieDelegator(MXPBaseActivity mxp) {

		super(mxp);
	}

	public static void startCookieSync() {

		CookieSyncManager.getInstance().startSync();
	}

	public static void stopCookieSync() {

		CookieSyncManager.getInstance().stopSync();
	}

	public final String decryptScript(String org, String packageName) {

		return decryptedJavascriptManager.decryptScript(org, packageName);
	}

	public final void setRootLayout(LinearLayout ll) {

		root = ll;
	}

	public final void setAppView(MXPWebView app) {

		appView = app;
		((PluginManager)appView.pluginManager).setCurrentAppView(appView);
	}

	@Override
	public final boolean isBounds() {

		// Reads from the view, so setAppView must be called first.
		return appView.isBound();
	}

	@Override
	public final void setBounds(boolean value) {

		appView.setBound(value);
		super.setBounds(value);
	}
}

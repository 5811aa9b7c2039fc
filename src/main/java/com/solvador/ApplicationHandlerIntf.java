/*
 * Declares the three application lifecycle callbacks a handler receives, each given the
 * Application, as a native plugin type.
 */
package com.solvador;

import android.app.Application;
import android.content.res.Configuration;

import com.solvador.nativeapi.MXPNativePluginIF;

public interface ApplicationHandlerIntf extends MXPNativePluginIF {

	void onConfigurationChanged(Application app, Configuration config);

	void onCreate(Application app);

	void onLowMemory(Application app);
}

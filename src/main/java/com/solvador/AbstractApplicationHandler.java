/*
 * Gives application handlers empty defaults for the create, configuration-change and low-memory
 * callbacks, so a subclass overrides only what it needs.
 */
package com.solvador;

import android.app.Application;
import android.content.res.Configuration;

public abstract class AbstractApplicationHandler implements ApplicationHandlerIntf {
	

	public AbstractApplicationHandler() {
		// nothing
	}

	@Override
	public void onConfigurationChanged(Application app, Configuration config) {
		// nothing
	}

	@Override
	public void onCreate(Application app) {
		// nothing
	}

	@Override
	public void onLowMemory(Application app) {
		// nothing
	}
}

/*
 * Drives the EngineVersion service through an app started by AppBridge and compares the callback
 * script each call produces. A getVersion call carrying the page's version must answer OK and log
 * both versions. An empty argument array must answer status 8, the ordinal of JSON_EXCEPTION, with
 * its stock message.
 */
package com.solvador.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Service "EngineVersion": getVersion logs the page's version beside the engine's, which it reads
 * from the shipped /com/solvador/EngineVersion.properties, and answers OK.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineVersionTest {

	/**
	 * JUnit makes a fresh instance per test, so this holds the static level from before the test
	 * changes it.
	 */
	private final int consoleLogLevel = MxpBaseProperties.ConsoleLogLevel;

	@After
	public void restoreLogLevel() {
		MxpBaseProperties.ConsoleLogLevel = consoleLogLevel;
	}

	@Test
	public void getVersionLogsTheShippedVersion() throws Exception {
		Properties shipped = new Properties();
		try (InputStream in = EngineVersion.class.getResourceAsStream("/com/solvador/EngineVersion.properties")) {
			shipped.load(in);
		}
		__Template__ app = AppBridge.start();
		MxpBaseProperties.ConsoleLogLevel = 0; // system messages on
		// Status 1 is the ordinal of OK; the message is the empty string quoted as JSON.
		assertEquals("javascript:mxpCore.callbackSuccess('v1',{\"status\":1,\"message\":\"\",\"keepCallback\":false});",
				AppBridge.exec(app, "EngineVersion", "getVersion", "v1", "[\"js-2.1\"]"));
		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			logged += item.msg + "\n";
		}
		// The trailing newline makes the match end with the whole log message, so a longer version
		// would not pass.
		assertTrue(logged.contains("[EngineJsVersion]js-2.1\n"));
		assertTrue(logged.contains("[EngineLibVersion]" + shipped.getProperty("version") + "("
				+ shipped.getProperty("time") + ")\n"));

		// the page's version is required
		assertEquals("javascript:mxpCore.callbackError('v2',{\"status\":8,\"message\":\"JSON error\",\"keepCallback\":false});",
				AppBridge.exec(app, "EngineVersion", "getVersion", "v2", "[]"));
	}
}

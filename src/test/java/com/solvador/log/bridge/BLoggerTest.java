package com.solvador.log.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import mobile.tech.core.ExposedJsApi;
import mobile.tech.core.MXPCoreWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The page logs through the "Logger" service; the handlers that assets/hybridapp.xml names write
 * under external storage (file log: level INFO, hangou8/log; transactions: one file a day,
 * hangou8/transactionLog).
 */
@RunWith(RobolectricTestRunner.class)
public class BLoggerTest {

	private __Template__ app;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = AppBridge.start();
	}

	/** A logging action: it answers nothing (the callback stays open), so only the call is made. */
	private void log(String action, String message) throws Exception {
		Field field = MXPCoreWebView.class.getDeclaredField("exposedJsApi");
		field.setAccessible(true);
		((ExposedJsApi) field.get(app.appView)).exec("Logger", action, "log", "[\"" + message + "\"]");
		AppBridge.run(app, 200);
	}

	/** The text of the only file in the log directory dir. */
	private static String onlyFile(String dir) throws Exception {
		File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
		assertEquals(1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
	}

	@Test
	public void messagesAtOrAboveTheFileLevelReachTheLogFile() throws Exception {
		log("logDebug", "below the level");
		log("logINFO", "shop opened");
		log("logError", "payment failed");
		AppBridge.finish();

		String text = onlyFile("hangou8/log");
		assertTrue(text, text.contains("<INFO> shop opened\n<ERROR> payment failed\n"));
		assertFalse(text, text.contains("below the level"));
	}

	@Test
	public void transactionsStartedAndEndedFromThePageGoToTheDaysTransactionFile() throws Exception {
		assertTrue(AppBridge.exec(app, "Logger", "startLog", "t1", "[]").startsWith("javascript:mxpCore.callbackSuccess('t1'"));
		log("logDebug", "cart checked");
		String end = AppBridge.exec(app, "Logger", "endLog", "t2", "[]");
		assertTrue(end, end.startsWith("javascript:mxpCore.callbackSuccess('t2'") && end.contains("<DEBUG> cart checked"));

		AppBridge.exec(app, "Logger", "startLog", "t3", "[]");
		log("logWarn", "stock low");
		AppBridge.exec(app, "Logger", "endLog", "t4", "[]");

		// enableSingleFile: both transactions of the day stay in the one file
		String text = onlyFile("hangou8/transactionLog");
		assertTrue(text, text.contains("<DEBUG> cart checked") && text.contains("<WARN> stock low"));
		assertTrue(AppBridge.exec(app, "Logger", "endLog", "t5", "[]").startsWith("javascript:mxpCore.callbackError('t5'"));
	}

	@Test
	public void logFilesAreListedBeforeAnyTransactionWasStarted() throws Exception {
		// no startLog yet: the transaction directory does not exist
		String[] logFiles = new File(Environment.getExternalStorageDirectory(), "hangou8/log").list();
		assertEquals(1, logFiles.length);
		assertEquals(AppBridge.success("r1", "[\"" + logFiles[0] + "\"]"), AppBridge.exec(app, "Logger", "readEntries", "r1", "[]"));
	}
}

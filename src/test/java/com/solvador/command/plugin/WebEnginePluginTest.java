/*
 * Calls the started app's WebChromeClient.onJsPrompt directly, the way a page's prompt(message,
 * defaultValue) would reach it. The default value carries the request: the decrypt getter, or
 * "mxpmam:" followed by an action and a callback id. The prompt result tells what the app
 * answered. MAM answers arrive later as callback JS loaded into the web view.
 */
package com.solvador.command.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.solvador.testsupport.AppBridge;
import com.solvador.util.crypto.BaseAesCipher;
import com.solvador.util.crypto.FileCipher;
import com.wellevel.hangou8prod.__Template__;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's prompt() requests that WebEnginePlugin answers, through the started app's chrome
 * client: prompt(message, defaultValue) with the request prefix in the default value.
 */
@RunWith(RobolectricTestRunner.class)
public class WebEnginePluginTest {

	/**
	 * The result's confirm handler does nothing, and onJsPrompt must return true, meaning the app
	 * handled the prompt itself. The answer is whatever the app confirmed the prompt with.
	 */
	private static String prompt(__Template__ app, String url, String message, String defaultValue) {
		WebChromeClient chrome = shadowOf(app.appView).getWebChromeClient();
		JsPromptResult result = new JsPromptResult(r -> { });
		assertTrue(chrome.onJsPrompt(app.appView, url, message, defaultValue, result));
		return result.getStringResult();
	}

	@Test
	public void encryptedPageScriptIsServedDecrypted() throws Exception {
		__Template__ app = AppBridge.start();
		// Non-ASCII characters in the script check that the decrypt round trip keeps UTF-8 intact.
		String script = "var secret = '\u79d8\u5bc6';";
		File file = new File(app.getFilesDir(), "www/js/secret.js");
		file.getParentFile().mkdirs();
		// encrypted as the project's own cipher does (FileCipher's stream format, BaseAesCipher)
		Method encrypt = FileCipher.class.getDeclaredMethod("encryptStream", InputStream.class, OutputStream.class);
		encrypt.setAccessible(true);
		try (OutputStream out = new FileOutputStream(file)) {
			encrypt.invoke(new FileCipher(new BaseAesCipher()), new ByteArrayInputStream(script.getBytes("UTF-8")), out);
		}
		// The app's own page URL, so the prompt comes from a host the whitelist names.
		String page = AppBridge.page(app);
		String get = "window.MXPAndroidLoadModule.getDecryptedJavaScript()";

		assertEquals(script, prompt(app, page, "www/js/secret.js", get));
		// a page from a host the whitelist does not name gets nothing
		assertEquals("", prompt(app, "http://example.com/", "www/js/secret.js", get));
	}

	@Test
	public void mamRequestIsAnsweredToThePage() throws Exception {
		__Template__ app = AppBridge.start();
		String page = AppBridge.page(app);

		// The account is created before the login, so the login that follows can find it; the
		// message holds the JSON arguments.
		prompt(app, page, "[{\"user_id\":\"kim\",\"user_pwd\":\"pw1\"}]", "mxpmam:[\"createAccount\",\"m1\"]");
		AppBridge.run(app, 100);
		prompt(app, page, "[\"kim\",\"pw1\"]", "mxpmam:[\"login\",\"m2\"]");
		AppBridge.run(app, 100);
		// A successful login answers the page with the user id.
		assertEquals("javascript:mxpCore.callbackSuccess('m2',{\"status\":1,\"message\":\"kim\",\"keepCallback\":false});",
				shadowOf(app.appView).getLastLoadedUrl());
	}

	@Test
	public void aMamRequestWhoseArgumentsAreNotJsonCancelsThePrompt() throws Exception {
		__Template__ app = AppBridge.start();
		WebChromeClient chrome = shadowOf(app.appView).getWebChromeClient();
		JsPromptResult result = new JsPromptResult(r -> { });
		// The message "kim" is not a JSON array, so the request cannot be read and the prompt is
		// cancelled rather than answered.
		assertTrue(chrome.onJsPrompt(app.appView, AppBridge.page(app), "kim", "mxpmam:[\"login\",\"m3\"]", result));
		assertTrue(shadowOf((JsResult) result).wasCancelled());
	}
}

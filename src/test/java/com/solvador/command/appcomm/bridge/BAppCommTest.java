/*
 * Drives the "BAppComm" service through AppBridge.exec and compares each returned javascript:
 * callback with an expected success (status 1) or error (status 9) string. The call helper gives
 * each request its own callback id and then rewrites it to 'id', so the two templates fit every
 * result. Each test starts its own app before its first call.
 */
package com.solvador.command.appcomm.bridge;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Service "BAppComm": values kept as user data of an account of the type in res/xml/authenticator.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class BAppCommTest {

	/**
	 * The %s takes the message as JSON text, so a string message must carry its own quotes, as in
	 * ok("\"token\"").
	 */
	private static final String OK = "javascript:mxpCore.callbackSuccess('id',{\"status\":1,\"message\":%s,\"keepCallback\":false});";
	private static final String ERROR = "javascript:mxpCore.callbackError('id',{\"status\":9,\"message\":%s,\"keepCallback\":false});";

	private __Template__ app;
	/**
	 * JUnit 4 makes a new instance for each test method, so ids restart at ac1 in every test.
	 */
	private int calls;

	/** Calls with a fresh callback id; returns the callback text with that id as 'id'. */
	private String call(String action, String args) throws Exception {
		String id = "ac" + (++calls);
		// The id is matched with its quotes, so 'ac1' cannot match part of 'ac10'.
		return AppBridge.exec(app, "BAppComm", action, id, args).replace("'" + id + "'", "'id'");
	}

	private static String ok(String message) {
		return String.format(OK, message);
	}

	private static String error(String message) {
		return String.format(ERROR, message);
	}

	@Test
	public void valueIsSetReadCheckedAndRemoved() throws Exception {
		app = AppBridge.start();
		assertEquals(ok("\"token\""), call("set", "[\"com.peer\",\"token\",\"abc\"]"));
		// Reading the user data straight from AccountManager shows that set stores the value under
		// an account named by the first argument.
		Account account = new Account("com.peer", "com.wellevel.hangou8prod");
		assertEquals("abc", AccountManager.get(app).getUserData(account, "token"));
		assertEquals(ok("{\"key\":\"token\",\"result\":\"abc\"}"), call("get", "[\"com.peer\",\"token\"]"));
		// exist reports its answer as the string "true" or "false", not as a JSON boolean.
		assertEquals(ok("{\"key\":\"token\",\"result\":\"true\"}"), call("exist", "[\"com.peer\",\"token\"]"));
		assertEquals(ok("\"token\""), call("remove", "[\"com.peer\",\"token\"]"));
		assertEquals(ok("{\"key\":\"token\",\"result\":\"false\"}"), call("exist", "[\"com.peer\",\"token\"]"));
	}

	/** removeList checks every key first: one missing key removes none. */
	@Test
	public void listIsSetAndRemoved() throws Exception {
		app = AppBridge.start();
		assertEquals(ok("\"OK\""), call("setList", "[\"com.peer\",{\"keys\":[\"a\",\"b\"],\"values\":[\"1\",\"2\"]}]"));
		assertEquals(ok("{\"key\":\"b\",\"result\":\"2\"}"), call("get", "[\"com.peer\",\"b\"]"));
		assertEquals(error("{\"code\":2,\"message\":\"key[c] is not exist. does not exist.\"}"),
				call("removeList", "[\"com.peer\",{\"keys\":[\"a\",\"c\"]}]"));
		assertEquals(ok("{\"key\":\"a\",\"result\":\"true\"}"), call("exist", "[\"com.peer\",\"a\"]"));
		assertEquals(ok("\"OK\""), call("removeList", "[\"com.peer\",{\"keys\":[\"a\",\"b\"]}]"));
		assertEquals(ok("{\"key\":\"b\",\"result\":\"false\"}"), call("exist", "[\"com.peer\",\"b\"]"));
	}

	@Test
	public void missingKeyAndEmptyParameterAreReported() throws Exception {
		app = AppBridge.start();
		assertEquals(error("{\"code\":2,\"message\":\"nothing does not exist.\"}"), call("get", "[\"com.peer\",\"nothing\"]"));
		assertEquals(error("{\"code\":3,\"message\":\"A parameter is missing or empty.\"}"), call("set", "[\"\",\"k\",\"v\"]"));
	}
}

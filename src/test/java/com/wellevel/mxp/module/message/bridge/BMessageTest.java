/*
 * Each test starts the app and points BMessage at the message directory and the resource name
 * "message", then sets a locale and reads messages. call rewrites the callback id to 'm', so ok
 * can build the expected statement without tracking ids.
 */
package com.wellevel.mxp.module.message.bridge;

import static org.junit.Assert.assertEquals;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's BMessage calls, from the app's start through the JS bridge, on assets/message/message_<locale>.xml. */
@RunWith(RobolectricTestRunner.class)
public class BMessageTest {
	private __Template__ app;
	private int id;

	@Before
	public void setUp() throws Exception {
		app = AppBridge.start();
		// The directory and name are set before any locale, since the lookups need both.
		call("setDirectory", "[\"message\",true]");
		call("setResourceName", "[\"message\"]");
	}

	private String call(String action, String args) throws Exception {
		// the callback id in the answer is replaced by "m"
		String cb = "m" + (++id);
		return AppBridge.exec(app, "BMessage", action, cb, args).replace("('" + cb + "'", "('m'");
	}

	private static String ok(String message) {
		// A success has status 1 and keepCallback false.
		return "javascript:mxpCore.callbackSuccess('m',{\"status\":1,\"message\":" + message + ",\"keepCallback\":false});";
	}

	@Test
	public void messagesWithParametersInTwoLocales() throws Exception {
		call("setUserLocale", "[\"ko\"]");
		// The parameters fill the @ marks of the template in order.
		assertEquals(ok("\"안녕하세요 민수님, 새 메시지가 3개 있습니다.\""),
				call("getMessageWithParams", "[\"greeting\",[\"민수\",\"3\"]]"));
		// en_US has no file of its own: message_en.xml serves it
		call("setUserLocale", "[\"en_US\"]");
		assertEquals(ok("\"en_US\""), call("getCurrentLocale", "[]"));
		// "Ann" and "2" replace the two @ marks of the greeting shown below.
		assertEquals(ok("\"Hello Ann, you have 2 new messages.\""),
				call("getMessageWithParams", "[\"greeting\",[\"Ann\",\"2\"]]"));
		// getAllMessage returns the templates with their @ marks unfilled.
		assertEquals(ok("{\"greeting\":\"Hello @, you have @ new messages.\",\"farewell\":\"Goodbye.\"}"),
				call("getAllMessage", "[]"));
	}

	@Test
	public void unknownKeyGivesTheErrorResult() throws Exception {
		call("setUserLocale", "[\"en\"]");
		assertEquals(ok("\"Goodbye.\""), call("getMessage", "[\"farewell\"]"));
		// An unknown key answers with status 9 and the message Error.
		assertEquals("javascript:mxpCore.callbackError('m',{\"status\":9,\"message\":\"Error\",\"keepCallback\":false});",
				call("getMessage", "[\"nosuch\"]"));
	}
}

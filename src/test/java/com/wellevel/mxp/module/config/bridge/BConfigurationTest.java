/*
 * Exercises the XML document service through AppBridge.exec, which returns the javascript:
 * statement the page would receive; call reduces that to ok: or error: plus the message JSON.
 * Tests build a document in memory, save it to the app's files directory, load it back after
 * starting another document, and query elements and attributes by path. A document shipped in the
 * assets is loaded as well.
 */
package com.wellevel.mxp.module.config.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page builds, saves, loads and queries XML documents through the BConfiguration service. */
@RunWith(RobolectricTestRunner.class)
public class BConfigurationTest {

	private __Template__ app;
	/**
	 * Gives each call its own callback id: c1, c2 and so on.
	 */
	private int calls;

	/** Runs the action and returns "ok:" or "error:" followed by the result's message JSON. */
	private String call(String action, String args) throws Exception {
		String js = AppBridge.exec(app, "BConfiguration", action, "c" + ++calls, args);
		// The offset 10 skips "message": exactly, and the cut ends before ,"keepCallback", so a
		// message of "Hangou" comes back with its quotes.
		String message = js.substring(js.indexOf("\"message\":") + 10, js.indexOf(",\"keepCallback\""));
		return (js.contains("callbackSuccess(") ? "ok:" : "error:") + message;
	}

	@Test
	public void documentSavedThenLoadedGivesBackElementsAndAttributes() throws Exception {
		app = AppBridge.start();
		assertEquals("ok:\"\"", call("initData", "[\"shop\"]"));
		assertEquals("ok:\"\"", call("addElement", "[\"shop\",\"name\",\"Hangou\"]"));
		assertEquals("ok:\"\"", call("addElementArray", "[\"shop\",{\"city\":\"Seoul\"}]"));
		assertEquals("ok:\"\"", call("addAttribute", "[\"shop/name\",\"lang\",\"ko\"]"));
		assertEquals("ok:\"\"", call("addAttrArray", "[\"shop/city\",{\"zip\":\"04524\"}]"));
		// An empty directory argument puts the file in getFilesDir.
		assertEquals("ok:\"\"", call("saveFile", "[\"\",\"shop.xml\"]"));
		assertTrue(new File(app.getFilesDir(), "shop.xml").isFile());

		// A different document is started first, so the queries below only pass if loadFile really
		// read shop.xml back.
		assertEquals("ok:\"\"", call("initData", "[\"other\"]"));
		assertEquals("ok:\"\"", call("loadFile", "[\"\",\"shop.xml\",false]"));
		assertEquals("ok:\"Hangou\"", call("getString", "[\"name\"]"));
		// The second argument is the default value, which is not used when the element exists.
		assertEquals("ok:\"Seoul\"", call("getString", "[\"city\",\"none\"]"));
		assertEquals("ok:\"ko\"", call("getAttribute", "[\"shop/name\",\"lang\"]"));
		// The wildcard path covers the children of shop; only city has zip, so the array holds one
		// value.
		assertEquals("ok:[\"04524\"]", call("getAttributeArray", "[\"shop/*\",\"zip\"]"));
		assertEquals("ok:\"1\"", call("getElementCount", "[\"shop\",\"city\"]"));

		// a document shipped in the assets
		assertEquals("ok:\"\"", call("loadFile", "[\"\",\"hybridapp.xml\",true]"));
		assertEquals("ok:\"hangou8\"", call("getString", "[\"mxpServiceId\"]"));
	}

	@Test
	public void queriesForMissingElementsGiveTheErrorResult() throws Exception {
		app = AppBridge.start();
		call("initData", "[\"shop\"]");
		call("addElement", "[\"shop\",\"name\",\"Hangou\"]");
		// A missing element answers with the error callback, whose message is empty or the given
		// default.
		assertEquals("error:\"\"", call("getString", "[\"street\"]"));
		assertEquals("error:\"none\"", call("getString", "[\"street\",\"none\"]"));
		assertEquals("error:\"Error\"", call("getElementCount", "[\"shop\",\"street\"]"));
		assertEquals("ok:\"\"", call("deleteElement", "[\"shop\",\"name\"]"));
		// After name is deleted, reading its attribute fails.
		assertEquals("error:\"Error\"", call("getAttribute", "[\"shop/name\",\"lang\"]"));
	}
}

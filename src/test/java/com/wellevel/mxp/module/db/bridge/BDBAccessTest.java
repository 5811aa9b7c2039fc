/*
 * Runs BDBAccess on Robolectric's SQLite through AppBridge.exec: databases copied from the assets
 * or created new, queries with {key} placeholders bound from a map, batch inserts from arrays,
 * paging, transactions with queued queries, and closing. setUp clears the database singletons by
 * reflection before starting the app, so each test builds new ones. call checks that the statement
 * is a success or error callback for its own id, then cuts out the message JSON.
 */
package com.wellevel.mxp.module.db.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;
import com.wellevel.mxp.module.db.DbManager;
import com.wellevel.mxp.module.db.DbOpenHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's BDBAccess calls on Android's SQLite, from the app's start through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class BDBAccessTest {
	private __Template__ app;
	private int id;

	@Before
	public void setUp() throws Exception {
		// DbManager and DbOpenHelper are process-wide singletons: drop the previous test's ones
		for (Class<?> c : new Class<?>[] { DbManager.class, DbOpenHelper.class }) {
			// Sets the static field instance to null; this must happen before AppBridge.start, or
			// a previous test's open database would carry over.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = AppBridge.start();
	}

	/** Calls BDBAccess; returns the callback's message JSON, prefixed with "error:" for an error callback. */
	private String call(String action, String args) throws Exception {
		String cb = "db" + (++id);
		String js = AppBridge.exec(app, "BDBAccess", action, cb, args);
		String prefix = "javascript:mxpCore.callback";
		boolean error = js.startsWith(prefix + "Error('" + cb + "',");
		// Fails, showing the statement, when it is neither callback for this id.
		assertTrue(js, error || js.startsWith(prefix + "Success('" + cb + "',"));
		// lastIndexOf keeps any earlier ,"keepCallback" inside the message from cutting it short.
		String message = js.substring(js.indexOf("\"message\":") + 10, js.lastIndexOf(",\"keepCallback\""));
		return error ? "error:" + message : message;
	}

	private String list(String sql) throws Exception {
		return call("selectDataList", "[\"" + sql + "\"]");
	}

	@Test
	public void rowsGoInAndComeOutOfTheDatabaseCopiedFromAssets() throws Exception {
		// true asks for the database to be copied from the assets.
		assertEquals("\"\"", call("openDB", "[\"sample\",true]"));
		assertEquals("true", call("isOpen", "[]"));
		// the row shipped in assets/sample.db
		assertEquals("{\"name\":\"from assets\"}",
				call("selectSingleData", "[\"SELECT name FROM item WHERE id = {id}\",{\"id\":1}]"));
		assertEquals("\"true\"",
				call("execQuery", "[\"INSERT INTO item (id, name) VALUES ({id}, {name})\",{\"id\":2,\"name\":\"two\"}]"));
		// The arrays are aligned by index, giving three inserts: (3,c), (4,d) and (5,e).
		assertEquals("\"true\"", call("execQueryList",
				"[\"INSERT INTO item (id, name) VALUES ({id}, {name})\",{\"id\":[3,4,5],\"name\":[\"c\",\"d\",\"e\"]}]"));
		// A list result maps each column to an array of its values in row order.
		assertEquals("{\"name\":[\"from assets\",\"two\",\"c\",\"d\",\"e\"]}", list("SELECT name FROM item ORDER BY id"));
		// Rows with id above 1 are 2, 3, 4 and 5; with both numbers set to 2, the second pair, 4
		// and 5, comes back as strings.
		assertEquals("{\"id\":[\"4\",\"5\"]}",
				call("selectDataPage", "[\"SELECT id FROM item WHERE id > {min} ORDER BY id;\",{\"min\":1},2,2]"));
		assertEquals("\"true\"", call("closeDB", "[]"));
		// Once closed, queries fail with code 200.
		assertEquals("error:{\"code\":\"200\",\"message\":\"database is not opened.\"}", list("SELECT name FROM item"));
	}

	@Test
	public void rollbackUndoesTheTransactionAndDropsItsQueuedQueries() throws Exception {
		// a new database of the app's own
		assertEquals("\"\"", call("openDB", "[\"work\",false]"));
		call("execQuery", "[\"CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT)\"]");
		call("execQuery", "[\"INSERT INTO item (id, name) VALUES (1, 'kept')\"]");
		call("beginTransaction", "[]");
		// A direct query inside the transaction is undone by rollback too.
		call("execQuery", "[\"INSERT INTO item (id, name) VALUES (2, 'direct')\"]");
		// Queued for the transaction end; rollback drops it unrun.
		call("execTransactionQuery", "[\"INSERT INTO item (id, name) VALUES ({id}, 'queued')\",{\"id\":3}]");
		assertEquals("\"\"", call("rollback", "[]"));
		assertEquals("{\"name\":[\"kept\"]}", list("SELECT name FROM item"));
		// A fresh empty transaction commits, showing the query queued before rollback does not run
		// later.
		call("beginTransaction", "[]");
		assertEquals("\"\"", call("commit", "[]"));
		assertEquals("{\"name\":[\"kept\"]}", list("SELECT name FROM item"));
	}

	@Test
	public void aQueuedQueryMissingABindKeyFailsTheTransactionEndAndCommitsNothing() throws Exception {
		call("openDB", "[\"work\",false]");
		call("execQuery", "[\"CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT)\"]");
		// Both ways of ending a transaction must behave the same.
		for (String end : new String[] { "commit", "endTransaction" }) {
			call("beginTransaction", "[]");
			call("execTransactionQuery", "[\"INSERT INTO item (id, name) VALUES ({id}, 'first')\",{\"id\":1}]");
			// {name} has no value in the bind map
			call("execTransactionQuery", "[\"INSERT INTO item (id, name) VALUES ({id}, {name})\",{\"id\":2}]");
			// An unbound {name} fails the end with message "false".
			assertEquals(end, "error:\"false\"", call(end, "[]"));
			// the transaction is still open, so the first row can be undone
			assertEquals(end, "\"\"", call("rollback", "[]"));
			// No rows gives {}.
			assertEquals(end, "{}", list("SELECT name FROM item"));
		}
	}

	@Test
	public void placeholderUsedTwiceAndListQueryWithoutParameters() throws Exception {
		call("openDB", "[\"sample\",true]");
		// Both {id} bind to 7, so 'n' || 7 stores "n7".
		assertEquals("\"true\"",
				call("execQuery", "[\"INSERT INTO item (id, name) VALUES ({id}, 'n' || {id})\",{\"id\":7}]"));
		assertEquals("{\"name\":[\"n7\"]}", list("SELECT name FROM item WHERE id = 7"));
		// Without a bind map the list query runs once and clears the table.
		assertEquals("\"true\"", call("execQueryList", "[\"DELETE FROM item\"]"));
		assertEquals("{}", list("SELECT name FROM item"));
	}
}

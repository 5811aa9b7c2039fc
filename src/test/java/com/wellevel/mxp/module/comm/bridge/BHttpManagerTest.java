/*
 * Runs a loopback HttpServer on a free port and starts the app before each test, then sends
 * BHttpManager actions the way the page does. answer builds every response from the request's
 * path, headers and body, and it counts requests, so tests can check method, headers, body,
 * cookies, downloads and multipart uploads as the server received them. Most calls go through
 * AppBridge.exec and wait for the callback. send fires a call without waiting, so a cancel can be
 * issued while a slow download is still running. message strips the callback wrapper and returns
 * its JSON message.
 */
package com.wellevel.mxp.module.comm.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import mobile.tech.core.ExposedJsApi;
import mobile.tech.core.MXPCoreWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BHttpManager from the app's start: the page's calls go through the web view's exposed JS object
 * to a loopback HTTP server, and the results come back as the callback JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class BHttpManagerTest {
	private HttpServer server;
	private String base;
	/**
	 * Counts every request the server handles; the synchronous POST test expects exactly 1, so the
	 * request must not be repeated.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private __Template__ app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = AppBridge.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The server: each answer is computed from the request. */
	private void answer(HttpExchange ex) throws java.io.IOException {
		// Counted before routing, so 404 answers count too.
		requests.incrementAndGet();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String out = "ok";
		int status = 200;
		// /echo embeds the raw body as JSON, so the body must itself be JSON; for example, the
		// body {"a":[1,2]} comes back as "got":{"a":[1,2]}. /login sets the sid cookie, any path
		// starting with /file is an attachment named report.txt, /upload echoes the request's
		// Content-Type and body, and anything else answers 404 with "no <path>".
		if (path.equals("/echo")) {
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			out = "{\"method\":\"" + ex.getRequestMethod() + "\",\"x\":\"" + ex.getRequestHeaders().getFirst("X-Req")
					+ "\",\"got\":" + body + "}";
		} else if (path.equals("/login")) {
			ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
		} else if (path.startsWith("/file")) {
			ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
			out = "file body";
		} else if (path.equals("/upload")) {
			ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			out = ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body;
		} else {
			status = 404;
			out = "no " + path;
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		// The length is declared before the body, so /file/slow also announces its 9 bytes up
		// front and then delivers them slowly.
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		// Writes one byte every 100 ms, about 0.9 s for "file body", which gives the cancel time
		// to arrive; an interrupt ends the loop early.
		if (path.equals("/file/slow")) {
			for (int i = 0; i < bytes.length; i++) {
				os.write(bytes[i]);
				os.flush();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		} else {
			os.write(bytes);
		}
		ex.close();
	}

	private String exec(String action, String callbackId, String args) throws Exception {
		return AppBridge.exec(app, "BHttpManager", action, callbackId, args);
	}

	/** Calls without waiting for the callback. */
	private void send(String action, String callbackId, String args) throws Exception {
		// exposedJsApi is a private field of MXPCoreWebView; its exec gets the same four arguments
		// the page would pass.
		Field f = MXPCoreWebView.class.getDeclaredField("exposedJsApi");
		f.setAccessible(true);
		((ExposedJsApi) f.get(app.appView)).exec("BHttpManager", action, callbackId, args);
	}

	/** The "message" of a callback of the given kind (callbackSuccess / callbackError) for callbackId. */
	private static Object message(String kind, String callbackId, String js) throws Exception {
		// For example, kind callbackSuccess with id s1 gives the head
		// "javascript:mxpCore.callbackSuccess('s1',". The text between that head and the final
		// ");" is parsed as a JSON object, and its "message" is returned.
		String head = "javascript:mxpCore." + kind + "('" + callbackId + "',";
		assertTrue(js, js != null && js.startsWith(head) && js.endsWith(");"));
		return new JSONObject(js.substring(head.length(), js.length() - 2)).get("message");
	}

	private JSONObject ok(String action, String callbackId, String args) throws Exception {
		return (JSONObject) message("callbackSuccess", callbackId, exec(action, callbackId, args));
	}

	/** args of the request actions: no progress functions, then the request's properties. */
	private String request(String path, String props) {
		// Two empty strings stand for the progress functions, followed by the properties object
		// with reqUrl built from base. props is spliced in as raw JSON text, so it must hold valid
		// members without a leading comma.
		return "[\"\",\"\",{\"reqUrl\":\"" + base + path + "\"," + props + "}]";
	}

	@Test
	public void synchronousJsonPostIsSentOnceAndAnsweredAsAnObject() throws Exception {
		JSONObject response = ok("requestSynchronous", "s1", request("/echo", "\"reqMethod\":\"POST\","
				+ "\"reqHeaderValues\":{\"X-Req\":\"7\",\"Content-Type\":\"application/json\"},\"bodyData\":\"{\\\"a\\\":[1,2]}\""))
				.getJSONObject("response");
		assertEquals("POST", response.getString("method"));
		assertEquals("7", response.getString("x"));
		assertEquals(2, response.getJSONObject("got").getJSONArray("a").getInt(1));
		assertEquals(1, requests.get());
	}

	@Test
	public void errorStatusOfTheRequestActionIsAnErrorWithResponseCode() throws Exception {
		JSONObject error = (JSONObject) message("callbackError", "r1",
				exec("request", "r1", request("/missing", "\"reqMethod\":\"GET\"")));
		assertEquals(404, error.getInt("responseCode"));
	}

	@Test
	public void downloadIsWrittenToTheFileContentDispositionNames() throws Exception {
		File saved = new File(app.getFilesDir(), "report.txt");
		// With an empty path and name, the file goes into the files dir under the
		// Content-Disposition name, and the response is that file's path.
		assertEquals(saved.getPath(), ok("requestAsynchronous", "d1", request("/file",
				"\"reqMethod\":\"GET\",\"downLoadFilePath\":\"\",\"downLoadFileName\":\"\"")).getString("response"));
		assertEquals("file body", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void cancelledDownloadFailsAndLeavesNoFile() throws Exception {
		send("requestAsynchronous", "c1", request("/file/slow", "\"reqUniqueId\":\"u1\",\"reqMethod\":\"GET\","
				+ "\"downLoadFilePath\":\"\",\"downLoadFileName\":\"slow.txt\""));
		// The cancel is answered at once with an empty success message while c1 is still
		// downloading.
		assertEquals("", message("callbackSuccess", "c2", exec("requestCommCancel", "c2", "[{\"reqUniqueId\":\"u1\"}]")));
		// Waits up to 500 runs until the web view's last load is c1's own callback, which arrives
		// after the cancel.
		for (int i = 0; i < 500 && !shadowOf(app.appView).getLastLoadedUrl().contains("'c1'"); i++) {
			AppBridge.run(app, 20);
		}
		JSONObject error = (JSONObject) message("callbackError", "c1", shadowOf(app.appView).getLastLoadedUrl());
		// The cancelled download ends in callbackError with responseCode 6, and slow.txt isn't
		// left in the files dir.
		assertEquals(6, error.getInt("responseCode"));
		assertFalse(new File(app.getFilesDir(), "slow.txt").exists());
	}

	@Test
	public void serverCookiesAreTheSessionOfTheWebView() throws Exception {
		// The /login answer sets sid=s1; getSession for base/ then reads that cookie, so the
		// bridge's requests and the web view's session share cookies.
		ok("requestSynchronous", "k1", request("/login", "\"reqMethod\":\"GET\""));
		String url = "[\"" + base + "/\"";
		assertEquals("s1", ok("getSession", "k2", url + "]").getString("sid"));
		// addSession takes an object of cookie strings; the value lang=ko is read back under lang,
		// next to the existing sid.
		assertEquals("", message("callbackSuccess", "k3", exec("addSession", "k3", url + ",{\"a\":\"lang=ko\"}]")));
		JSONObject cookies = ok("getSession", "k4", url + "]");
		assertEquals("ko", cookies.getString("lang"));
		assertEquals("s1", cookies.getString("sid"));
		assertEquals("", message("callbackSuccess", "k5", exec("deleteSession", "k5", url + "]")));
		// After deleteSession, base/ has no cookies left, so getSession answers an empty object.
		assertEquals(0, ok("getSession", "k6", url + "]").length());
	}

	@Test
	public void multipartUploadThroughTheRequestActionAnswersStatusHeaderAndBody() throws Exception {
		File dir = app.getFilesDir();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "up.txt"))) {
			out.write("abc".getBytes(StandardCharsets.UTF_8));
		}
		// Each upLoadFiles entry gives the folder path, file name, form key and MIME type;
		// upLoadValues become plain form fields. The expected body puts the value part before the
		// file part, ends each part with CRLF and closes with the boundary followed by "--".
		JSONObject answer = ok("request", "m1", request("/upload", "\"reqMethod\":\"POST\",\"upLoadFiles\":[{\"path\":\""
				+ dir.getPath() + "\",\"name\":\"up.txt\",\"key\":\"doc\",\"mimeType\":\"text/plain\"}],"
				+ "\"upLoadValues\":{\"note\":\"hi\"}"));
		assertEquals(200, answer.getInt("status"));
		// The header name is matched as "Content-type", the spelling the app's answer uses.
		assertEquals("text/plain; charset=UTF-8", answer.getJSONObject("header").getString("Content-type"));
		assertEquals("multipart/form-data;boundary=-----MxpFormBoundary\n"
				+ "-------MxpFormBoundary\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n"
				+ "-------MxpFormBoundary\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"up.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nabc\r\n-------MxpFormBoundary--\r\n", answer.getString("body"));
	}
}

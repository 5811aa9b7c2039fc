package com.wellevel.mxp.module.comm.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BHttpManager from the app's start: the page's calls go through the web view's exposed JS object
 * to a loopback HTTP server, and the results come back as the callback JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class BHttpManagerTest {
	private HttpServer server;
	private String base;
	private final AtomicInteger requests = new AtomicInteger();
	public static class Host extends com.solvador.api.MxpActivity {}
	private Host app;
	private String last;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = Robolectric.buildActivity(Host.class).setup().get();
		app.init();
		app.addService("BHttpManager", BHttpManager.class.getName(), app.appView);
		last = shadowOf(app.appView).getLastLoadedUrl();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The server: each answer is computed from the request. */
	private void answer(HttpExchange ex) throws java.io.IOException {
		requests.incrementAndGet();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String out = "ok";
		int status = 200;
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
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		if (path.equals("/file/slow")) {
			for (int i = 0; i < bytes.length; i++) {
				os.write(bytes[i]);
				os.flush();
				try {
					Thread.sleep(200);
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
		Field f = MXPCoreWebView.class.getDeclaredField("exposedJsApi");
		f.setAccessible(true);
		return ((ExposedJsApi) f.get(app.appView)).exec("BHttpManager", action, callbackId, args);
	}

	/** Waits for the next callback JavaScript loaded into the web view. */
	private String loaded() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			String url = shadowOf(app.appView).getLastLoadedUrl();
			if (url != null && !url.equals(last)) {
				return last = url;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** The plugin result {"status","message","keepCallback"} of a callback, after its kind. */
	private static JSONObject result(String kind, String callbackId, String js) throws Exception {
		String head = "javascript:mxpCore." + kind + "('" + callbackId + "',";
		assertTrue(js, js.startsWith(head) && js.endsWith(");"));
		return new JSONObject(js.substring(head.length(), js.length() - 2));
	}

	private static String request(String props) {
		return "[\"\",\"\"," + props + "]";
	}

	@Test
	public void synchronousJsonPostIsSentOnceAndAnsweredAsAnObject() throws Exception {
		exec("requestSynchronous", "s1", request("{\"reqUrl\":\"" + base + "/echo\",\"reqMethod\":\"POST\","
				+ "\"reqHeaderValues\":{\"X-Req\":\"7\",\"Content-Type\":\"application/json\"},\"bodyData\":\"{\\\"a\\\":[1,2]}\"}"));
		JSONObject response = result("callbackSuccess", "s1", loaded()).getJSONObject("message").getJSONObject("response");
		assertEquals("POST", response.getString("method"));
		assertEquals("7", response.getString("x"));
		assertEquals(2, response.getJSONObject("got").getJSONArray("a").getInt(1));
		assertEquals(1, requests.get());
	}

	@Test
	public void errorStatusOfTheRequestActionIsAnErrorWithResponseCode() throws Exception {
		exec("request", "r1", request("{\"reqUrl\":\"" + base + "/missing\",\"reqMethod\":\"GET\"}"));
		JSONObject message = result("callbackError", "r1", loaded()).getJSONObject("message");
		assertEquals(404, message.getInt("responseCode"));
	}

	@Test
	public void downloadIsWrittenToTheFileContentDispositionNames() throws Exception {
		exec("requestAsynchronous", "d1", request("{\"reqUrl\":\"" + base + "/file\",\"reqMethod\":\"GET\","
				+ "\"downLoadFilePath\":\"\",\"downLoadFileName\":\"\"}"));
		File saved = new File(app.getFilesDir(), "report.txt");
		assertEquals(saved.getPath(), result("callbackSuccess", "d1", loaded()).getJSONObject("message").getString("response"));
		assertEquals("file body", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void cancelledDownloadFailsAndLeavesNoFile() throws Exception {
		exec("requestAsynchronous", "c1", request("{\"reqUniqueId\":\"u1\",\"reqUrl\":\"" + base + "/file/slow\","
				+ "\"reqMethod\":\"GET\",\"downLoadFilePath\":\"\",\"downLoadFileName\":\"slow.txt\"}"));
		assertEquals("", result("callbackSuccess", "c2", execAndLoad("requestCommCancel", "c2", "[{\"reqUniqueId\":\"u1\"}]"))
				.getString("message"));
		assertEquals(6, result("callbackError", "c1", loaded()).getJSONObject("message").getInt("responseCode"));
		assertFalse(new File(app.getFilesDir(), "slow.txt").exists());
	}

	private String execAndLoad(String action, String callbackId, String args) throws Exception {
		exec(action, callbackId, args);
		return loaded();
	}

	@Test
	public void serverCookiesAreTheSessionOfTheWebView() throws Exception {
		execAndLoad("requestSynchronous", "k1", request("{\"reqUrl\":\"" + base + "/login\",\"reqMethod\":\"GET\"}"));
		String session = "[\"" + base + "/\"]";
		assertEquals("s1", result("callbackSuccess", "k2", execAndLoad("getSession", "k2", session))
				.getJSONObject("message").getString("sid"));
		execAndLoad("addSession", "k3", "[\"" + base + "/\",{\"a\":\"lang=ko\"}]");
		JSONObject cookies = result("callbackSuccess", "k4", execAndLoad("getSession", "k4", session)).getJSONObject("message");
		assertEquals("ko", cookies.getString("lang"));
		assertEquals("s1", cookies.getString("sid"));
		execAndLoad("deleteSession", "k5", session);
		assertEquals(0, result("callbackSuccess", "k6", execAndLoad("getSession", "k6", session)).getJSONObject("message").length());
	}

	@Test
	public void multipartUploadThroughTheRequestActionAnswersStatusHeaderAndBody() throws Exception {
		File dir = app.getFilesDir();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "up.txt"))) {
			out.write("abc".getBytes(StandardCharsets.UTF_8));
		}
		exec("request", "m1", request("{\"reqUrl\":\"" + base + "/upload\",\"reqMethod\":\"POST\",\"upLoadFiles\":"
				+ "[{\"path\":\"" + dir.getPath() + "\",\"name\":\"up.txt\",\"key\":\"doc\",\"mimeType\":\"text/plain\"}],"
				+ "\"upLoadValues\":{\"note\":\"hi\"}}"));
		JSONObject message = result("callbackSuccess", "m1", loaded()).getJSONObject("message");
		assertEquals(200, message.getInt("status"));
		assertEquals("text/plain; charset=UTF-8", message.getJSONObject("header").getString("Content-type"));
		assertEquals("multipart/form-data;boundary=-----MxpFormBoundary\n"
				+ "-------MxpFormBoundary\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n"
				+ "-------MxpFormBoundary\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"up.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nabc\r\n-------MxpFormBoundary--\r\n", message.getString("body"));
	}
}

/*
 * Drives the socket service through the page bridge against a loopback ServerSocket the test owns.
 * It checks framing by length prefix and by splitter bytes, selector-based choice of a message
 * layout, field extraction, LZO and zip parsing steps, binary and text sends, and closing. Tests
 * that parse replies first configure the service with setPacketSlice, optionally setPacketParsing,
 * then setMessageSelector and setMessage, and only then connect. The peer end then writes bytes,
 * and the test waits for the page's onMsg or onRaw call. Page calls are collected by pumping the
 * Robolectric main looper and recording each javascript: URL the web view loads into a shared
 * list, from which awaitCall removes what it matches.
 */
package com.wellevel.mxp.module.comm.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.lzo_uintp;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's BSocketManagerNew service, called through the started app's JS bridge, against a
 * TCP peer on 127.0.0.1 played by this test.
 */
@RunWith(RobolectricTestRunner.class)
public class BSocketManagerNewTest {

	/**
	 * One slice rule that reads a 4-byte int at offset 0 as the frame length; in these tests that
	 * length counts the whole frame, prefix included, e.g. {0,0,0,11,'O','K'} plus "hello" is 4 +
	 * 2 + 5 = 11 bytes.
	 */
	private static final String PREFIX_SLICE = "[[{\"lengthPrefix\":{\"data\":{\"startIndex\":0,\"length\":4},"
			+ "\"type\":{\"messageType\":\"int\"}}}]]";

	private __Template__ app;
	private ServerSocket server;
	/**
	 * Page statements not yet matched by awaitCall; they persist across awaitCall calls within a
	 * test, so a call that arrives while another is awaited is kept for a later wait.
	 */
	private final List<String> loaded = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly started app, and with it a fresh service instance.
		app = AppBridge.start();
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void tearDown() throws Exception {
		// close is sent without awaiting its success callback, so tearDown never waits on the
		// looper; this also covers tests that never connected or already closed.
		exec("close", "[]", false);
		server.close();
	}

	/** Calls the service as the page does; the core runs each call on its own thread. */
	private void exec(String action, String args) throws Exception {
		// Waits for the success callback by default; the action name doubles as the callback id,
		// so the wait matches callbackSuccess('<action>'.
		exec(action, args, true);
	}

	private void exec(String action, String args, boolean awaitResult) throws Exception {
		// Because the action name is reused as the callback id, two calls of the same action in
		// one test await the same prefix, and each wait consumes one matching entry.
		PageCalls.send(app, "BSocketManagerNew", action, action, args);
		if (awaitResult) {
			awaitCall("mxpCore.callbackSuccess('" + action + "'");
		}
	}

	/** Connects the service to the test's peer and returns the peer's end. */
	private Socket connect() throws Exception {
		// Bounds accept to 5 seconds, so a connect that never reaches the peer fails the test
		// instead of hanging it.
		server.setSoTimeout(5000);
		// Arguments are the options object, then the page function for parsed messages (onMsg) and
		// the one that also gets raw data and error reports (onRaw).
		exec("connect", "[{\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + ",\"connectionTimeout\":5,"
				+ "\"recvMaxBufferSize\":1024,\"sendMaxBufferSize\":1024},\"onMsg\",\"onRaw\"]");
		// By now exec has seen connect succeed, so the connection already sits in the one-slot
		// backlog and accept returns it.
		Socket peer = server.accept();
		// Reads on the peer's end time out after 5 seconds instead of blocking forever.
		peer.setSoTimeout(5000);
		return peer;
	}

	/** Runs the main looper until the page was called with a statement starting with prefix. */
	private String awaitCall(String prefix) throws Exception {
		// Tries up to 500 rounds with a 10 ms sleep between them, which is about 5 seconds plus
		// the time the tasks take.
		for (int i = 0; i < 500; i++) {
			// Runs one task at a time and reads the last loaded URL after each one, because a
			// later load would otherwise hide an earlier one.
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				String url = shadowOf(app.appView).getLastLoadedUrl();
				if (url != null && url.startsWith("javascript:")) {
					loaded.add(url.substring("javascript:".length()));
				}
			}
			// Searches in arrival order and removes the first match; the loop returns right after
			// remove, so the iterator is never advanced past a change.
			for (String call : loaded) {
				if (call.startsWith(prefix)) {
					loaded.remove(call);
					return call;
				}
			}
			// Gives the service's background threads time to post more work to the main looper.
			Thread.sleep(10);
		}
		// The message lists every unmatched call, which shows what the page got instead.
		throw new AssertionError("no call " + prefix + " in " + loaded);
	}

	/**
	 * Parses the text between the first '(' and the last ')' as one JSON object, e.g.
	 * onMsg({"code":"OK"}); gives {"code":"OK"}; it only fits calls with a single object argument.
	 */
	private static JSONObject arg(String call) throws Exception {
		return new JSONObject(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
	}

	@Test
	public void lengthPrefixedReplyIsParsedIntoThePagesJson() throws Exception {
		exec("setPacketSlice", PREFIX_SLICE);
		// Selects layout 0 when bytes 4..5 equal "OK".
		exec("setMessageSelector", "[[{\"condition\":{\"operator\":\"==\",\"leftOperand\":{\"data\":"
				+ "{\"startIndex\":4,\"length\":2}},\"rightOperand\":\"OK\"},\"selectIndex\":0}]]");
		// Fields without startIndex are read one after another: len from bytes 0..3, code from
		// 4..5, and body ("$") from the rest of the frame.
		exec("setMessage", "[[[{\"key\":\"len\",\"data\":{\"length\":4},\"type\":{\"messageType\":\"int\"}},"
				+ "{\"key\":\"code\",\"data\":{\"length\":2},\"type\":{\"messageType\":\"byte[]\"}},"
				+ "{\"key\":\"body\",\"data\":{\"length\":\"$\"},\"type\":{\"messageType\":\"byte[]\"}}]]]");
		OutputStream out = connect().getOutputStream();
		out.write(new byte[] { 0, 0, 0, 11, 'O', 'K' });
		out.flush();
		// The frame arrives in two writes 100 ms apart, so the service must hold the first 6 bytes
		// until all 11 announced bytes are in.
		Thread.sleep(100);
		out.write("hello".getBytes());

		JSONObject message = arg(awaitCall("onMsg("));
		// len is the big-endian prefix itself: 0,0,0,11 gives 11.
		assertEquals(11, message.getInt("len"));
		assertEquals("OK", message.getString("code"));
		assertEquals("hello", message.getString("body"));
	}

	@Test
	public void aFrameNoSelectorMatchesIsReportedAndTheNextGoodFrameParses() throws Exception {
		exec("setPacketSlice", PREFIX_SLICE);
		exec("setMessageSelector", "[[{\"condition\":{\"operator\":\"==\",\"leftOperand\":{\"data\":"
				+ "{\"startIndex\":4,\"length\":2}},\"rightOperand\":\"OK\"},\"selectIndex\":0}]]");
		exec("setMessage", "[[[{\"key\":\"code\",\"data\":{\"startIndex\":4,\"length\":2}}]]]");
		OutputStream out = connect().getOutputStream();
		// "NO" fails the only selector, so this frame yields no onMsg.
		out.write(new byte[] { 0, 0, 0, 6, 'N', 'O' });
		out.flush();

		// errors go to the page's messageFn, the third argument of connect
		assertEquals(-3, arg(awaitCall("onRaw(")).getInt("code"));
		// The next frame still parses, showing the rejected frame's bytes were consumed.
		out.write(new byte[] { 0, 0, 0, 6, 'O', 'K' });
		assertEquals("OK", arg(awaitCall("onMsg(")).getString("code"));
	}

	@Test
	public void twoFramesInOneReadAreBothDelivered() throws Exception {
		// frames cut by hex delimiters above 0x7F; selectors on a number; fields without a type
		exec("setPacketSlice", "[[{\"splitter\":{\"start\":\"0xF0\",\"end\":\"0xFF\"}}]]");
		// Bytes 0..1 as an int: {0,1} gives 1, which selects layout 0, and {0,2} gives 2, which
		// selects layout 1.
		String left = "\"leftOperand\":{\"data\":{\"startIndex\":0,\"length\":2},\"type\":{\"messageType\":\"int\"}}";
		exec("setMessageSelector", "[[{\"condition\":{\"operator\":\"==\"," + left + ",\"rightOperand\":1},"
				+ "\"selectIndex\":0},{\"condition\":{\"operator\":\"==\"," + left + ",\"rightOperand\":2},"
				+ "\"selectIndex\":1}]]");
		// Layout 0 stores the byte at offset 2 under key a, and layout 1 stores it under key b.
		exec("setMessage", "[[[{\"key\":\"a\",\"data\":{\"startIndex\":2,\"length\":1}}],"
				+ "[{\"key\":\"b\",\"data\":{\"startIndex\":2,\"length\":1}}]]]");
		// Both frames go out in one write, so the service has to split a single read into two
		// messages.
		connect().getOutputStream().write(new byte[] { (byte) 0xF0, 0, 1, 'x', (byte) 0xFF,
				(byte) 0xF0, 0, 2, 'y', (byte) 0xFF });

		// The frames reach the page in the order they were sent.
		assertEquals("x", arg(awaitCall("onMsg(")).getString("a"));
		assertEquals("y", arg(awaitCall("onMsg(")).getString("b"));
	}

	@Test
	public void binaryItemsArriveByteExact() throws Exception {
		DataInputStream in = new DataInputStream(connect().getInputStream());
		// int 7 goes big-endian as 0,0,0,7, long 1 goes little-endian as 1 followed by seven
		// zeros, and hex "FF" becomes one byte: 4 + 8 + 1 = 13 bytes.
		exec("sendDataList", "[[{\"val\":\"7\",\"packetType\":\"int\"},"
				+ "{\"val\":\"1\",\"packetType\":\"long\",\"endian\":\"little\"},"
				+ "{\"val\":\"FF\",\"packetType\":\"byte\",\"dataType\":\"hex\"}],\"onSize\"]");

		byte[] received = new byte[13];
		in.readFully(received);
		assertArrayEquals(new byte[] { 0, 0, 0, 7, 1, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF }, received);
		// The size function named in the arguments is called with 13 and 13, the same count read
		// above.
		assertEquals("onSize(13,13)", awaitCall("onSize("));

		exec("close", "[]");
		// After close the peer reads end of stream (-1), so the service's socket was shut.
		assertEquals(-1, in.read());
	}

	@Test
	public void rawTextBothWaysAndThePeersCloseReachThePage() throws Exception {
		Socket peer = connect();
		// The text goes out as is, four bytes with no framing.
		exec("sendData", "[\"ping\",\"onSize\"]");
		byte[] ping = new byte[4];
		new DataInputStream(peer.getInputStream()).readFully(ping);
		assertEquals("ping", new String(ping));

		peer.getOutputStream().write("hi there\n".getBytes());
		// Without a packet slice, the newline-ended line reaches onRaw as a JSON string with the
		// newline removed.
		assertEquals("onRaw(\"hi there\");", awaitCall("onRaw("));

		peer.close();
		// The peer's close is reported on onRaw with code -2.
		assertEquals(-2, arg(awaitCall("onRaw(")).getInt("code"));
	}

	@Test
	public void lzoParsingStepInflatesTheFrameBody() throws Exception {
		exec("setPacketSlice", PREFIX_SLICE);
		// Each frame's bytes from offset 4 to the end are LZO-decompressed before selection.
		exec("setPacketParsing", "[[[{\"data\":{\"startIndex\":4,\"length\":\"$\"},"
				+ "\"operation\":{\"command\":{\"operator\":\"lzo\"}}}]]]");
		// The selector sees the inflated bytes: "lzo" only appears at offset 4 after
		// decompression.
		exec("setMessageSelector", "[[{\"condition\":{\"operator\":\"==\",\"leftOperand\":{\"data\":"
				+ "{\"startIndex\":4,\"length\":3}},\"rightOperand\":\"lzo\"},\"selectIndex\":0}]]");
		exec("setMessage", "[[[{\"key\":\"text\",\"data\":{\"startIndex\":4,\"length\":\"$\"}}]]]");
		OutputStream out = connect().getOutputStream();

		// the second body inflates to far more than five times its packed size
		for (String body : new String[] { "lzo body lzo body lzo body", "lzo ".repeat(250) }) {
			// Leaves 64 bytes of room in case the packed form comes out larger than the input.
			byte[] packed = new byte[body.length() + 64];
			// Holds the buffer's capacity going in and the packed size coming out.
			lzo_uintp packedLength = new lzo_uintp(packed.length);
			new LzoCompressor1x_1().compress(body.getBytes(), 0, body.length(), packed, 0, packedLength);
			byte[] frame = new byte[4 + packedLength.value];
			// Only the prefix's low byte is set, so each packed frame must stay under 256 bytes.
			frame[3] = (byte) frame.length;
			System.arraycopy(packed, 0, frame, 4, packedLength.value);
			out.write(frame);

			assertEquals(body, arg(awaitCall("onMsg(")).getString("text"));
		}
	}

	@Test
	public void aMessageFieldWithOnlyACommandIsTransformed() throws Exception {
		exec("setPacketSlice", PREFIX_SLICE);
		exec("setMessageSelector", "[[{\"condition\":{\"operator\":\"==\",\"leftOperand\":{\"data\":"
				+ "{\"startIndex\":4,\"length\":2}},\"rightOperand\":\"OK\"},\"selectIndex\":0}]]");
		// n has no startIndex and is read from the two bytes after code: {0,5} gives 5, and the
		// "+" command with 1 turns that into 6.
		exec("setMessage", "[[[{\"key\":\"code\",\"data\":{\"startIndex\":4,\"length\":2}},"
				+ "{\"key\":\"n\",\"data\":{\"length\":2},\"type\":{\"messageType\":\"int\"},"
				+ "\"operation\":{\"command\":{\"operator\":\"+\",\"rightOperand\":1}}}]]]");
		// Frame length 8 = 4 prefix bytes + 2 for "OK" + 2 for n.
		connect().getOutputStream().write(new byte[] { 0, 0, 0, 8, 'O', 'K', 0, 5 });

		JSONObject message = arg(awaitCall("onMsg("));
		assertEquals("OK", message.getString("code"));
		assertEquals(6, message.getInt("n"));
	}

	@Test
	public void delimitedFramesWithTheirDelimitersIncludedArrive() throws Exception {
		// splitterInclude keeps the 0x02 and 0x03 bytes in the frame, so "OK" sits at offset 1.
		exec("setPacketSlice", "[[{\"splitter\":{\"start\":\"0x02\",\"end\":\"0x03\",\"splitterInclude\":true}}]]");
		exec("setMessageSelector", "[[{\"condition\":{\"operator\":\"==\",\"leftOperand\":{\"data\":"
				+ "{\"startIndex\":1,\"length\":2}},\"rightOperand\":\"OK\"},\"selectIndex\":0}]]");
		// The "$" length takes the whole frame, delimiters included, as hex text.
		exec("setMessage", "[[[{\"key\":\"frame\",\"data\":{\"length\":\"$\"},\"type\":{\"messageType\":\"hexString\"}}]]]");
		connect().getOutputStream().write(new byte[] { 2, 'O', 'K', 3 });

		// 0x02, 'O' (0x4F), 'K' (0x4B) and 0x03 give 024F4B03; the hex case is not part of the
		// check.
		assertEquals("024F4B03", arg(awaitCall("onMsg(")).getString("frame").toUpperCase());
	}

	@Test
	public void aCorruptCompressedFrameIsReportedOnceAndTheNextFrameStillArrives() throws Exception {
		exec("setPacketSlice", PREFIX_SLICE);
		// Inflates zip data from offset 6 onwards before selection and field extraction.
		exec("setPacketParsing", "[[[{\"data\":{\"startIndex\":6,\"length\":\"$\"},"
				+ "\"operation\":{\"command\":{\"operator\":\"unzip\"}}}]]]");
		// a selector that takes every frame
		exec("setMessageSelector", "[[{\"condition\":{\"operator\":\"==\",\"leftOperand\":\"A\","
				+ "\"rightOperand\":\"A\"},\"selectIndex\":0}]]");
		exec("setMessage", "[[[{\"key\":\"body\",\"data\":{\"startIndex\":6,\"length\":\"$\"}}]]]");
		OutputStream out = connect().getOutputStream();
		// "NOPE" is not compressed data, so parsing fails and the failure is reported with code
		// -3.
		out.write(new byte[] { 0, 0, 0, 10, 'O', 'K', 'N', 'O', 'P', 'E' });
		assertEquals(-3, arg(awaitCall("onRaw(")).getInt("code"));

		// A default Deflater writes the zlib format, into the frame from offset 6.
		Deflater deflater = new Deflater();
		deflater.setInput("hello hello".getBytes());
		deflater.finish();
		byte[] frame = new byte[100];
		// The frame length is the 6 header bytes plus however many bytes the deflater produced.
		int length = 6 + deflater.deflate(frame, 6, frame.length - 6);
		frame[3] = (byte) length;
		// "OK" fills bytes 4..5, which the every-frame selector does not need but the layout
		// starts after.
		frame[4] = 'O';
		frame[5] = 'K';
		out.write(frame, 0, length);

		assertEquals("hello hello", arg(awaitCall("onMsg(")).getString("body"));
		// The one onRaw report was consumed above, so any further onRaw would mean the bad frame
		// was reported twice.
		for (String call : loaded) {
			assertFalse(call, call.startsWith("onRaw("));
		}
	}

	@Test
	public void aSecondConnectClosesThePreviousConnection() throws Exception {
		Socket first = connect();
		// A second connect on the same server socket takes the backlog slot the first one has left
		// free.
		connect();

		// The first peer reads end of stream, so the earlier connection was closed.
		assertEquals(-1, first.getInputStream().read());
	}
}

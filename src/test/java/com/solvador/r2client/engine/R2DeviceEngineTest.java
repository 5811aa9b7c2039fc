package com.solvador.r2client.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;

import com.solvador.command.MxpBaseProperties;
import com.solvador.r2client.R2ClientErrors;
import com.wellevel.hangou8prod.__Template__;

import java.io.DataInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The R2 debug engine of a debuggable app, driven by a loopback peer on port 50011 as the desktop
 * tool drives it. Each test closes the app, and with it the engine, so the port is free again.
 */
@RunWith(RobolectricTestRunner.class)
public class R2DeviceEngineTest {

	private ActivityController<__Template__> controller;
	private __Template__ app;
	private Socket peer;
	private DataInputStream in;

	@Before
	public void startDebuggableApp() throws Exception {
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
		// no patch check at this start (hybridapp.xml resourceUpdate executeOn): the engine starts
		// at once instead of once the check is answered, and only once
		MxpBaseProperties.autoPatchMode = false;
		controller = Robolectric.buildActivity(__Template__.class).setup();
		app = controller.get();
		for (int i = 0; peer == null; i++) {
			try {
				peer = new Socket("127.0.0.1", 50011);
			} catch (java.net.ConnectException e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
		peer.setSoTimeout(10000);
		in = new DataInputStream(peer.getInputStream());
	}

	@After
	public void closeApp() throws Exception {
		peer.close();
		controller.pause().stop().destroy();
		R2DeviceEngineStatus.isDebuggable = false;
		new ServerSocket(50011).close();
	}

	@Test
	public void answersStatusAndInfoThenPushesIndexHtmlInTwoChunks() throws Exception {
		send(1, 1, 0x21, 1, 1, 0x22);  // status and info requests coalesced in one read
		assertArrayEquals(bytes(0x11, 1, 0xC0, 0x21, 0), read(5));
		assertEquals(app.getPackageName(), text());
		text();  // device model
		assertArrayEquals(bytes(0x11, 1, 0xC0, 0x22, 0), read(5));
		assertEquals(app.getPackageName(), text());
		assertEquals("hangou8", text());

		pushIndexInTwoChunks("<html><body>pushed by R2</body></html>".getBytes());

		send(1, 1, 0x32);
		assertArrayEquals(bytes(1, 1, 0xC0, 0x32), read(4));
	}

	@Test
	public void splitRequestHeaderJoinedWithItsDataIsAnsweredInOrder() throws Exception {
		byte[] data = "var added = 1;".getBytes();
		byte[] header = request(2, "added.js", data.length);  // ADD www/added.js
		peer.getOutputStream().write(header, 0, 12);
		peer.getOutputStream().flush();
		Thread.sleep(300);
		byte[] rest = chunk(1, data, 0, data.length);
		peer.getOutputStream().write(ByteBuffer.allocate(header.length - 12 + rest.length)
				.put(header, 12, header.length - 12).put(rest).array());
		assertArrayEquals(bytes(1, 1, 0xC0, 0x31, 0), read(5));
		assertArrayEquals(bytes(1, 1, 1), read(3));
		assertArrayEquals(bytes(1, 1, 0xC0, 0x41, 0, 1), read(6));
		assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "www/added.js").toPath()));
	}

	@Test
	public void unknownCommandGetsErrorPacketAndDialog() throws Exception {
		send(1, 1, 0x55);
		assertArrayEquals(ByteBuffer.allocate(8).put(bytes(0, 0, 0, 0x55))
				.putInt(R2ClientErrors.R2_COMMAND_ERROR.getCode()).array(), read(8));
		String title = null;
		for (int i = 0; i < 200 && !"R2 Error".equals(title); i++) {
			Thread.sleep(10);  // the engine thread posts the dialog after its error packet
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			title = dialog == null ? null : shadowOf(dialog).getTitle().toString();
		}
		assertEquals("R2 Error", title);
	}

	@Test
	public void cancelMidTransferAnswersTheChunkInFlightBusyAndTheNextTransferWritesOnlyItsOwnBytes() throws Exception {
		byte[] old = "OLD-OLD-OLD-OLD-OLD".getBytes();
		peer.getOutputStream().write(request(3, "index.html", old.length));
		assertArrayEquals(bytes(1, 1, 0xC0, 0x31, 0), read(5));
		peer.getOutputStream().write(chunk(1, old, 0, 10));
		assertArrayEquals(bytes(1, 1, 1), read(3));
		send(1, 1, 0x32);  // the desktop tool cancels
		assertArrayEquals(bytes(1, 1, 0xC0, 0x32), read(4));
		peer.getOutputStream().write(chunk(2, old, 10, old.length));  // already on its way
		assertArrayEquals(bytes(1, 1, 0xC0, 0x41, 0x10), read(5));

		// the user closes the cancel dialog (posted before the busy reply was sent); the engine
		// thread, still alive, then answers the next transfer
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only: the engine thread has no looper to build its loading popup's animation in
		R2DeviceEngineStatus.r2ClientManager.initiallizeLoadingPopupWindow();

		pushIndexInTwoChunks("<html>new page</html>".getBytes());
	}

	/** Pushes www/index.html in two chunks as the desktop tool does (EDIT), checking each reply and the file. */
	private void pushIndexInTwoChunks(byte[] page) throws Exception {
		peer.getOutputStream().write(request(3, "index.html", page.length));
		assertArrayEquals(bytes(1, 1, 0xC0, 0x31, 0), read(5));
		peer.getOutputStream().write(chunk(1, page, 0, 10));
		assertArrayEquals(bytes(1, 1, 1), read(3));
		peer.getOutputStream().write(chunk(2, page, 10, page.length));
		assertArrayEquals(bytes(1, 1, 1), read(3));
		assertArrayEquals(bytes(1, 1, 0xC0, 0x41, 0, 1), read(6));
		assertArrayEquals(page, Files.readAllBytes(new File(app.getFilesDir(), "www/index.html").toPath()));
	}

	@Test
	public void secondEngineThatCannotBindEnds() throws Exception {
		Thread second = new Thread(new R2DeviceEngine(app));  // the app's engine holds port 50011
		second.start();
		second.join(2000);
		assertFalse(second.isAlive());
	}

	@Test
	public void anAddressOtherThanLoopbackDoesNotReachTheEngine() throws Exception {
		// Linux answers every 127.x address: a server bound to all interfaces would accept this one
		try {
			new Socket("127.0.0.2", 50011).close();
			fail("the engine accepted a connection on 127.0.0.2");
		} catch (ConnectException expected) {
		}
	}

	/** 0x31 request for one file of one under www: flag 1 remove, 2 add, 3 edit. */
	private static byte[] request(int flag, String name, long size) {
		return ByteBuffer.allocate(25 + name.length()).put(bytes(1, 1, 0x31)).putShort((short) 1)
				.putShort((short) 1).put((byte) flag).putShort((short) 0).putShort((short) 3)
				.put("www".getBytes()).putShort((short) name.length()).put(name.getBytes()).putLong(size).array();
	}

	/** 0x41 file data: chunk seq of 2 when the data is split, of 1 when it is whole. */
	private static byte[] chunk(int seq, byte[] data, int from, int to) {
		int total = to - from == data.length ? 1 : 2;
		return ByteBuffer.allocate(23 + to - from).put(bytes(1, 1, 0x41)).putShort((short) 1)
				.putShort((short) 1).putLong(data.length).putShort((short) total).putShort((short) seq)
				.putInt(to - from).put(data, from, to - from).array();
	}

	private void send(int... b) throws Exception {
		peer.getOutputStream().write(bytes(b));
	}

	private byte[] read(int n) throws Exception {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	private String text() throws Exception {
		return new String(read(in.readUnsignedShort()));
	}

	private static byte[] bytes(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
		return r;
	}
}

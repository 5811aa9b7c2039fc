/*
 * Drives the "AudioHandler" service through AppBridge.exec on a freshly started app and checks the
 * callback text each call returns. The first test takes one recorder, id m1, through create,
 * start, a second start, stop and a second stop, then checks that the file is on disk. The second
 * test denies the record permission and checks that the permission is requested and that no file
 * appears.
 */
package com.solvador.command.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Service "AudioHandler" (the device-policy subclass): recording into a file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioHandlerTest {

	@Test
	public void aRecordingStartsStopsAndLeavesItsFile() throws Exception {
		__Template__ app = AppBridge.start();
		// Granting RECORD_AUDIO first lets startRecordingAudio record, instead of asking for the
		// permission as the second test shows.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		File file = new File(app.getFilesDir(), "rec/memo.m4a");
		// The expected message is the file's absolute path as JSON writes it: quoted, with each
		// slash escaped, so /data/f becomes "\/data\/f".
		String path = "\"" + file.getAbsolutePath().replace("/", "\\/") + "\"";
		assertTrue(AppBridge.exec(app, "AudioHandler", "create", "a1", "[\"m1\",\"rec/memo.m4a\"]").contains("callbackSuccess('a1'"));
		assertTrue(AppBridge.exec(app, "AudioHandler", "startRecordingAudio", "a2", "[\"m1\"]").contains("\"message\":" + path));
		// Starting m1 again while it is still recording comes back as an error.
		assertTrue(AppBridge.exec(app, "AudioHandler", "startRecordingAudio", "a3", "[\"m1\"]").contains("callbackError('a3'"));
		assertTrue(AppBridge.exec(app, "AudioHandler", "stopRecordingAudio", "a4", "[\"m1\"]").contains("callbackSuccess('a4'"));
		assertTrue(file.isFile());
		// A recorder that is already stopped answers a second stop with an error.
		assertTrue(AppBridge.exec(app, "AudioHandler", "stopRecordingAudio", "a5", "[\"m1\"]").contains("callbackError('a5'"));
	}

	@Test
	public void withoutThePermissionItIsAskedFor() throws Exception {
		__Template__ app = AppBridge.start();
		// With the permission denied, the start fails at once, the permission is the one
		// requested, and nothing is written.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		assertTrue(AppBridge.exec(app, "AudioHandler", "startRecordingAudio", "n1", "[\"m1\",\"x.m4a\"]").contains("callbackError('n1'"));
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(!new File(app.getFilesDir(), "x.m4a").exists());
	}
}

/*
 * Robolectric tests of the "Camera" service's takePicture with arguments [quality,
 * destinationType, sourceType]. take() sends the call and returns the activity started for a
 * result, and answer() feeds a result back through the shadow activity and waits for the page's
 * callback. Source 1 starts the image-capture intent and source 0 a chooser. With destination 0
 * the page gets base64 JPEG data, and with destination 1 it gets a file URI. A cancel answers with
 * an error.
 */
package mobile.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Service "Camera" (the device-policy subclass of CameraLauncher): takePicture starts the camera
 * or the picker, and the returned picture reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLauncherTest {

	private __Template__ app;

	/** Calls takePicture [quality, destinationType, sourceType] and returns the activity it started. */
	private IntentForResult take(String callbackId, String args) throws Exception {
		PageCalls.send(app, "Camera", "takePicture", callbackId, args);
		// Lets the app run so the activity it starts has been recorded before it is read.
		AppBridge.run(app, 50);
		// Reading the next started activity also consumes it, so each take() sees its own
		// activity.
		return shadowOf(app).getNextStartedActivityForResult();
	}

	private String answer(IntentForResult started, int resultCode, Intent data, String callbackId) {
		// Delivers the result as the camera or picker would, matched by the intent that started
		// it.
		shadowOf(app).receiveResult(started.intent, resultCode, data);
		return PageCalls.await(app, callbackId);
	}

	@Test
	public void aTakenPictureReachesThePage() throws Exception {
		app = AppBridge.start();
		// A 4×3 picture, so its width of 4 can be checked after the JPEG round trip.
		Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);

		IntentForResult camera = take("t1", "[50,0,1]");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		String data = answer(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture), "t1");
		// Extracts the message string from the callback JavaScript.
		String base64 = data.replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
		byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
		assertTrue(data.startsWith("javascript:mxpCore.callbackSuccess('t1',"));
		assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

		// Destination 1 returns a URI, and JSON writes "/" as "\/", so the slashes are restored
		// before parsing.
		String uri = answer(take("t2", "[50,1,1]"), Activity.RESULT_OK, new Intent().putExtra("data", picture), "t2")
				.replaceAll(".*\"message\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
		// The URI points to a file that was actually written with content.
		assertTrue(new File(Uri.parse(uri).getPath()).length() > 0);
	}

	@Test
	public void thePickedPictureOrACancelIsAnswered() throws Exception {
		app = AppBridge.start();
		IntentForResult picker = take("g1", "[50,1,0]");
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		// A picked content URI comes back as given, with its slashes escaped.
		assertEquals("javascript:mxpCore.callbackSuccess('g1',{\"status\":1,\"message\":\"content:\\/\\/media\\/7\",\"keepCallback\":false});",
				answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")), "g1"));

		// A cancel gives status 9 with "Camera cancelled." and keepCallback false.
		assertEquals("javascript:mxpCore.callbackError('c1',{\"status\":9,\"message\":\"Camera cancelled.\",\"keepCallback\":false});",
				answer(take("c1", "[50,1,1]"), Activity.RESULT_CANCELED, null, "c1"));
	}
}

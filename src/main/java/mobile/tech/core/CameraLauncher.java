package mobile.tech.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCorePlugin;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page's camera:
 * <ul>
 * <li>takePicture [quality, destinationType, sourceType]: sourceType CAMERA (1) takes a picture with
 * the camera app, PHOTOLIBRARY (0) or SAVEDPHOTOALBUM (2) lets the user pick one; destinationType
 * DATA_URL (0) answers OK with the JPEG's Base64 text, FILE_URI (1) with the picture's URI (a
 * taken picture is saved as a JPEG in the app's files dir). quality is the JPEG quality, 0-100.</li>
 * </ul>
 * The answer comes in onActivityResult; a cancelled or failed pick answers ERROR. Any other action
 * is not taken.
 */
public class CameraLauncher extends MXPCorePlugin {

	public static final int DATA_URL = 0;
	public static final int FILE_URI = 1;

	public static final int PHOTOLIBRARY = 0;
	public static final int CAMERA = 1;
	public static final int SAVEDPHOTOALBUM = 2;

	private int mQuality;
	private int destType;
	private int srcType;
	/** The call the next activity result answers. */
	public CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("takePicture")) {
			this.callbackContext = callbackContext;
			this.mQuality = args.optInt(0, 80);
			this.destType = args.optInt(1, FILE_URI);
			this.srcType = args.optInt(2, CAMERA);
			if (srcType == CAMERA) {
				takePicture();
			} else {
				getImage();
			}
			return true;
		}
		return false;
	}

	/**
	 * Starts the camera app; it returns the picture in the result's "data" extra.
	 */
	public void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mxpCore.startActivityForResult(this, intent, srcType + 1);
	}

	/**
	 * Lets the user pick an image; the result's data is its URI.
	 */
	public void getImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		mxpCore.startActivityForResult(this, Intent.createChooser(intent, "Get Picture"), srcType + 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_CANCELED) {
			failPicture(srcType == CAMERA ? "Camera cancelled." : "Selection cancelled.");
			return;
		}
		if (resultCode != Activity.RESULT_OK || intent == null) {
			failPicture("Did not complete!");
			return;
		}
		try {
			if (srcType == CAMERA) {
				Bitmap bitmap = (intent.getExtras() != null) ? (Bitmap) intent.getExtras().get("data") : null;
				if (bitmap == null) {
					failPicture("No picture was taken.");
				} else if (destType == DATA_URL) {
					processPicture(bitmap);
				} else {
					File file = new File(mxpCore.getActivity().getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
					FileOutputStream os = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, os);
					} finally {
						os.close();
					}
					success(Uri.fromFile(file).toString());
				}
			} else {
				Uri uri = intent.getData();
				if (uri == null) {
					failPicture("No picture was selected.");
				} else if (destType == DATA_URL) {
					InputStream is = mxpCore.getActivity().getContentResolver().openInputStream(uri);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
					if (bitmap == null) {
						failPicture("The selected file is not a picture.");
					} else {
						processPicture(bitmap);
					}
				} else {
					success(uri.toString());
				}
			}
		} catch (IOException e) {
			failPicture("Error reading the picture: " + e.getMessage());
		}
	}

	/**
	 * Answers OK with the picture as Base64 JPEG text.
	 */
	public void processPicture(Bitmap bitmap) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		if (bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, jpeg)) {
			success(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
		} else {
			failPicture("Error compressing image.");
		}
	}

	private void success(String picture) {
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, picture));
	}

	public void failPicture(String err) {
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, err));
	}
}

/*
 * Holds, as a singleton, the engine script read from the "mxp.mtd" asset. On construction it loads
 * the asset's bytes, undoes a byte shift over a fixed span and Base64-decodes the result into a
 * string. getEngineJavaScript returns that string. If reading or decoding fails, the error is
 * logged and the string stays null.
 */
package com.solvador.util;

import android.content.Context;

import com.solvador.log.MxpLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

public class MxpJavascript {

	private static final int RELEASEMODE = 2;

	private Context ctx = null;
	/**
	 * Starts as RELEASEMODE, so the constructor always takes the decode branch.
	 */
	private int mode = RELEASEMODE;
	private String engineDecryptJavascript;
	private String engineJavaScript;

	private static MxpJavascript _instance = null;

	private MxpJavascript(Context ctx) {
		this.ctx = ctx;

		if (mode == MxpJavascript.RELEASEMODE) {
			try {
				byte[] encJavaScript = readFromFileByByte("mxp.mtd");
				engineDecryptJavascript = decrypt(encJavaScript);
			} catch (Exception e) {
				e.printStackTrace();
	            MxpLogger.system(e.getMessage());

			}
		}

		try {
			engineJavaScript = engineDecryptJavascript;
		} catch (Exception e) {
			e.printStackTrace();
            MxpLogger.system(e.getMessage());
		}
	}

	/**
	 * Alters the given array in place. Byte addition wraps modulo 256. The array needs at least 59
	 * bytes, so that length/2 + 30 stays within bounds; for example, length 100 touches indices 50
	 * to 79. new String uses the platform default charset.
	 */
	private String decrypt(byte[] encJavaScript) {
		// shift back the 30 bytes starting at the middle, then Base64-decode
		int start = encJavaScript.length / 2;
		int end = start + 30;
		for (int i = start; i < end; i++) {
			encJavaScript[i] += 0x0F;
		}
		return new String(Base64.decodeBase64(encJavaScript));
	}

	/**
	 * Not synchronized, and the context from the first call is kept for later callers.
	 */
	public static MxpJavascript getInstance(Context ctx) {
		if (_instance == null)
			_instance = new MxpJavascript(ctx);

		return _instance;
	}

	private byte[] readFromFileByByte(String fileName) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = ctx.getAssets().open(fileName);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// The buffer is sized from available(); if that is 0, read returns 0 at once and the
			// result is an empty array.
			byte[] buffer = new byte[inputStream.available()];
			int read = -1;
			while ((read = inputStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, read);
			}
			try {
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return outStream.toByteArray();

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String getEngineJavaScript() {
		return engineJavaScript;
	}
}

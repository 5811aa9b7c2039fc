package com.solvador.testsupport;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.shadows.ShadowStatFs;

import standin.PatchHandler;
import standin.StandInServer;

/** Patches published on the stand-in patch server ({@code standin.PatchHandler}). */
public final class Patches {

	private Patches() {
	}

	/**
	 * Starts the stand-in server and publishes a new, empty patch folder (set PatchHandler.folder
	 * back to null after the test). Also gives the device free space: Robolectric's StatFs reports none.
	 */
	public static File publish() throws IOException {
		StandInServer.start();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		PatchHandler.folder = Files.createTempDirectory("patches").toFile();
		return PatchHandler.folder;
	}

	/** Publishes patch {@code <version>.zip}: www file {@code path} with the given text. */
	public static void zip(File folder, String version, String path, String text) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, version + ".zip")))) {
			out.putNextEntry(new ZipEntry(path));
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}

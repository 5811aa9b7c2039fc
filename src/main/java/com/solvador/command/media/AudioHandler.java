package com.solvador.command.media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Records audio for the page with Android's media recorder (AAC in an MPEG-4 file):
 * <ul>
 * <li>create [id, src]: makes the media object id for the file src (OK);</li>
 * <li>startRecordingAudio [id, file?]: records into file (else the object's src); a relative path
 * is under the app's files dir (OK with the file's path);</li>
 * <li>stopRecordingAudio [id]: stops the recording and closes the file (OK with the file's path).</li>
 * </ul>
 * Recording needs the RECORD_AUDIO permission; without it the permission is asked for and the call
 * answers ERROR.
 */
public class AudioHandler extends Plugin {

	/** id to the file given by create. */
	private HashMap sources = new HashMap();
	/** id to the running recording. */
	private HashMap recorders = new HashMap();

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (action.equals("create")) {
				sources.put(args.getString(0), args.optString(1, null));
				return new PluginResult(Status.OK);
			} else if (action.equals("startRecordingAudio")) {
				String id = args.getString(0);
				String file = args.optString(1, (String) sources.get(id));
				if (file == null || file.length() == 0) {
					return new PluginResult(Status.ERROR, "No file to record into.");
				}
				return startRecordingAudio(id, file);
			} else if (action.equals("stopRecordingAudio")) {
				return stopRecordingAudio(args.getString(0));
			}
			return new PluginResult(Status.INVALID_ACTION);
		} catch (JSONException e) {
			return new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
		}
	}

	private synchronized PluginResult startRecordingAudio(String id, String file) {
		if (recorders.containsKey(id)) {
			return new PluginResult(Status.ERROR, "Already recording " + id + ".");
		}
		if (Build.VERSION.SDK_INT >= 23
				&& ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ctx.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			return new PluginResult(Status.ERROR, "Permission to record audio is not granted.");
		}
		if (file.startsWith("file://")) {
			file = file.substring("file://".length());
		}
		File target = file.startsWith("/") ? new File(file) : new File(ctx.getFilesDir(), file);
		Recording recording = new Recording();
		recording.file = target;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			recording.out = new FileOutputStream(target);
			recording.recorder = new MediaRecorder();
			recording.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recording.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recording.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recording.recorder.setOutputFile(recording.out.getFD());
			recording.recorder.prepare();
			recording.recorder.start();
		} catch (Exception e) {
			recording.close();
			return new PluginResult(Status.ERROR, "Recording failed: " + e.getMessage());
		}
		recorders.put(id, recording);
		return new PluginResult(Status.OK, target.getAbsolutePath());
	}

	private synchronized PluginResult stopRecordingAudio(String id) {
		Recording recording = (Recording) recorders.remove(id);
		if (recording == null) {
			return new PluginResult(Status.ERROR, "Not recording " + id + ".");
		}
		try {
			recording.recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded; the file is closed all the same
		}
		recording.close();
		return new PluginResult(Status.OK, recording.file.getAbsolutePath());
	}

	@Override
	public void onDestroy() {
		for (Object recording : recorders.values()) {
			((Recording) recording).close();
		}
		recorders.clear();
	}

	/** A running recording: its recorder and the file it writes. */
	private static class Recording {
		File file;
		FileOutputStream out;
		MediaRecorder recorder;

		void close() {
			if (recorder != null) {
				recorder.release();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (java.io.IOException e) {
				// 닫기 실패는 무시
			}
		}
	}
}

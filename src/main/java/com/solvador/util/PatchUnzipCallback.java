package com.solvador.util;

import com.wellevel.mxp.module.comm.callback.ErrorCallback;
import com.solvador.MXPApplication;
import com.solvador.command.resourceUpdate.ResourceUpdateIF;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 압축해제 Listener
final class PatchUnzipCallback implements ErrorCallback {

	private ResourceUpdateHandler owner;
	private int index;
	private String version;
	private int total;
	private JSONArray patchList;
	private HashMap map;
	private ResourceUpdateIF ruif;
	private int currentIndex;
	
	PatchUnzipCallback(ResourceUpdateHandler owner, int index, String version, int total, JSONArray patchList, HashMap map, ResourceUpdateIF ruif) {
	   
	    this.owner = owner;
	    this.index = index;
	    this.version = version;
	    this.total = total;
	    this.patchList = patchList;
	    this.map = map;
	    this.ruif = ruif;
	    currentIndex = this.index;
	}
	
	@Override
	public final void onFailure(int progress, int contentLength, String result) {

		// 현재 진행 상태를 나타낸다.
		if (contentLength > 0) {
			owner.progressDialog.setMax(100);
			// Gives a percentage, e.g. 512 of 2048 shows 25.
			owner.progressDialog.setProgress((int) ((double) progress / contentLength * 100));
			
			if (progress >= contentLength) { // 진행위치가 전체크기보다 같거나 큰 경우 성공했음을 의미한다.
				
				// 임시 zip 파일 삭제
				owner.deleteNamedEntry(ResourcePatchManager.tempDirName + File.separator + "download_" + index + ".zip");
				
				// 현재 패치버전 저장.     
				PrefManager.getInstance(MXPApplication.getInstance()).setValue(PrefManager.PatchKey.currentPatchVersion.name(), version);
				// Keeps the page's device.patchVersion in step with the saved version. quote
				// escapes the string for JavaScript.
				owner.delegator2.sendJavascript("device.patchVersion = " + JSONObject.quote(version) + ";");
				// Each unzipPatch call makes a new callback, so each instance advances
				// currentIndex once. With total 3 it unzips 0, 1, 2, then finishes.
				if (currentIndex < total - 1) {
					// 다음단계 진행
					owner.unzipPatch(patchList, ++currentIndex, total, map, ruif);					
				} else {
					
					// 임시폴더 삭제
					owner.deleteNamedEntry(ResourcePatchManager.tempDirName);
					owner.progressDialog.dismiss();
					owner.progressDialog = null;
					if (owner.activity != null) {
				        owner.activity.runOnUiThread(new ClearWebHistoryTask(this));
					}
					// 패치 완료
					if (ruif != null) {
						ruif.sendSuccessCallback(0);
						
					}

					// The update has ended, so a cancel pressed during the unzip no longer applies.
					ResourcePatchManager.updateStopped = false;
					owner.returnToStartPage();				
				}
			}
		} else {
			// On failure all temp files are removed and the stopped alert follows.
			owner.deleteNamedEntry(ResourcePatchManager.tempDirName);
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
			owner.handleUpdateStep(ResourceUpdateHandler.CODE_STOPPED, null, 0, null);
		}
	}
}

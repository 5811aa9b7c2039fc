/*
 * Receives the result of one encrypted patch download and drives the download chain. On each
 * success it resets the progress and asks the handler to download the next entry. After the last
 * entry it starts unzipping from index 0, unless updateStopped was raised. Every failure, a bad
 * status or a missing responseCode goes to CODE_FAILED, which shows the retry alert.
 */
package com.solvador.util;

import com.wellevel.mxp.module.comm.callback.RequestCallback;
import com.solvador.command.resourceUpdate.ResourceUpdateIF;

import java.util.HashMap;

import org.json.JSONArray;

// 다운로드 Listener
final class DownloadRequestListener implements RequestCallback {
    
	final ResourceUpdateHandler owner;
	private int index;
	private int total;
	private JSONArray patchList;
	private ResourceUpdateIF ruif;
	private int currentIndex;
    
    DownloadRequestListener(ResourceUpdateHandler owner, int index, int total, JSONArray patchList, ResourceUpdateIF ruif) {
        
        this.owner = owner;
        this.index = index;
        this.total = total;
        this.patchList = patchList;
        this.ruif = ruif;
        // Counts entries that have finished. downloadPatch makes a new listener for each entry, so
        // this count moves at most once per listener.
        currentIndex = this.index;
    }
    
    @Override
    public final void requestFailed(HashMap map) {

        // CODE_FAILED shows the retry alert.
        owner.handleUpdateStep(ResourceUpdateHandler.CODE_FAILED, null, 0, ruif);
    }

    @Override
    public final void requestReceiveDataSize(HashMap map, int pos, int curSize, int total) {
        
        // Progress arrives off the UI thread, so the dialog update is posted to the activity's UI
        // thread.
        owner.activity.runOnUiThread(new UpdateProgressTask(this, curSize, total));
    }

    @Override
    public final void requestSendDataSize(HashMap map, int pos, int curSize, int total) {
        
        // 사용할 일이 없다.
    }

    @Override
    public final void requestSuccessed(HashMap map) {
        
        if (map.containsKey("responseCode")) {
            int responseCode = (Integer)map.get("responseCode");
            if (HttpUtil.isSuccessHttpCode(responseCode)) {
                owner.progressDialog.setProgress(0);
                // Example with total 3: finishing entry 0 downloads entry 1, finishing entry 1
                // downloads entry 2, and finishing entry 2 starts the unzip.
                if (currentIndex < total - 1) {
                    // 다음단계 진행
                    owner.downloadPatch(patchList, ++currentIndex, total, ruif);
                } else {
                	// A cancel during the last download skips unzipping and clears the stop, so a
                	// later update can run.
                	if(!ResourcePatchManager.updateStopped)
                	{
                    // 다운로드가 끝나면 압축해제(백그라운드)를 진행한다.
                    owner.unzipPatch(patchList, 0, total, map, ruif);
                	}
                	else
                	{
                		ResourcePatchManager.updateStopped = false;
                	}
                }
            } else {
                // HTTP 상태코드가 잘못된 경우 처리
                owner.handleUpdateStep(ResourceUpdateHandler.CODE_FAILED, null, 0, ruif);
            }
        } else {
            // HTTP 응답결과가 없는 경우 처리
            owner.handleUpdateStep(ResourceUpdateHandler.CODE_FAILED, null, 0, ruif);
        }
    }
}

package com.solvador.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solvador.api.MxpActivity;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseDelegator;
import com.solvador.command.resourceUpdate.ResourceUpdateIF;
import com.solvador.r2client.engine.R2DeviceEngineStatus;
import com.solvador.util.crypto.BaseAesCipher;
import com.solvador.util.crypto.FileCipher;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 자원갱신(patch)을 요청하는 Handler 클래스.
 * </pre>
 */
public final class ResourceUpdateHandler extends ResourcePatchManager {
	
	/** Alert 종류 */
	static int CODE_PROMPT = 1; // 패치 정보 표기
	static int CODE_FAILED = 2; // 다운로드 실패
	static int CODE_STOPPED = 3; // 패치중단
	static int CODE_NO_SPACE = 4; // 용량 부족
	private static int CODE_EXTRA = 5;

	/** Progress Dialog */
	ProgressDialog progressDialog = null;
	
	/** Alert 용 Dialog */
	private AlertDialog alertDialog = null;
	
	/** 메인 클래스 */
	MxpActivity activity = null;	
	/**
	 * Only the delegator constructor sets this. The CODE_STOPPED branch and the cancel, defer and
	 * unzip callbacks read it.
	 */
	MxpBaseDelegator delegator2 = null;
	
	/**
	 * @param activity 메인 클래스
	 */
	public ResourceUpdateHandler(MxpActivity activity) {
		
		/* 메인 클래스 */
		this.activity = activity;
		
		/* 프로그레스 다이얼로그 설정 */
		progressDialog = new ProgressDialog((MXPBaseActivity)this.activity);
		progressDialog.setTitle(LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertTitle_updating"));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// In this constructor, cancel only marks the running download as skipped. The delegator
		// constructor aborts the HTTP request instead.
		progressDialog.setButton(Dialog.BUTTON_NEGATIVE, LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertBtn_cancel"), new SkipUpdateListener(this));
		
		super.setContextAndLocation(activity, "file");
		
	}
	
	/**
	 * Takes the activity from the delegator, so the delegator must already hold one, and the cast
	 * below needs it to be an MXPBaseActivity.
	 */
	public ResourceUpdateHandler(MxpBaseDelegator delegator2) {

		/* 메인 클래스 */
		this.delegator2 = delegator2;				
		this.activity = delegator2.getMxpActivity();
		
		/* 프로그레스 다이얼로그 설정 */
		progressDialog = new ProgressDialog((MXPBaseActivity)this.activity);
		progressDialog.setTitle(LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertTitle_updating"));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancel here aborts the HTTP request outright and may return to the start page.
		progressDialog.setButton(Dialog.BUTTON_NEGATIVE, LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertBtn_cancel"), new ProceedClickListener(this, delegator2));
		
		
		super.setContextAndLocation(activity, "file");
	}
	
	
	/**
	 * Restarts the client only for MXPBaseActivity hosts, but always clears the executing-update
	 * flag.
	 */
	void restartR2Client() {
		
        if(activity != null){
            if(activity instanceof MXPBaseActivity){
                ((MXPBaseActivity)activity).runR2Client();
            }
        }
        
        R2DeviceEngineStatus.isExecutingUpdateResource = false;
        
	}

	/**
	 * <pre>
	 * 상태 코드에 따라서 Alert를 띄우고 업데이트한다.
	 * </pre>
	 * @param code 상태 코드
	 * @param patchList Patch 정보
	 * @param total Patch 개수
	 * @param ruif 결과 콜백
	 * @return 항상 null
	 */
	public final Dialog handleUpdateStep(int code, JSONArray patchList, int total, ResourceUpdateIF ruif) {
		// Dialogs are built later on the UI thread by the posted tasks, so nothing is returned
		// here.
		Dialog result = null;
		
		// Codes other than 1 to 4 fall through and do nothing.
		if (code == CODE_PROMPT) {
			/* 패치 정보 표시 */
			updateStopped = false;
			RestartPatchListener listener = new RestartPatchListener(this, patchList, total, ruif);
			String title = LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertTitle_updateAlarm");
			String msg = null;

			try {
				// Only the first patch is named. With more patches the rest are given as a count,
				// e.g. total 3 formats the first name with 2.
				JSONObject tmp = patchList.getJSONObject(0);
				msg = tmp.getString("patchName");
			} catch (JSONException e) {
				e.printStackTrace();
				msg = "";
			}
			
			if (total == 1) {
				msg += " " +
						LocalizedResources.getInstance().getString2("mxp_resourceupdate_msg_check");
			} else {
				msg = LocalizedResources.getInstance().format("mxp_resourceupdate_alertMsg_check", msg, total - 1) + " " +
						LocalizedResources.getInstance().getString2("mxp_resourceupdate_msg_check");
			}
			
			String okStr = LocalizedResources.getInstance().getString2("mxp_resourceupdate_btn_ok");
			String cancelStr = LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertBtn_cancel");
			ShowUpdateDialogTask updateTask = new ShowUpdateDialogTask(this, title, msg, okStr, cancelStr, listener, ruif);
			// AlertDialog must be built and shown on the UI thread, so the work is posted.
			activity.runOnUiThread(updateTask);
		} else if (code == CODE_FAILED) {
			/* 다운로드 실패 */
			if (progressDialog != null) {
				// A raised updateStopped flag makes the next downloadPatch call skip its download and
				// clear the flag.
				updateStopped = true;
				progressDialog.dismiss();
				// Nulling the dialog makes downloadPatch build a fresh one on the next attempt.
				progressDialog = null;
			}
			// Retry asks for the patch info again instead of resuming at the failed index.
			RetryDownloadListener listener = new RetryDownloadListener(this, ruif);
			String title = LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_fail");
			String msg = LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_retry");
			String okStr = LocalizedResources.getInstance().getString2("mxp_resourceupdate_btn_ok");
			String cancelStr=LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertBtn_cancel");
			ShowConfirmDialogTask confirmTask = new ShowConfirmDialogTask(this, title, msg, okStr, cancelStr, listener, ruif);
			activity.runOnUiThread(confirmTask);
		} else if (code == CODE_STOPPED) {

            updateStopped = true;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// The delegator's own progress dialog is closed as well, so this branch needs
			// delegator2.
			ProgressDialog progressDialog2 = delegator2.getProgressDialog();
			if (progressDialog2 != null) {
				progressDialog2.dismiss();
				delegator2.setProgressDialog(null);
			}
			
			FinishActivityListener onClick = new FinishActivityListener(this); // 확인클릭
			String title = LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_fail");
			String msg = LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_stop");
			String okStr = LocalizedResources.getInstance().getString2("mxp_resourceupdate_btn_ok");
			
			ShowAlertNoNegativeTask alertNoNegTask = new ShowAlertNoNegativeTask(this, title, msg, okStr, onClick, ruif);
			activity.runOnUiThread(alertNoNegTask);
		} else if (code == CODE_NO_SPACE) {
            if (progressDialog != null) {
            	// Unlike CODE_STOPPED, updateStopped is raised only when a progress dialog was showing.
            	updateStopped = true;
                progressDialog.dismiss();
                progressDialog = null;
            }
            
			ResumeClientListener onClick = new ResumeClientListener(this); // 확인클릭
			String title = LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_fail");
			String msg = LocalizedResources.getInstance().getString2("mxp_resourceupdate_error_nospace");
			String okStr = LocalizedResources.getInstance().getString2("mxp_resourceupdate_btn_ok");
			
			ShowAlertNoPositiveTask alertNoPosiTask = new ShowAlertNoPositiveTask(this, title, msg, okStr, onClick, ruif);
			activity.runOnUiThread(alertNoPosiTask);
		}
		
		return result;
	}

	/**
	 * <pre>
	 * 표시 중인 Alert Dialog를 닫는다.
	 * </pre>
	 */
    public final void dismissAlertDialog() {
        if (alertDialog != null) {
	        if(activity == null || activity.isDestroyed()) return;    //액티비티가 없는 상태 및 이미 해제된 상태에서 한번더 거쳐가게되어 Exceotion 발생하는 경우 방어
			alertDialog.dismiss();
		}
	}
	
	/**
	 * An empty okStr leaves out the positive button. The negative button is always added and
	 * always runs CancelUpdateListener. Each call overwrites alertDialog, so dismissAlertDialog
	 * reaches only the latest alert.
	 */
	public final void showAlertDialog(String title, String msg, String okStr, String cancelStr, DialogInterface.OnClickListener onOkClick, ResourceUpdateIF ruif) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setMessage(msg)
	        .setCancelable(false);
	    if (!"".equals(okStr)) {
            builder.setPositiveButton(okStr, onOkClick);
        }
	    builder.setNegativeButton(cancelStr, new CancelUpdateListener(this, ruif));
	    alertDialog = builder.create();
	    
	    alertDialog.setTitle(title);
	    
		if (activity != null) {
			alertDialog.show();
		}
	}	
	
	/**
	 * <pre>
	 * 패치정보(patchUrl)로부터 업데이트 파일 다운로드 URL 가져옴.
	 * </pre> 
	 * @param JSONArray patchList Patch 정보
	 * @param int index Patch 멤버 순번
	 */
	public final void downloadPatch(JSONArray patchList, final int index, final int total, ResourceUpdateIF ruif) {

		// Rebuilt after a failure or stop nulled it. This dialog's cancel defers the update, and
		// ShowDownloadProgressTask sets its horizontal style.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog((MXPBaseActivity) activity);
			progressDialog.setTitle(LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertTitle_updating"));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setButton(Dialog.BUTTON_NEGATIVE, LocalizedResources.getInstance().getString2("mxp_resourceupdate_alertBtn_cancel"), new DeferUpdateListener(this));
		}
		
		// Encrypted downloads go to the downloads' folder (sdcardDir). unzipPatch reads them back
		// from this same folder.
		String filePath = sdcardDir.toString() + File.separator + tempDirName;

		try {
			JSONObject obj = (JSONObject)patchList.getJSONObject(index);
			String patchUrl = obj.getString("patchUrl");
			String fileName = obj.getString("patchName");
			ShowDownloadProgressTask downloadTask = new ShowDownloadProgressTask(this, fileName, index, total);
			activity.runOnUiThread(downloadTask);
			DownloadRequestListener listener = new DownloadRequestListener(this, index, total, patchList, ruif);
			// The name is keyed by index, e.g. index 2 gives download_enc2.zip. unzipPatch
			// rebuilds exactly this name.
			String saveFile = "download_enc" + index + ".zip"; // 암호화된 다운로드 파일
			// When updateStopped is set by a cancel or failure, this call skips the download once and
			// clears the flag, so the chain stops here.
			if (!updateStopped) {
				downloadPatch(patchUrl, filePath, saveFile, listener);
				progressDialog.show();
			} else {
			    updateStopped = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handleUpdateStep(CODE_FAILED, null, 0, ruif);
		}
	}
	
	/**
	 * <pre>
	 * 다운로드한 패치 파일을 복호화한 뒤 압축을 해제한다. (백그라운드)
	 * </pre>
	 * @param patchList Patch 정보
	 * @param index Patch 멤버 순번
	 */
	public final void unzipPatch(JSONArray patchList, final int index, final int total, HashMap map, ResourceUpdateIF ruif) {
		
		/*
		 * 암호화된 파일을 복호화한다.
		 */
		File source = new File(sdcardDir + File.separator + tempDirName
				+ File.separator + "download_enc" + index
				+ ".zip");
		// The decrypted zip goes under localDir. PatchUnzipTask is given
		// only its file name, download_N.zip.
		final File target = new File(localDir + File.separator + tempDirName
				+ File.separator + "download_" + index + ".zip");

		BaseAesCipher baseAesCipher = new BaseAesCipher();

		FileCipher fileCipher = new FileCipher(baseAesCipher);
		// 복호화 대상 파일 크기의 2배가 복호화 및 압축 풀기 시 필요 용량
		long shortSize = getFreeSpaceShortfall(source.length() * 2);

		// A zero or positive shortfall means too little room, e.g. a 40 MB download needs 80 MB
		// free.
		if (shortSize >= 0) {
			// With a null ruif, no fail callback reaches the caller for a lack of space.
			handleUpdateStep(CODE_NO_SPACE, null, 0, null);
		} else {
			try {
				// Decryption runs synchronously on the calling thread; only unzipping runs in the
				// background.
				fileCipher.decryptFile(source, target);

				JSONObject obj = (JSONObject) patchList.getJSONObject(index);
				final String version = obj.getString("patchVersion");
				String fileName = obj.getString("patchName");
				ShowUnzipProgressTask unzipTask = new ShowUnzipProgressTask(
						this, fileName, index, total);
				activity.runOnUiThread(unzipTask);
				PatchUnzipCallback listener2 = new PatchUnzipCallback(this,
						index, version, total, patchList, map, ruif);

				// A daemon thread does not keep the process alive. Progress and completion arrive
				// through PatchUnzipCallback.
				Thread unzipTask2 = new PatchUnzipTask(this,
						"download_" + index + ".zip", listener2);
				unzipTask2.setDaemon(true);
				unzipTask2.start();

				if (!updateStopped) {
                    progressDialog.show();
                }
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				handleUpdateStep(CODE_STOPPED, null, 0, null); // 정지
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				handleUpdateStep(CODE_STOPPED, null, 0, null); // 정지
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				handleUpdateStep(CODE_STOPPED, null, 0, null); // 정지
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				handleUpdateStep(CODE_STOPPED, null, 0, null); // 정지
			} catch (BadPaddingException e) {
				e.printStackTrace();
				handleUpdateStep(CODE_STOPPED, null, 0, null); // 정지
			} catch (IOException e) {
				e.printStackTrace();
				handleUpdateStep(CODE_STOPPED, null, 0, null); // 정지
			} catch (Throwable t) {
				t.printStackTrace();
				handleUpdateStep(CODE_STOPPED, null, 0, null); // 정지
			}
		}
	}
}

/*
 * Handles the reply to the patch-info POST that ResourcePatchManager.requestPatchInfo sends. A
 * successful reply is parsed as JSON under body.appPatch, and a positive patchCount hands the
 * patchInformation array to the delegator's prompt dialog. Other outcomes are reported to the
 * optional ResourceUpdateIF callback with a code: 0 when there is nothing to patch, 500 when body
 * or appPatch is missing, and 100 for a transport or HTTP failure. Most branches also check the
 * web view's URL, load the start page when it is null or about:blank, and then call reRunR2Client.
 */
package com.solvador.util;

import com.solvador.command.resourceUpdate.ResourceUpdateIF;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.wellevel.mxp.module.comm.callback.RequestCallback;

final class PatchCheckCallback implements RequestCallback {
	private ResourcePatchManager owner = null;
	private ResourceUpdateIF resourceCallback = null;

	PatchCheckCallback(ResourcePatchManager owner, ResourceUpdateIF ruIF) {
		this.owner = owner;
		this.resourceCallback = ruIF;
	}

	@Override
	public final void requestFailed(HashMap resultData) {
		String currentUrl = ResourcePatchManager.delegator.getAppView().getUrl();
		if (currentUrl != null && !"about:blank".equals(currentUrl)) {

			if (this.resourceCallback != null) {
				this.resourceCallback.sendFailCallback(100);
			}

		} else {
			ResourcePatchManager.returnToStartPage();
		}
		ResourcePatchManager.delegator.reRunR2Client();
	}

	@Override
	public final void requestReceiveDataSize(HashMap resultData,
			int transferedSize, int totalSize, int percent) {

	}

	@Override
	public final void requestSendDataSize(HashMap resultData,
			int transferedSize, int totalSize, int percent) {

	}

	@Override
	public final void requestSuccessed(HashMap resultData) {
		JSONArray patchInfoArray = null;
		JSONObject resultJson = new JSONObject();
		try {
			if (resultData.containsKey("responseCode")) {

				// The responseCode value is cast to Integer, so any other type throws
				// ClassCastException and ends in the catch below.
				if (HttpUtil.isSuccessHttpCode((Integer) resultData
						.get("responseCode"))) {

					if (resultData.containsKey("response")) {
						String response = new String((String) resultData
								.get("response"));
						// An empty body is reported as neither success nor failure: only the
						// blank-page check and reRunR2Client run.
						if ("".equals(response)) {
							String currentUrl = ResourcePatchManager.delegator
									.getAppView().getUrl();
							if (currentUrl == null
									|| "about:blank".equals(currentUrl)) {
								ResourcePatchManager.returnToStartPage();
							}
							ResourcePatchManager.delegator.reRunR2Client();
						} else {

							resultJson = new JSONObject(response);
							if (resultJson.has("body")) {
								resultJson = resultJson
										.getJSONObject("body");

								if (resultJson
										.has("appPatch")) {
									resultJson = resultJson
											.getJSONObject("appPatch");
									// patchCount arrives as a JSON string and is parsed, so "3"
									// gives 3; a missing key or non-numeric text throws and lands
									// in the catch.
									int patchCount = Integer
											.parseInt(resultJson
													.getString("patchCount"));

									if (patchCount > 0) {
										patchInfoArray = resultJson.getJSONArray(
												"patchInformation");
										// With patches pending, control passes to the dialog along
										// with the callback, and reRunR2Client is not called in
										// this branch.
										ResourcePatchManager.delegator.createDialog(ResourceUpdateHandler.CODE_PROMPT,
												patchInfoArray,
												patchCount, this.resourceCallback);
									} else {
										String currentUrl = ResourcePatchManager.delegator
												.getAppView().getUrl();
										if (currentUrl == null
												|| "about:blank".equals(currentUrl)) {
											ResourcePatchManager.returnToStartPage();
										}
										if (this.resourceCallback != null) {
											this.resourceCallback.sendSuccessCallback(0);
										}

										ResourcePatchManager.delegator.reRunR2Client();
									}
								} else {
									// A body without appPatch is reported as code 500, and unlike
									// the code 100 paths the callback is notified even when the
									// start page is reloaded.
									String currentUrl = ResourcePatchManager.delegator
											.getAppView().getUrl();
									if (currentUrl == null
											|| "about:blank".equals(currentUrl)) {
										ResourcePatchManager.returnToStartPage();
									}
									if (this.resourceCallback != null) {
										this.resourceCallback.sendFailCallback(500);
									}
									ResourcePatchManager.delegator.reRunR2Client();
								}
							} else {
								String currentUrl = ResourcePatchManager.delegator
										.getAppView().getUrl();
								if (currentUrl == null
										|| "about:blank".equals(currentUrl)) {
									ResourcePatchManager.returnToStartPage();
								}
								if (this.resourceCallback != null) {
									this.resourceCallback.sendFailCallback(500);
								}
								ResourcePatchManager.delegator.reRunR2Client();
							}
						}

					}

				} else {
					// A non-success HTTP status follows the same rule as requestFailed: code 100
					// only while a page is shown.
					String currentUrl = ResourcePatchManager.delegator
							.getAppView().getUrl();
					if (currentUrl != null && !"about:blank".equals(currentUrl)) {

						if (this.resourceCallback != null) {
							this.resourceCallback.sendFailCallback(100);
						}

					} else {
						ResourcePatchManager.returnToStartPage();
					}
					ResourcePatchManager.delegator.reRunR2Client();
				}
			} else {
				String currentUrl = ResourcePatchManager.delegator.getAppView()
						.getUrl();
				if (currentUrl != null && !"about:blank".equals(currentUrl)) {

					if (this.resourceCallback != null) {
						this.resourceCallback.sendFailCallback(100);
					}
				} else {
					ResourcePatchManager.returnToStartPage();
				}
				ResourcePatchManager.delegator.reRunR2Client();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ResourcePatchManager.delegator.reRunR2Client();
		}
	}

}

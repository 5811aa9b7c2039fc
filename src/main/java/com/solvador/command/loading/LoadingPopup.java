/*
 * Process-wide static holder for one loading PopupWindow and its settings; every caller shares the
 * same fields, so only one popup at a time is tracked here.
 */
package com.solvador.command.loading;

import android.view.View;
import android.widget.PopupWindow;

public final class LoadingPopup {

	private static PopupWindow loadingPopup;
	private static boolean cancelable;
	private static boolean focusable;
	private static boolean outsideTouchable;
	private static String loadingTag;
	private static int loadingStyle;
	private static String loadingText;
	private static boolean popupShown = false;
	public static boolean keyHandlerEnabled = false;	
	private static float dimAlpha;	

	private static PopupWindow getLoadingPopup() {
		return loadingPopup;
	}

	/**
	 * Replaces the stored reference without dismissing an earlier popup, so one that is still
	 * showing is no longer reachable through this class.
	 */
	private static PopupWindow createLoadingPopup(View view, int width, int height) {
		loadingPopup = new PopupWindow(view, width, height);
		return loadingPopup;
	}

	@SuppressWarnings("unused")
	private static void setLoadingPopup(PopupWindow loadingPopup) {
		LoadingPopup.loadingPopup = loadingPopup;
	}
	


	/**
	 * popupShown is only a flag that callers set; nothing here ties it to whether the window is
	 * actually showing.
	 */
	public static void setPopupShown(boolean popupShown) {
		LoadingPopup.popupShown = popupShown;
	}

	public static boolean isPopupShown() {
		return popupShown;
	}
}

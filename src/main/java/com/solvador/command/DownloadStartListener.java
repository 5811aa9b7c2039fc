/*
 * Handles WebView download requests by logging each download attribute, then asking the system to
 * open the URL with an ACTION_VIEW intent on the delegator's activity. When no installed app can
 * take the intent, the failure is logged and a short toast is shown instead of letting the
 * exception escape.
 */
package com.solvador.command;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.solvador.log.MxpLogger;

/**
 * DownloadStartListener logs the download information and hands the download url
 * to an activity that can view it.
 */
final class DownloadStartListener implements DownloadListener {
	private MxpBaseDelegator delegator = null;
	
	DownloadStartListener(MxpBaseDelegator delegator) {
		this.delegator = delegator;
	}
	
    /**
     * Custom download listener.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		MxpLogger.system("url = " + url);
		MxpLogger.system("userAgent = " + userAgent);
		MxpLogger.system("contentDisposition = " + contentDisposition);
		MxpLogger.system("mimetype = " + mimetype);
		MxpLogger.system("contentLength = " + Long.toString(contentLength));

             Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));

		// startActivity throws ActivityNotFoundException when nothing on the device can view this
		// URL.
		try {
			delegator.mxp.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MxpLogger.system(e.toString());
			Toast.makeText(delegator.mxp, "No Activity found to handle", Toast.LENGTH_SHORT)
					.show();
		}

    }

}

package mobile.tech.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.MXPCorePlugin;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;

/**
 * The device's connection for the page (needs ACCESS_NETWORK_STATE). Action getConnectionInfo
 * answers OK with the connection type ({@link #TYPE_NONE}, {@link #TYPE_WIFI}, ...) and keeps the
 * callback: each later change of the connection is sent to it again, until the page is reset.
 */
public class NetworkManager extends MXPCorePlugin {

	public static final String TYPE_UNKNOWN = "unknown";
	public static final String TYPE_ETHERNET = "ethernet";
	public static final String TYPE_WIFI = "wifi";
	public static final String TYPE_2G = "2g";
	public static final String TYPE_3G = "3g";
	public static final String TYPE_4G = "4g";
	public static final String TYPE_NONE = "none";

	private ConnectivityManager sockMan;
	private BroadcastReceiver receiver;
	/** The page's getConnectionInfo callback, kept for the changes. */
	private CallbackContext connectionCallbackContext;

	@Override
	public void initialize(MXPCoreInterface mxpCore, MXPCoreWebView webView) {
		super.initialize(mxpCore, webView);
		this.sockMan = (ConnectivityManager) mxpCore.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (connectionCallbackContext != null) {
					sendType(connectionCallbackContext);
				}
			}
		};
		mxpCore.getActivity().registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		if (action.equals("getConnectionInfo")) {
			this.connectionCallbackContext = callbackContext;
			sendType(callbackContext);
			return true;
		}
		return false;
	}

	private void sendType(CallbackContext callbackContext) {
		PluginResult result = new PluginResult(PluginResult.Status.OK, getType(sockMan.getActiveNetworkInfo()));
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
	}

	/**
	 * The type of a connection: none if there is none or it is not connected; for mobile data the
	 * generation of its network type.
	 */
	static String getType(NetworkInfo info) {
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return TYPE_WIFI;
		case ConnectivityManager.TYPE_ETHERNET:
			return TYPE_ETHERNET;
		case ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return TYPE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return TYPE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return TYPE_4G;
			default:
				return TYPE_UNKNOWN;
			}
		default:
			return TYPE_UNKNOWN;
		}
	}

	/**
	 * A new page: the old page's callback is gone, changes are no longer sent.
	 */
	@Override
	public void onReset() {
		this.connectionCallbackContext = null;
	}

	@Override
	public void onDestroy() {
		mxpCore.getActivity().unregisterReceiver(this.receiver);
	}
}

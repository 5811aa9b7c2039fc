/*
 * Checks that "NetworkManager" getConnectionInfo answers with the active network's type and keeps
 * its callback open. Each later CONNECTIVITY_ACTION broadcast then reports the new type to the
 * same callback id. The shadowed ConnectivityManager's active network is swapped before each step,
 * and PageCalls.await picks up the resulting JS.
 */
package com.solvador.command.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Service "NetworkManager": getConnectionInfo reports the connection type and keeps the callback,
 * which gets each change the system broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

	/**
	 * keepCallback true in the expected JS is what lets the later broadcasts reach the same id n1
	 * again.
	 */
	private static String result(String id, String type) {
		return "javascript:mxpCore.callbackSuccess('" + id + "',{\"status\":1,\"message\":\"" + type
				+ "\",\"keepCallback\":true});";
	}

	@Test
	public void reportsTheTypeAndEachChange() throws Exception {
		__Template__ app = AppBridge.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ShadowNetworkInfo arguments: detailed state, type, subtype (0 for wifi), availability,
		// then state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(result("n1", "wifi"), AppBridge.exec(app, "NetworkManager", "getConnectionInfo", "n1", "[]"));

		// mobile data: the generation of its network type
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		// The broadcast makes the app read the active network again and call back on n1; LTE is
		// reported as its generation, "4g".
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(result("n1", "4g"), PageCalls.await(app, "n1"));

		// A disconnected network is reported as "none" even though its type is still wifi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(result("n1", "none"), PageCalls.await(app, "n1"));
	}
}

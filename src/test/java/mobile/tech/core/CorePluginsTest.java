package mobile.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CorePluginsTest {

	public static class Host extends MXPCoreActivity {
	}

	private Host host;
	private String last;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		host.init();
		host.addService("N", Notification.class.getName(), host.appView);
		host.addService("Net", NetworkManager.class.getName(), host.appView);
		host.addService("App", App.class.getName(), host.appView);
	}

	private String exec(String service, String action, String callbackId, String args) throws Exception {
		Field f = MXPCoreWebView.class.getDeclaredField("exposedJsApi");
		f.setAccessible(true);
		return ((ExposedJsApi) f.get(host.appView)).exec(service, action, callbackId, args);
	}

	private String loaded() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String url = shadowOf(host.appView).getLastLoadedUrl();
			if (url != null && !url.equals(last)) {
				return last = url;
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void confirm() throws Exception {
		exec("N", "confirm", "c1", "[\"msg\",\"T\",\"Yes,No,Later\"]");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Later", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("javascript:mxpCore.callbackSuccess('c1',{\"status\":1,\"message\":3,\"keepCallback\":false});", loaded());
	}

	@Test
	public void network() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		exec("Net", "getConnectionInfo", "n1", "[]");
		System.out.println(loaded());
		shadowOf(cm).setActiveNetworkInfo(null);
		host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		System.out.println(loaded());
	}

	@Test
	public void app() throws Exception {
		exec("App", "addService", "a1", "[\"N2\",\"mobile.tech.core.Notification\"]");
		System.out.println(loaded());
		exec("App", "overrideBackbutton", "a2", "[true]");
		System.out.println(loaded());
		exec("App", "isBackbuttonOverridden", "a3", "[]");
		System.out.println(loaded());
		exec("N2", "alert", "a4", "[\"m\",\"t\",\"b\"]");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}

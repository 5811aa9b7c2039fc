package com.solvador.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.wellevel.mdm.service.MDMClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Installs the stand-in DeviceON agent (stubs/com/wellevel/mdm/service) as the device would: its
 * package, signed with the stand-in's own key (not DeviceON's), and its bound service, whose binder
 * a bind to com.wellevel.mdm/.service.MDMClientService receives.
 */
public final class DeviceOnAgent {

	public static final String PACKAGE = "com.wellevel.mdm";
	public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".service.MDMClientService");

	private DeviceOnAgent() {
	}

	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.signatures = new Signature[] { new Signature("stand-in DeviceON agent key".getBytes()) };
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent bind = new Intent().setComponent(SERVICE);
		MDMClientService service = Robolectric.buildService(MDMClientService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, SERVICE, service.onBind(bind));
	}
}

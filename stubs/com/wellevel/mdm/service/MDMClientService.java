package com.wellevel.mdm.service;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;

import com.wellevel.mdm.client.IMDMClientService;
import com.wellevel.mdm.client.MDMClientResult;

import java.util.List;

/**
 * Stand-in for the DeviceON MDM agent app's bound service (package com.wellevel.mdm,
 * .service.MDMClientService), another app that can't be had here. A plain stand-in: it answers the
 * three transactions of the app's IMDMClientService from the device's own state. A package has
 * permission when it is installed; DeviceON's setup is complete once the agent is an active device
 * administrator; screen capture is restricted when the device policy disables it. The host
 * installs the agent's package (signed with the stand-in's own key) and hands out this binder.
 */
public class MDMClientService extends Service {

	private static final String PACKAGE_NAME = "com.wellevel.mdm";

	@Override
	public IBinder onBind(Intent intent) {
		return new IMDMClientService.Stub() {

			/** The agent runs in its own process: its clients reach it only through transactions. */
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}

			@Override
			public MDMClientResult isExistPermission(String packageName) {
				try {
					getPackageManager().getPackageInfo(packageName, 0);
					return result(true, "");
				} catch (PackageManager.NameNotFoundException e) {
					return result(false, packageName + " is not installed.");
				}
			}

			@Override
			public boolean isScreenCaptureRestricted() {
				return policy().getScreenCaptureDisabled(null);
			}

			@Override
			public MDMClientResult isDeviceONInstallCompleted() {
				List<ComponentName> admins = policy().getActiveAdmins();
				if (admins != null) {
					for (ComponentName admin : admins) {
						if (PACKAGE_NAME.equals(admin.getPackageName())) {
							return result(true, "");
						}
					}
				}
				return result(false, "DeviceON setup is not completed.");
			}
		};
	}

	private DevicePolicyManager policy() {
		return (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	private static MDMClientResult result(boolean value, String message) {
		MDMClientResult result = new MDMClientResult();
		result.resultBoolean = String.valueOf(value);
		result.resultMessage = message;
		return result;
	}
}

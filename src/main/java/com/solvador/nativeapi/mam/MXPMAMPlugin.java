/*
 * Connects app lifecycle and push events to a MAM manager, and loads the app's page once MAM
 * authorization succeeds. onAppCreate stores the activity, initializes the manager from
 * MxpBaseProperties and registers this object as its callback. That must happen before a login
 * success or an authorization, because both read the stored activity. A login success on a null or
 * blank start URL runs onMAMAuthorization, which resets stored patch versions if internal data was
 * removed, loads the page and may start the lock screen.
 */
package com.solvador.nativeapi.mam;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.lock.LockPlugin;
import com.solvador.configuration.ConfigFactory;
import com.solvador.configuration.ConfigurationStore;
import com.solvador.mam.MAMKey;
import com.solvador.mam.MAMManager;
import com.solvador.mam.event.MAMCallbackManager;
import com.solvador.nativeapi.MXPNativePlugin;
import com.solvador.nativeapi.app.MXPAppContextPluginIF;
import com.solvador.nativeapi.push.MXPPushPluginIF;
import com.solvador.util.PrefManager;

import java.util.HashMap;

public class MXPMAMPlugin extends MXPNativePlugin implements MAMCallbackManager, MXPAppContextPluginIF, MXPPushPluginIF {

	/**
	 * Static, so every instance shares it. onAppCreate and a login success set it, onAppBackground
	 * clears it, and onMAMAuthorization does nothing while it is false.
	 */
	static boolean isFirstCall = false;
	/**
	 * Set by onAppCreate. While it is null, onMAMAuthorization returns early.
	 */
	MXPBaseActivity mxp = null;
	/*
	 * lock 플러그인이 설정되어 있고 enable 값이 true인지 확인한다.
	 */
	private boolean isLockEnable() {
		ConfigurationStore store = ConfigFactory.getInstance(mxp);
		boolean contain = store.hasPlugin("lock");
		// Both checks must pass. The "lock" entry must exist, and its "enable" value, trimmed and
		// lowercased, must equal "true": " TRUE " passes, "yes" does not.
		String enable = store.getPluginProperty("lock", "enable").trim().toLowerCase();
		if (!contain || !"true".equals(enable)) {
			return false;
		}
		return true;
	}
	
	/*
	 * MAMCallbackManager Define
	 */
	@Override
	public void onMAMCreateAccountSuccess() {
	}

	@Override
	public void onMAMCreateAccountFail(HashMap<Integer, String> responseFailMap) {
	}

	@Override
	public void onMAMLoginSuccess() {
    // Only a null or about:blank URL counts as the first load, so a view already showing a page is
    // not reloaded.
    String startUrl = mxp.getAppView().getUrl();
    if(startUrl == null || startUrl.equals("about:blank")) {
      isFirstCall = true;
      onMAMAuthorization();
    }
	}

	@Override
	public void onMAMLoginFail(HashMap<Integer, String> responseFailMap) {
	}

	@Override
	public void onMAMLogoutSuccess() {
	}

	@Override
	public void onMAMLogoutFail(HashMap<Integer, String> responseFailMap) {
	}

	@Override
	public void onMAMCheckUserSuccess() {
	}

	@Override
	public void onMAMCheckUserFail(HashMap<Integer, String> responseFailMap) {
	}

	@Override
	public void onMAMChangePasswordSuccess() {
	}

	@Override
	public void onMAMChangePasswordFail(HashMap<Integer, String> responseFailMap) {
	}

	@Override
	public void onMAMIsLoginSuccess() {
	}

	@Override
	public void onMAMIsLoginFail() {
	}
	
	/**
   * Client MDM SDK MAM 인증이 성공하고 나서 호출되는 메서드입니다.
   */
  public void onMAMAuthorization() {
    if(isFirstCall == false || mxp == null) {
      return;
    }
    // Both stored versions become "0", and the flag is cleared so the reset happens once per data
    // removal.
    if(MAMKey.isRemovedInternalData == true) {
      PrefManager pref = PrefManager.getInstance(mxp);
      pref.setValue(PrefManager.PatchKey.appVersion.name(), "0");
      pref.setValue(PrefManager.PatchKey.currentPatchVersion.name(), "0");
      MAMKey.isRemovedInternalData = false;
    }
    mxp.loadMXPPage();
    if (isLockEnable() == true) {
      LockPlugin locker = new LockPlugin();
      locker.start(mxp);
    }
  }
	
	/*
	 * MXPAppContextPluginIF Define
	 */
	public boolean onAppCreate(MXPBaseActivity mxp, Bundle savedInstanceState) {
	  this.mxp = mxp;
	  MAMManager mgr = MAMManager.getInstance(mxp);
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("appId", MxpBaseProperties.appId);
		config.put("senderId", MxpBaseProperties.gcmProjectNumberForMAM);
		config.put("loginPage", MxpBaseProperties.mamLoginPage);
		config.put("serverUrl", MxpBaseProperties.mamServerURL);
		mgr.init(config, this);
		// Lets the first authorization after creation load the page.
		isFirstCall = true;
		return true;
	}
	
	public boolean onAppDestroy(MXPBaseActivity mxp) { return true; }
	public boolean onApplicationCreate(Application application) { return true; }
	public boolean onAppOrientationChange(MXPBaseActivity mxp, Configuration newConfig) { return true; }
	public boolean onConfigurationChange(Application application, Configuration newConfig) { return true; }
	public boolean onActivityResult(MXPBaseActivity mxp, int requestCode, int resultCode, Intent data) { return true; }
	public boolean onMemoryLow(Application application) { return true; }
	public boolean onAppBackground(MXPBaseActivity mxp) {
	  // Until a new login success on a blank page or a new onAppCreate sets the flag again,
	  // onMAMAuthorization will not reload the page.
	  isFirstCall = false;
	  MAMManager.getInstance(mxp).onPause();
	  return true;
	}
	
	public boolean onAppForeground(MXPBaseActivity mxp) {
	  MAMManager.getInstance(mxp).applyAppControl();
	  return true;
	}
	
	public boolean onAppIntent(MXPBaseActivity mxp, Intent intent) {
		MAMManager.getInstance(mxp).onNewIntent(intent);
		return true;
	}
	
	/*
	 * MXPPushPluginIF Define
	 */
	public boolean onDeviceTokenReceive(String appId, String deviceToken, String pushType, String userId) {
		String url = MxpBaseProperties.mamServerURL + "/manageDevice/device";
		// The token reaches the MAM manager only when pushServerURL differs from mamServerURL plus
		// "/manageDevice/device". With mamServerURL "X", a pushServerURL of
		// "X/manageDevice/device" skips the forwarding.
		if (!MxpBaseProperties.pushServerURL.equals(url))
			MAMManager.getInstance(null).didRegisterForRemoteNotificationsWithDeviceToken(deviceToken);
		return true;
	}
	
	public boolean onPushMessageReceive(Intent intent, Class clsActivity, String notification) {
		MAMManager.getInstance(null).didReceiveRemoteNotification(intent);
		return true;
	}
	
	public boolean onPushMessageNotify(MXPBaseActivity mxp, Intent intent) { return true; }
	public boolean onPushServerRegist(HashMap hm) {
		// The map argument is ignored. Registration uses this plugin's context, and the manager's
		// result is returned.
		Context context = this.getContext();
		MAMManager mgr = MAMManager.getInstance(null);
		
		return mgr.onPushServerRegist(context);
	}
	
}

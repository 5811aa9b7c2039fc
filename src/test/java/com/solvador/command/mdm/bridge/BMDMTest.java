package com.solvador.command.mdm.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.DeviceOnAgent;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;
import com.wellevel.mdm.client.MDMClientManager;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BMDM through the app's bridge: the answers come back through the MDM client's result listeners.
 * The agent is the stand-in (DeviceOnAgent); its signature check refuses it, so the agent's own
 * answers are reached by beginning behind that check (the manager's bind, as a passed check goes on).
 */
@RunWith(RobolectricTestRunner.class)
public class BMDMTest {
	private __Template__ app;

	@Before
	public void setUp() throws Exception {
		app = AppBridge.start();
	}

	private static void bindBehindCheck() throws Exception {
		Method bind = MDMClientManager.class.getDeclaredMethod("bind");
		bind.setAccessible(true);
		bind.invoke(MDMClientManager.getInstance());
	}

	@Test
	public void isInstalledWithoutAgentAnswersFalse() throws Exception {
		assertEquals(AppBridge.success("i1", "false"), AppBridge.exec(app, "BMDM", "isInstalled", "i1", "[]"));
	}

	@Test
	public void signatureCheckRefusesStandInAgent() throws Exception {
		DeviceOnAgent.install();
		assertEquals(AppBridge.success("i2", "false"), AppBridge.exec(app, "BMDM", "isInstalled", "i2", "[]"));
		assertEquals(AppBridge.success("h2", "false"), AppBridge.exec(app, "BMDM", "hasPermission", "h2", "[]"));
		assertTrue(shadowOf(app.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void agentAnswersReachPageBehindCheck() throws Exception {
		DeviceOnAgent.install();
		assertEquals(AppBridge.success("h3", "false"), AppBridge.exec(app, "BMDM", "hasPermission", "h3", "[]"));
		bindBehindCheck();
		assertEquals(AppBridge.success("h3", "true"), PageCalls.await(app, "h3"));

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(DeviceOnAgent.PACKAGE, DeviceOnAgent.PACKAGE + ".Admin"));
		assertEquals(AppBridge.success("s3", "false"), AppBridge.exec(app, "BMDM", "isSetupCompleted", "s3", "[]"));
		bindBehindCheck();
		assertEquals(AppBridge.success("s3", "true"), PageCalls.await(app, "s3"));
		// each answer ends the binding
		assertTrue(shadowOf(app.getApplication()).getBoundServiceConnections().isEmpty());
	}
}

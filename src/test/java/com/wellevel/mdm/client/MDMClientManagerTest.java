/*
 * Installs the agent app and builds a fresh Activity before each test, then checks
 * MDMClientManager against that agent. checkPermission with this agent shows a toast and finishes
 * the activity. checkDeviceONInstalled followed by the private bind, called by reflection as a
 * passed check would reach it, either starts the agent's MDMActivity or fails when the agent's
 * service can't be bound.
 */
package com.wellevel.mdm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solvador.testsupport.DeviceOnAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The MDM client's own checks with the stand-in agent: the refusal, and the paths behind the check. */
@RunWith(RobolectricTestRunner.class)
public class MDMClientManagerTest {
	private Activity activity;

	@Before
	public void setUp() {
		DeviceOnAgent.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Goes on as a passed signature check does: binds the agent's service. */
	private static void bindBehindCheck() throws Exception {
		Method bind = MDMClientManager.class.getDeclaredMethod("bind");
		bind.setAccessible(true);
		try {
			bind.invoke(MDMClientManager.getInstance());
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	@Test
	public void refusedAgentEndsManagedActivityWithToast() {
		MDMClientManager.getInstance().checkPermission(activity);
		assertEquals("This app is not available [Installed DeviceON is Invalid.]", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unfinishedSetupOpensDeviceOn() throws Exception {
		MDMClientManager.getInstance().checkDeviceONInstalled(activity);
		bindBehindCheck();
		// Queued main-looper work runs here, before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DeviceOnAgent.PACKAGE + ".activity.MDMActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedBindFailsOnce() throws Exception {
		MDMClientManager.getInstance().checkDeviceONInstalled(activity);
		// Declared after checkDeviceONInstalled and before bind, so only the bind finds the
		// agent's service unbindable.
		shadowOf(activity.getApplication()).declareComponentUnbindable(DeviceOnAgent.SERVICE);
		try {
			bindBehindCheck();
		} catch (Exception e) {
			assertEquals("DeviceON is not available.", e.getMessage());
			return;
		}
		// Reached only when bind returned normally; the return inside the catch keeps a failed
		// bind from getting here.
		throw new AssertionError("bind did not fail");
	}
}

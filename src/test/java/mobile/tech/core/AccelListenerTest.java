/*
 * Robolectric tests of the "AccelListener" service. Each test adds an accelerometer to the shadow
 * SensorManager before sending "start" through PageCalls, finds the listener that start
 * registered, and checks that "stop" removes it. The first test also feeds in one sensor event and
 * checks that its x, y and z reach the page's g1 callback.
 */
package mobile.tech.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Service "AccelListener": after start the accelerometer's values reach the page; stop ends that.
 */
@RunWith(RobolectricTestRunner.class)
public class AccelListenerTest {

	@Test
	public void accelerometerValuesReachThePageUntilStop() throws Exception {
		__Template__ app = AppBridge.start();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor must be added before start. Without one, start answers with the "No sensors
		// found" error.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		PageCalls.send(app, "AccelListener", "start", "g1", "[]");
		// The listener that start registered is the only one, so it is first in the shadow's list.
		SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 9.5f})
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build();
		// as the platform does before the first event whose accuracy differs
		listener.onAccuracyChanged(accelerometer, event.accuracy);
		// Delivers the event to every registered listener, including the service's.
		shadowOf(sensors).sendSensorEventToListeners(event);
		// The expected prefix stops at "timestamp" because that value comes from the event and is
		// not fixed.
		assertTrue(PageCalls.await(app, "g1").startsWith("javascript:mxpCore.callbackSuccess('g1',"
				+ "{\"status\":1,\"message\":{\"x\":1,\"y\":2,\"z\":9.5,\"timestamp\":"));

		PageCalls.send(app, "AccelListener", "stop", "g2", "[]");
		// After stop, the same listener instance is no longer registered.
		assertFalse(shadowOf(sensors).hasListener(listener));
	}

	@Test
	public void stopBeforeTheFirstValueUnregistersTheSensor() throws Exception {
		__Template__ app = AppBridge.start();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		PageCalls.send(app, "AccelListener", "start", "g3", "[]");
		SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
		// Stopping works even when no value has arrived yet.
		PageCalls.send(app, "AccelListener", "stop", "g4", "[]");
		assertFalse(shadowOf(sensors).hasListener(listener));
	}
}

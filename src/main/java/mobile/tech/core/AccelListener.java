package mobile.tech.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.MXPCorePlugin;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class listens to the accelerometer sensor
 */
public class AccelListener extends MXPCorePlugin implements SensorEventListener {

    private SensorManager sensorManager;            // Sensor manager
    private Sensor sensor;                          // Acceleration sensor returned by sensor manager

    private CallbackContext callbackContext;        // Keeps track of the JS callback context.

	private int accuracy = 0;                       //Current accuracy
    private float x,y,z;                            // most recent acceleration values
    private long timestamp;                         // time of most recent value
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()); // posts the start timeout
    int state;                                      // state of listener
    private static int STATE_IDLE = 0;
    static int STATE_STARTING = 1;
    private static int STATE_RUNNING = 2;
    static int STATE_ERROR = 3;

    /**
     * Create an accelerometer listener.
     */
    public AccelListener() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.timestamp = 0;
        this.setState(STATE_IDLE);
    }

    /**
     * Sensor listener event.
     * 
     * @param event
     */
    public void onSensorChanged(SensorEvent event) {

        // Only look at accelerometer events
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // If not running, then just return
        if (this.state == STATE_IDLE) {
            return;
        }
        this.setState(STATE_RUNNING);

        // Save time that event was received
        if (this.accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            this.timestamp = System.currentTimeMillis();
            this.x = event.values[0];
            this.y = event.values[1];
            this.z = event.values[2];

            PluginResult result = new PluginResult(PluginResult.Status.OK, this.buildSensorData());
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
    }

    /**
     * Sensor listener event.
     * 
     * @param sensor
     * @param accuracy        New sensor accuracy
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //only while listening
            if (this.state != STATE_IDLE) {
                this.accuracy = accuracy;
            }
        }
    }

    private JSONObject buildSensorData() {
        JSONObject sensorData = new JSONObject();
        try {
            sensorData.put("x", this.x);
            sensorData.put("y", this.y);
            sensorData.put("z", this.z);
            sensorData.put("timestamp", this.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sensorData;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
            boolean result = false;
            if (action.equals("start")) {
                this.callbackContext = callbackContext;

                if (this.state != STATE_RUNNING) {  // If not running, then...
                    if (this.state != STATE_RUNNING && this.state != STATE_STARTING) {
                        this.setState(STATE_STARTING);
                        //register to sensor manager
                        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                        if (list != null && list.size() > 0) {
                            this.sensor = list.get(0);
                            sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_UI);
                            setState(STATE_STARTING);

                            //after these seconds we tell the user we could not access accelerometer
                            Handler handler = this.timeoutHandler;
                            handler.postDelayed(new Runnable() {

                                public void run() {
                                    //error accelerometer could not be started (see callback arg!)
                                    AccelListener.this.failIfStarting();
                                }
                                //the timeout is 2 seconds
                            }, 2000);

                        } else {
                            setState(STATE_ERROR);
                            this.sendError(STATE_ERROR, "No sensors found to register accelerometer listening to.");
                        }
                    }
                }
            } else if (action.equals("stop")) {
                if (state != STATE_IDLE) {
                    this.stopSensor();
                }
            } else {
                // Unsupported action
                return result;
            }
            PluginResult plugRes = new PluginResult(PluginResult.Status.NO_RESULT,"");
            plugRes.setKeepCallback(true);
            callbackContext.sendPluginResult(plugRes);
            return true;
    }

    private int startSensor() {
        if (this.state != STATE_RUNNING && this.state != STATE_STARTING) {
            this.setState(STATE_STARTING);
            //register to sensor manager
            List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (list != null && list.size() > 0) {
                this.sensor = list.get(0);
                sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_UI);
                setState(STATE_STARTING);

                //after these seconds we tell the user we could not access accelerometer
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    public void run() {
                        //error accelerometer could not be started (see callback arg!)
                        AccelListener.this.failIfStarting();
                    }
                    //the timeout is 2 seconds
                }, 2000);

            } else {
                setState(STATE_ERROR);
                this.sendError(STATE_ERROR, "No sensors found to register accelerometer listening to.");
            }
        }
        return this.state;
    }

    private void failIfStarting() {
        if (this.state == STATE_STARTING) {
            this.setState(STATE_ERROR);
            this.sendError(STATE_ERROR, "Accelerometer could not be started.");
        }
    }

    final void sendError(int code, String msg) {
        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("code", code);
            errorObj.put("message", msg);
        } catch (JSONException ignored) {
            //can't happen
            ignored.printStackTrace();
        }
        PluginResult err = new PluginResult(PluginResult.Status.ERROR, errorObj);
        err.setKeepCallback(true);
        callbackContext.sendPluginResult(err);
    }

    private void sendSensorData() {
        PluginResult sensorData = new PluginResult(PluginResult.Status.OK, this.buildSensorData());
        sensorData.setKeepCallback(true);
        callbackContext.sendPluginResult(sensorData);
    }

    /**
     * Stop listening to sensor.
     */
    private void stopSensor() {
        if (this.state != STATE_IDLE) {
            this.sensorManager.unregisterListener(this);
        }
        this.setState(STATE_IDLE);
        this.accuracy = 0;
        this.timeoutHandler.removeCallbacksAndMessages(null);
    }

    public void initialize(MXPCoreInterface mxpci, MXPCoreWebView webView) {
        super.initialize(mxpci, webView);
        this.sensorManager = (SensorManager) mxpci.getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Called when the plugin is reset.
     */
    @Override
    public void onReset() {
        if (this.state != STATE_IDLE) {
            this.stopSensor();
        }
    }

    // Sets the listener state.
    private void setState(int state) {
        this.state = state;
    }

    /**
     * Called when the plugin is destroyed.
     */
    @Override
    public void onDestroy() {
        this.stopSensor();
    }
}

/*
 * Listens to the accelerometer from onStart and passes the last notable reading to tracking
 * events. The sensor callback and collectTracking both synchronize on the collector, so a reading
 * cannot change the count while a result is being built and reset.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last accelerometer reading that moved by at least SENSORS_ACCURACY_THRESHOLD on an
 * axis, and how many such moves came since the last tracking event.
 */
class MotionCollector extends DataCollector implements SensorEventListener {
    private volatile float[] last;
    private int moves = 0;

    public MotionCollector(Context context) {
        super(Cybertonica.Type.MOTION, context);
    }

    @Override
    public void onStart() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            int seconds = ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.SENSORS_INTERVAL));
            // The sampling period is in microseconds, so SENSORS_INTERVAL seconds are multiplied
            // by 1000000; for example, 2 seconds gives 2000000.
            manager.registerListener(this, sensor, seconds * 1000000);
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // The threshold is read again for each reading, so a configuration change applies from the
        // next sensor event.
        double threshold = Double.parseDouble(SdkConfig.getValue(ConfigurationKey.SENSORS_ACCURACY_THRESHOLD));
        float[] values = event.values;
        // A reading is kept only if some axis moved by at least the threshold. With threshold 0.5
        // and last (0, 0, 9.8), the reading (0.3, 0.2, 9.9) is dropped but (0.6, 0, 9.8) is kept.
        // The first reading is always kept.
        if (last != null && Math.abs(values[0] - last[0]) < threshold
                && Math.abs(values[1] - last[1]) < threshold && Math.abs(values[2] - last[2]) < threshold) {
            return;
        }
        // Cloned because the platform may reuse a SensorEvent's values array.
        last = values.clone();
        moves++;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized JSONObject collectTracking() throws JSONException {
        // Before any reading arrives, the result is null rather than an empty object.
        if (last == null) {
            return null;
        }
        JSONObject result = new JSONObject()
                .put("acceleration", new JSONArray().put(last[0]).put(last[1]).put(last[2]))
                .put("moves", moves);
        // Only the count resets; last stays, so a later event with no new moves repeats the same
        // acceleration with moves 0.
        moves = 0;
        return result;
    }
}

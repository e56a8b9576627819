/*
 * Single-method callback that receives a sensor type integer together with its SensorEvent.
 */
package app.pullrefresh;

import android.hardware.SensorEvent;

public interface SensorChangeHandler {
	void onSensorEvent(int sensorType, SensorEvent sensorEvent);
}

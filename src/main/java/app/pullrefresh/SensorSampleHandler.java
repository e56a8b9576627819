/*
 * Single-method callback handed a sensor type integer and the matching SensorEvent update.
 */
package app.pullrefresh;

import android.hardware.SensorEvent;

public interface SensorSampleHandler {
	void onSensorUpdate(int sensorType, SensorEvent sensorEvent);
}

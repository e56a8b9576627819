package app.pullrefresh;

import android.hardware.SensorEvent;

/**
 * Interface for sensor call back.
 */
public interface SensorCallback {
	/**
	 * Call back API of a type and a sensor data event.
	 * 
	 * @param type The type of the sensor data event.
	 * @param data Sensor data.
	 */
	public void onSensorData(int type, SensorEvent data);
	
	/**
	 * Call back API with a message.
	 * 
	 * @param msg The message.
	 */
	public void onStatus(String msg);
}

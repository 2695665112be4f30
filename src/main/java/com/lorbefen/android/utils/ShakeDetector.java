/*
 * Sensor listener that turns accelerometer readings into a running shake count passed to
 * OnShakeListener. A reading counts as a shake when the total acceleration exceeds 2.7 g. Shakes
 * within 500 ms of the last counted one are dropped, and a gap of more than three seconds restarts
 * the count at 1.
 */
package com.lorbefen.android.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    private OnShakeListener listener;
    private long lastShakeTime = 0;
    private int shakeCount = 0;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener set, every reading is ignored and no timing state changes.
        if (listener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Dividing by standard gravity expresses each axis in g, so a phone at rest gives a
            // magnitude near 1.
            float normalizedX = x / 9.80665f;
            float normalizedY = y / 9.80665f;
            float normalizedZ = z / 9.80665f;

            float acceleration = (float) Math.sqrt(normalizedX * normalizedX + normalizedY * normalizedY + normalizedZ * normalizedZ);

            float gForceForShake = 2.7f;
            if (acceleration > gForceForShake) {
                long curTime = System.currentTimeMillis();
                // Dropped readings leave lastShakeTime unchanged, so the 500 ms window runs from
                // the last counted shake.
                if (lastShakeTime + 500 > curTime) {
                    return;
                }

                // For example, shakes at 0, 600 and 1200 ms report 1, 2 and 3, and one at 5000 ms
                // reports 1 again. Because lastShakeTime starts at 0, the first shake resets the
                // count.
                if (lastShakeTime + 3000 < curTime) {
                    shakeCount = 0;
                }

                lastShakeTime = curTime;
                shakeCount++;
                listener.onShake(shakeCount);
            }
        }
    }

    public interface OnShakeListener {

        /**
         * Called when shaking detected
         */
        void onShake(int count);
    }
}

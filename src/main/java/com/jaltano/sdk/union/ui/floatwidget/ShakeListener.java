/*
 * Turns accelerometer events into shake callbacks. Each event's vector length has gravity
 * subtracted. A callback fires only when the remainder exceeds the threshold and more than the
 * interval has passed since the last callback. The last-fire time lives in the instance, so each
 * listener debounces on its own.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听: 加速度 (去掉重力) 超过阈值时回调 onShake, 两次回调至少相隔 1 秒
 */
public class ShakeListener implements SensorEventListener {

    /**
     * Compared against the vector magnitude minus standard gravity, so a phone at rest sits near
     * 0.
     */
    private static final float SHAKE_THRESHOLD = 15f;   // m/s², 不含重力
    private static final long SHAKE_INTERVAL = 1000;    // 毫秒

    private OnShakeListener onShakeListener;
    /**
     * Starts at 0, so the first qualifying event always passes the interval check.
     */
    private long lastShakeTime = 0;

    public interface OnShakeListener {
        void onShake();
    }

    private ShakeListener() {
    }

    public static ShakeListener newInstance(Context context) {
        return new ShakeListener();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: a reading of (25, 0, 0) gives 25 - 9.81 = 15.19, which is above 15 and fires;
        // (20, 10, 5) gives about 22.9 - 9.81 = 13.1, which does not.
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // The timestamp only moves when a callback actually fires, and the gap must be strictly
        // over 1000 ms.
        if (acceleration > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL && onShakeListener != null) {
            lastShakeTime = now;
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

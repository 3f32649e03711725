/*
 * Blinks the camera flash as a started service. onCreate runs flashRunnable once, and each run
 * toggles the torch and reposts itself on the handler after 500 ms, giving half a second on and
 * half a second off. onDestroy removes the pending run and releases any open camera.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;

public class FlashlightService extends Service {
    /**
     * Static, so it is shared across service instances; non-null means the torch is currently on.
     */
    private static Camera camera;

    private Handler handler = new Handler();

    // Switches the torch on or off in turn, every half second, until the service is destroyed
    Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (camera == null) {
                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                } else {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // If opening or configuring the camera throws, this repost is skipped and the
                // blinking stops for good.
                handler.postDelayed(flashRunnable, 500);
            } catch (Exception e) {
            }
        }
    };

    private void releaseCamera(Camera camera) {
        if (camera!= null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
            }
        }
    }

    public void startFlashlight() {
        try {
            flashRunnable.run();
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startFlashlight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The pending run is removed before the camera is released, so no queued toggle
            // reopens it.
            handler.removeCallbacks(flashRunnable);
            releaseCamera(camera);
            camera = null;
            stopSelf();
        } catch (Exception e) {
        }
    }
}

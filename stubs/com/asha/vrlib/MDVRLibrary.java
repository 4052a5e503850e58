// Stand-in for MDVRLibrary of MD360Player4Android (com.asha.vrlib, served by JitPack, not Maven
// Central). Plain: no 360-degree GL renderer. It hands the player a Surface over a SurfaceTexture once
// the view is resumed, and reports motion mode unsupported when the device has no rotation sensor.
package com.asha.vrlib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.Surface;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    private final Builder builder;
    private final GLSurfaceView view;
    private SurfaceTexture texture;
    private Surface surface;

    private MDVRLibrary(Builder builder, GLSurfaceView view) {
        this.builder = builder;
        this.view = view;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public int getDisplayMode() {
        return builder.displayMode;
    }

    public int getInteractiveMode() {
        return builder.interactiveMode;
    }

    public void onResume(Context context) {
        if (builder.interactiveMode == INTERACTIVE_MODE_MOTION && builder.notSupportCallback != null) {
            SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
                builder.notSupportCallback.onNotSupport(INTERACTIVE_MODE_MOTION);
            }
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                if (surface == null && builder.surfaceReadyCallback != null) {
                    // The texture is made with name 0 and this stub never calls updateTexImage on
                    // it, so frames the player writes into the surface are not drawn anywhere. The
                    // library instead builds this surface on its GL thread and renders it onto the
                    // panorama.
                    texture = new SurfaceTexture(0);
                    surface = new Surface(texture);
                    builder.surfaceReadyCallback.onSurfaceReady(surface);
                }
            }
        });
    }

    public void onDestroy() {
        if (surface != null) {
            surface.release();
            texture.release();
            surface = null;
            texture = null;
        }
    }

    public static class Builder {
        private final Context context;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private INotSupportCallback notSupportCallback;
        private IOnSurfaceReadyCallback surfaceReadyCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            this.notSupportCallback = callback;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            this.surfaceReadyCallback = callback;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView glSurfaceView) {
            return new MDVRLibrary(this, glSurfaceView);
        }
    }
}

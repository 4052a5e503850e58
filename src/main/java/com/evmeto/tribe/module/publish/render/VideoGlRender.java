/*
 * Drives a GLSurfaceView for video playback. onSurfaceCreated makes an external texture, builds
 * the filter's program and wraps the texture in a SurfaceTexture handed to the video surface,
 * which receives decoded frames through it. The frame callback only sets a flag; onDrawFrame, on
 * the GL thread, latches the newest frame and its transform and draws it with the current filter.
 * filter, filterChanged and frameAvailable cross threads and are guarded by this object's lock.
 */
package com.evmeto.tribe.module.publish.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evmeto.tribe.module.publish.view.IVideoSurface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a video through a filter: on surface creation it makes an external texture and its
 * SurfaceTexture, hands that to the video surface (the player decodes into it), and draws each
 * new frame with the current filter.
 */
public class VideoGlRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private GlFilter filter;
    private final IVideoSurface videoSurface;
    /**
     * Transform of the last latched frame, reused by every draw until a newer frame arrives.
     */
    private final float[] texMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private boolean frameAvailable;
    private boolean filterChanged;

    public VideoGlRender(GlFilter filter, IVideoSurface videoSurface) {
        this.filter = filter;
        this.videoSurface = videoSurface;
    }

    /**
     * May be called from any thread; the new filter's program is built on the next onDrawFrame,
     * because GL calls must run on the GL thread.
     */
    public synchronized void setFilter(GlFilter filter) {
        this.filter = filter;
        filterChanged = true;
    }

    public GlFilter getFilter() {
        return filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Must come before the first draw, which uses the program linked here.
        filter.setup();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        videoSurface.onSurfaceTextureReady(surfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GlFilter current;
        boolean changed;
        // Flags are read and cleared under the lock, so a frame or filter change posted while
        // drawing is kept for the next frame; updateTexImage itself must run here on the GL
        // thread.
        synchronized (this) {
            current = filter;
            changed = filterChanged;
            filterChanged = false;
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
                frameAvailable = false;
            }
        }
        if (changed) {
            current.setup();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        current.draw(textureId, texMatrix);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }
}

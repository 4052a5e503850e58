/*
 * GLSurfaceView that draws a video surface through a VideoGlRender with a GlFilter. The
 * constructors check that the device reports OpenGL ES 2.0 or newer, and throw if it does not.
 * Rendering is not set up until setVideoSurface creates the renderer and configures the surface.
 * setFilter and getFilter delegate to that renderer, so they depend on setVideoSurface having run
 * first.
 */
package com.evmeto.tribe.module.publish.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.evmeto.tribe.module.publish.render.GlFilter;
import com.evmeto.tribe.module.publish.render.VideoGlRender;

/**
 * 显示录制视频的画面
 */
public class GlVideoView extends GLSurfaceView {
    private VideoGlRender renderer;
    private Context appContext;

    public GlVideoView(Context context) {
        super(context);
        this.init(context, null);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (!this.isGlEs2Supported(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        } else {
            this.appContext = context;
        }
    }

    /**
     * 启动录制视频画面
     * @param videoSurface
     */
    public void setVideoSurface(IVideoSurface videoSurface) {
        GlFilter filter = new GlFilter();//滤镜
        this.renderer = new VideoGlRender(filter, videoSurface);
        // The context version and config chooser must be set before setRenderer; GLSurfaceView
        // throws IllegalStateException on a second setRenderer, so a second call to this method
        // fails.
        setEGLContextClientVersion(2);
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil, matching the RGBA_8888 holder format.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this.renderer);
        // Frames are redrawn continuously rather than only on request.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    private boolean isGlEs2Supported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo deviceConfigurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 stands for 2.0.
        return deviceConfigurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * 设置滤镜
     * @param filter
     */
    public void setFilter(GlFilter filter) {
        this.renderer.setFilter(filter);
    }

    public GlFilter getFilter() {
        return this.renderer.getFilter();
    }

    public String getVersion() {
        return "1.1.0";
    }
}

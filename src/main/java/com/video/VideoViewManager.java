/*
 * Exposes a native video view to React Native. React creates one DYRCTVideoView per JS component
 * and calls the @ReactProp setters whenever a prop changes; each setter forwards the value to that
 * view. The source prop arrives as a JSON string that is parsed into a stream description and
 * copied onto a player video bean. Resize modes travel to JS as enum ordinals in string form, and
 * setResizeMode turns them back into enum values. Dropping a view also releases it.
 */
package com.video;

import com.alibaba.fastjson.JSON;
import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.orhanobut.logger.MasterLog;
import com.video.bean.StreamBean;
import com.video.player.DYRCTVideoView;
import com.yqritc.scalablevideoview.ScalableType;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@ReactModule(name = VideoViewManager.REACT_CLASS)
public class VideoViewManager extends ViewGroupManager<DYRCTVideoView> {
    /**
     * The JS side must refer to this same string to get this view.
     */
    public static final String REACT_CLASS = "DYRCTVideo";
    public static final String TAG = "ReactNativeJS_VideoViewManager";

    public static final String PROP_SRC = "source";
    public static final String PROP_SRC_URI = "uri";
    public static final String PROP_SRC_TYPE = "type";
    public static final String PROP_SRC_IS_NETWORK = "isNetwork";
    public static final String PROP_SRC_IS_ASSET = "isAsset";
    public static final String PROP_SRC_HEADERS = "requestHeaders";

    public static final String PROP_SRC_MAINVER = "mainVer";
    public static final String PROP_SRC_PATCHVER = "patchVer";

    public static final String PROP_RESIZE_MODE = "resizeMode";
    public static final String PROP_REPEAT = "repeat";
    public static final String PROP_PAUSED = "paused";
    public static final String PROP_MUTED = "muted";
    public static final String PROP_VOLUME = "volume";
    public static final String PROP_PROGRESS_UPDATE_INTERVAL = "progressUpdateInterval";
    public static final String PROP_SEEK = "seek";
    public static final String PROP_RATE = "rate";
    public static final String PROP_PAUSE_IN_BACKGROUND = "pauseInBackground";
    public static final String PROP_STEREO_PAN = "stereoPan";
    public static final String PROP_FULLSCREEN = "fullscreen";
    public static final String PROP_CONTROLS = "controls";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected DYRCTVideoView createViewInstance(ThemedReactContext themedReactContext) {
        return new DYRCTVideoView(themedReactContext);
    }

    @Override
    public @Nullable
    Map getExportedCustomDirectEventTypeConstants() {
        // Each Events constant is registered as a direct event whose JS handler prop carries the
        // event's own toString name, so an event named X reaches the prop X.
        MapBuilder.Builder builder = MapBuilder.builder();
        for (DYRCTVideoView.Events event : DYRCTVideoView.Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @Override
    public void onDropViewInstance(@Nonnull DYRCTVideoView view) {
        super.onDropViewInstance(view);
        // Release runs on every drop, after the base cleanup, so the view's own teardown happens
        // whenever React unmounts it.
        view.release();
    }

    @Override
    public @Nullable Map getExportedViewConstants() {
        // Each value is an ordinal as a string, e.g. ScaleToFill is FIT_XY's ordinal. JS passes
        // one back as resizeMode, so the mapping depends on ScalableType's declaration order.
        return MapBuilder.of("ScaleNone", Integer.toString(ScalableType.LEFT_TOP.ordinal()),
                "ScaleToFill", Integer.toString(ScalableType.FIT_XY.ordinal()),
                "ScaleAspectFit", Integer.toString(ScalableType.FIT_CENTER.ordinal()),
                "ScaleAspectFill", Integer.toString(ScalableType.CENTER_CROP.ordinal()));
    }

    @ReactProp(name = PROP_SRC)
    public void setSource(final DYRCTVideoView videoView, final String source) {
        MasterLog.g(TAG, "setSource " + source);
        try {
            // A malformed or empty string ends in an exception that the catch swallows before
            // setSrcUriString is reached, so the view keeps its previous source.
            StreamBean streamBean = JSON.parseObject(source, StreamBean.class);

            // streamUrl becomes url and fid becomes vid; title and cover copy straight across.
            BaseVideoBean baseVideoBean = new BaseVideoBean();
            baseVideoBean.url = streamBean.streamUrl;
            baseVideoBean.vid = streamBean.fid;
            baseVideoBean.title = streamBean.title;
            baseVideoBean.cover = streamBean.cover;

            videoView.setSrcUriString(baseVideoBean);
            videoView.setTitle(streamBean.title);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactProp(name = PROP_RESIZE_MODE)
    public void setResizeMode(final DYRCTVideoView videoView, final String resizeModeOrdinalString) {
        // The string must be a valid ordinal: a non-number throws NumberFormatException and an
        // out-of-range index throws ArrayIndexOutOfBoundsException, neither caught here. For
        // example, FIT_CENTER's ordinal string selects FIT_CENTER again.
        ScalableType resizeMode = ScalableType.values()[Integer.parseInt(resizeModeOrdinalString)];
        videoView.setResizeModeModifier(resizeMode);
    }

    @ReactProp(name = PROP_REPEAT, defaultBoolean = false)
    public void setRepeat(final DYRCTVideoView videoView, final boolean repeat) {
        videoView.setRepeatModifier(repeat);
    }

    @ReactProp(name = PROP_PAUSED, defaultBoolean = false)
    public void setPaused(final DYRCTVideoView videoView, final boolean paused) {
        MasterLog.g(TAG, "setPaused" + " " + paused);
        videoView.setPausedModifier(paused);
    }

    @ReactProp(name = PROP_MUTED, defaultBoolean = false)
    public void setMuted (final DYRCTVideoView videoView, final boolean muted) {
        MasterLog.g(TAG, "setMuted" + " " + muted);
        videoView.setMutedModifier(muted);
    }

    @ReactProp(name = PROP_VOLUME, defaultFloat = 1.0f)
    public void setVolume(final DYRCTVideoView videoView, final float volume) {
        videoView.setVolumeModifier(volume);
    }

    @ReactProp(name = PROP_PROGRESS_UPDATE_INTERVAL, defaultFloat = 250.0f)
    public void setProgressUpdateInterval(final DYRCTVideoView videoView, final float progressUpdateInterval) {
        videoView.setProgressUpdateInterval(progressUpdateInterval);
    }

    @ReactProp(name = PROP_SEEK)
    public void setSeek(final DYRCTVideoView videoView, final float seek) {
        MasterLog.g(TAG, "setSeek " + seek);
        // The float is scaled by 1000 and rounded to an int, e.g. 2.5 becomes 2500; with no
        // defaultFloat, removing the prop sends 0.
        videoView.seekTo(Math.round(seek * 1000.0f));
    }

    @ReactProp(name = PROP_RATE)
    public void setRate(final DYRCTVideoView videoView, final float rate) {
        MasterLog.g(TAG, "setRate " + rate);
        videoView.setRateModifier(rate);
    }

    /**
     * The default of true means background playback stays off unless JS sets pauseInBackground to
     * false.
     */
    @ReactProp(name = PROP_PAUSE_IN_BACKGROUND, defaultBoolean = true)
    public void setPauseInBackground(final DYRCTVideoView videoView, final boolean pauseInBackground) {
        MasterLog.g(TAG, "setPauseInBackground " + pauseInBackground);

        // 转换为后台播放开关
        videoView.setPlayInBackground(!pauseInBackground);
    }

    @ReactProp(name = PROP_FULLSCREEN, defaultBoolean = false)
    public void setFullscreen(final DYRCTVideoView videoView, final boolean fullscreen) {
        videoView.setFullscreen(fullscreen);
    }

    @ReactProp(name = PROP_CONTROLS, defaultBoolean = false)
    public void setControls(final DYRCTVideoView videoView, final boolean controls) {
        videoView.setControls(controls);
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // Returning true tells React Native that this view positions its own children.
        return true;
    }
}

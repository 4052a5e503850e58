/*
 * Carries the options that one open passes to MediaPlayerManager.prepare, filled in through a
 * chained Builder.
 */
package com.evmeto.sdk.player;

import com.evmeto.lib.dylog.log.StepLog;

import java.util.Map;

public class MediaParams {
    private static final String TAG = "MediaParams";
    public String url;
    public boolean videoEnabled;
    public boolean audioOnly;
    /**
     * Neither openVideo nor openAudio in DYMediaPlayer sets headers, so they stay null on those
     * paths.
     */
    public Map<String, String> headers;
    /**
     * These defaults apply when a builder skips the setter, as openAudio does: autoPlay stays true
     * and the speed stays 1.0.
     */
    public boolean autoPlay = true;
    public String userAgent;
    public boolean fastPlay;
    public boolean lowLatency;
    public int scaleMode;
    public int scaleParam;
    public float playbackSpeed = 1.0f;

    /**
     * Each Builder owns one MediaParams that every setter mutates. build returns that same object
     * without copying it, so setters called after build still change the returned params.
     */
    public static class Builder {
        private MediaParams params;

        public Builder() {
            params = new MediaParams();
        }

        public Builder setUrl(String url) {
            params.url = url;
            return this;
        }

        public Builder setVideoEnabled(boolean enabled) {
            params.videoEnabled = enabled;
            return this;
        }

        public Builder setAudioOnly(boolean enabled) {
            params.audioOnly = enabled;
            return this;
        }

        public Builder setHeaders(Map<String, String> value) {
            params.headers = value;
            return this;
        }

        public Builder setAutoPlay(boolean value) {
            params.autoPlay = value;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            params.userAgent = userAgent;
            return this;
        }

        public Builder setFastPlay(boolean fastPlay) {
            params.fastPlay = fastPlay;
            if (fastPlay) {
                StepLog.log(TAG, "DYMediaPlayer openFastPlay true");
            }
            return this;
        }

        public Builder setLowLatency(boolean lowLatency) {
            params.lowLatency = lowLatency;
            return this;
        }

        public Builder setScale(int scaleMode, int scaleParam) {
            params.scaleMode = scaleMode;
            params.scaleParam = scaleParam;
            return this;
        }

        public Builder setPlaybackSpeed(float speed) {
            params.playbackSpeed = speed;
            return this;
        }

        public MediaParams build() {
            return params;
        }
    }

}

/*
 * Carries the startup timing figures into the debug window, each as a per-step time and a running
 * total, plus a P2P type string. Instances come only from Builder, whose setters write into one
 * object and return the builder for chaining.
 */
package com.evmeto.sdk.player.debug;

import java.io.Serializable;

public class MiaokaiTotalData implements Serializable {
    /**
     * Unset int fields stay 0 and an unset p2p stays null.
     */
    public int activityInitTime;
    public int activityInitTotalTime;
    public int activityCreateTime;
    public int activityCreateTotalTime;
    public int rtmpTime;
    public int rtmpTotalTime;
    public int p2pTime;
    public int p2pTotalTime;
    public int firstFrameTime;
    public int firstFrameTotalTime;
    public int danmuTime;
    public int danmuTotalTime;
    /**
     * Passed to MiaokaiUtil.getP2pTypeName to name the network type in the window's summary.
     */
    public String p2p;

    /**
     * Private so that instances are made only through Builder.
     */
    private MiaokaiTotalData() {

    }

    public static class Builder {
        /**
         * The one object every setter writes into, created with the builder.
         */
        private MiaokaiTotalData data;

        public Builder() {
            data = new MiaokaiTotalData();
        }

        public Builder setActivityInitTime(int activityInitTime) {
            data.activityInitTime = activityInitTime;
            return this;
        }

        public Builder setActivityInitTotalTime(int totalTime) {
            data.activityInitTotalTime = totalTime;
            return this;
        }

        public Builder setActivityCreateTime(int activityCreateTime) {
            data.activityCreateTime = activityCreateTime;
            return this;
        }

        public Builder setActivityCreateTotalTime(int totalTime) {
            data.activityCreateTotalTime = totalTime;
            return this;
        }

        public Builder setRtmpTime(int time) {
            data.rtmpTime = time;
            return this;
        }

        public Builder setRtmpTotalTime(int totalTime) {
            data.rtmpTotalTime = totalTime;
            return this;
        }

        public Builder setP2pTime(int time) {
            data.p2pTime = time;
            return this;
        }

        public Builder setP2pTotalTime(int totalTime) {
            data.p2pTotalTime = totalTime;
            return this;
        }

        public Builder setFirstFrameTime(int time) {
            data.firstFrameTime = time;
            return this;
        }

        public Builder setFirstFrameTotalTime(int totalTime) {
            data.firstFrameTotalTime = totalTime;
            return this;
        }

        public Builder setDanmuTime(int time) {
            data.danmuTime = time;
            return this;
        }

        public Builder setDanmuTotalTime(int totalTime) {
            data.danmuTotalTime = totalTime;
            return this;
        }

        public Builder setP2p(String p2p) {
            data.p2p = p2p;
            return this;
        }

        /**
         * Returns the same object each time rather than a copy, so setters called after build()
         * still change data already handed out.
         */
        public MiaokaiTotalData build() {
            return data;
        }
    }
}

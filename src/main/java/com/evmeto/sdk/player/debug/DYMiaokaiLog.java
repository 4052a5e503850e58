/*
 * Records named timing checkpoints for opening a live room and, once enough have arrived, logs a
 * first-frame timing report. recordTime logs each checkpoint and stores it in a shared static map
 * keyed by tag, starting a fresh set whenever a click-start or room-change-start tag arrives;
 * logTagged only logs. printFirstFrameReport reads the known tags back from that map, prints
 * per-stage durations and totals measured from the session trigger, may push a summary to
 * DYMiaokaiWindow, and then empties the map. Callers must record checkpoints before asking for the
 * report, since the report reads only what the map holds at that moment.
 */
package com.evmeto.sdk.player.debug;

import android.text.TextUtils;

import com.evmeto.lib.dylog.log.StepLog;

import java.util.HashMap;
import java.util.Map;

public class DYMiaokaiLog {
    /**
     * Each value is both the tag passed to recordTime and the key printFirstFrameReport uses to
     * read that checkpoint back from the map.
     */
    public static final String TAG_onClick_Start = "TAG_onClick_Start";
    public static final String TAG_onCreate_Start = "TAG_onCreate_Start";
    public static final String TAG_onCreate_End = "TAG_onCreate_End";
    public static final String TAG_onCreate_BigData_START = "TAG_onCreate_BigData_START";
    public static final String TAG_onResume_Start = "TAG_onResume_Start";
    public static final String TAG_onResume_End = "TAG_onResume_End";
    public static final String TAG_Rtmp_Start = "TAG_Rtmp_Start";
    public static final String TAG_Rtmp_End = "TAG_Rtmp_End";
    public static final String TAG_Rtmp_Request_Start = "TAG_Rtmp_Request_Start";
    public static final String TAG_Rtmp_Request_End = "TAG_Rtmp_Request_End";
    public static final String TAG_UI_Start = "TAG_UI_Start";
    public static final String TAG_UI_End = "TAG_UI_End";
    public static final String TAG_P2P_Start = "TAG_P2P_Start";
    public static final String TAG_P2P_End = "TAG_P2P_End";
    public static final String TAG_Player_Start = "TAG_Player_Start";
    public static final String TAG_Player_End = "TAG_Player_End";
    public static final String TAG_FirstFrame_Start = "TAG_FirstFrame_Start";
    public static final String TAG_FirstFrame_End = "TAG_FirstFrame_End";
    public static final String TAG_Room_Start = "TAG_Room_Start";
    public static final String TAG_Room_End = "TAG_Room_End";
    public static final String TAG_ChangeRoom_Start = "TAG_ChangeRoom_Start";
    public static final String TAG_ChangeRoom_End = "TAG_ChangeRoom_End";
    public static final String TAG_ChangeLine_Start = "TAG_ChangeLine_Start";
    public static final String TAG_CALL_TYPE = "TAG_CALL_TYPE";
    public static final String TAG_ChangeUI_Start = "TAG_ChangeUI_Start";
    public static final String TAG_ChangeUI_End = "TAG_ChangeUI_End";
    public static final String TAG_SET_CONTENT_VIEW_START = "TAG_SET_CONTENT_VIEW_START";
    public static final String TAG_SET_CONTENT_VIEW_END = "TAG_SET_CONTENT_VIEW_END";
    public static final String TAG_SURFACE_CREATE_END = "TAG_SURFACE_CREATE_END";
    public static final String TAG_DANMU_CONNECT_START = "TAG_DANMU_CONNECT_START";

    /**
     * Log tag for every report line, kept apart from "MiaokaiTag", which logTagged and recordTime
     * use for raw checkpoints.
     */
    public static final String TAG_BODLOG = "miaokai-bod";

    /**
     * Shared by all callers for the current session, one entry per tag; recording the same tag
     * again overwrites the earlier value.
     */
    private static Map<String, Long> timestamps = new HashMap<>();

    /**
     * Writes a labelled message to the step log without touching the stored timestamps; a null or
     * empty tag is ignored.
     */
    public static void logTagged(String tag, String msg) {
        if (!TextUtils.isEmpty(tag))
            StepLog.log("MiaokaiTag", tag + ":\t" + msg);
    }

    /**
     * Logs the checkpoint and stores it under its tag so the report can read it later; a null or
     * empty tag is neither logged nor stored.
     */
    public static void recordTime(String tag, long timestamp) {
        if (!TextUtils.isEmpty(tag)) {
            StepLog.log("MiaokaiTag", tag + ":\t" + timestamp);
            // A click start or room change start begins a new session, so leftovers from the
            // previous room are cleared first; the put below then runs after the clear, which
            // keeps the trigger's own value, e.g. a click at 5000 leaves a map holding only that
            // one entry.
            if (tag.equals(TAG_ChangeRoom_Start) || tag.equals(TAG_onClick_Start)) {
                timestamps.clear();
            }
            timestamps.put(tag, timestamp);
        }
    }

    /**
     * roomID and definition are only printed; p2pType picks the header label and is passed into
     * the window summary; p2pReady chooses between the P2P and non-P2P duration lines.
     */
    public static void printFirstFrameReport(String roomID, String definition, String p2pType, boolean p2pReady) {
        // With nothing recorded there is nothing to report, and nothing is logged.
        if (timestamps == null || timestamps.size() <= 0) {
            return;
        }

        // A tag that was never recorded reads as 0, and the code below treats 0 as "not recorded"
        // in its checks.
        long onClickTimeStamp = timestamps.get(TAG_onClick_Start) == null ? 0 : timestamps.get(TAG_onClick_Start);
        long onCreateStartTimeStamp = timestamps.get(TAG_onCreate_Start) == null ? 0 : timestamps.get(TAG_onCreate_Start);
        long onCreateEndTimeStamp = timestamps.get(TAG_onCreate_End) == null ? 0 : timestamps.get(TAG_onCreate_End);
        long uiSetContentViewStartStamp = timestamps.get(TAG_SET_CONTENT_VIEW_START) == null ? 0 : timestamps.get(TAG_SET_CONTENT_VIEW_START);
        long uiSetContentViewEndStamp = timestamps.get(TAG_SET_CONTENT_VIEW_END) == null ? 0 : timestamps.get(TAG_SET_CONTENT_VIEW_END);
        long onResumeStartTimeStamp = timestamps.get(TAG_onResume_Start) == null ? 0 : timestamps.get(TAG_onResume_Start);
        long onResumeEndTimeStamp = timestamps.get(TAG_onResume_End) == null ? 0 : timestamps.get(TAG_onResume_End);
        long uiStartTimeStamp = timestamps.get(TAG_UI_Start) == null ? 0 : timestamps.get(TAG_UI_Start);
        long uiEndTimeStamp = timestamps.get(TAG_UI_End) == null ? 0 : timestamps.get(TAG_UI_End);
        long roomStartTimeStamp = timestamps.get(TAG_Room_Start) == null ? 0 : timestamps.get(TAG_Room_Start);
        long roomEndTimeStamp = timestamps.get(TAG_Room_End) == null ? 0 : timestamps.get(TAG_Room_End);
        long rtmpStartTimeStamp = timestamps.get(TAG_Rtmp_Start) == null ? 0 : timestamps.get(TAG_Rtmp_Start);
        long rtmpEndTimeStamp = timestamps.get(TAG_Rtmp_End) == null ? 0 : timestamps.get(TAG_Rtmp_End);
        long rtmpRequestStartStamp = timestamps.get(TAG_Rtmp_Request_Start) == null ? 0 : timestamps.get(TAG_Rtmp_Request_Start);
        long rtmpRequestEndStamp = timestamps.get(TAG_Rtmp_Request_End) == null ? 0 : timestamps.get(TAG_Rtmp_Request_End);
        long p2pStartTimeStamp = timestamps.get(TAG_P2P_Start) == null ? 0 : timestamps.get(TAG_P2P_Start);
        long p2pEndTimeStamp = timestamps.get(TAG_P2P_End) == null ? 0 : timestamps.get(TAG_P2P_End);
        long changeUIStartTimeStamp = timestamps.get(TAG_ChangeUI_Start) == null ? 0 : timestamps.get(TAG_ChangeUI_Start);
        long changeUIEndTimeStamp = timestamps.get(TAG_ChangeUI_End) == null ? 0 : timestamps.get(TAG_ChangeUI_End);
        long playerStartTimeStamp = timestamps.get(TAG_Player_Start) == null ? 0 : timestamps.get(TAG_Player_Start);
        long playerEndTimeStamp = timestamps.get(TAG_Player_End) == null ? 0 : timestamps.get(TAG_Player_End);
        long firstFrameStartTimeStamp = timestamps.get(TAG_FirstFrame_Start) == null ? 0 : timestamps.get(TAG_FirstFrame_Start);
        long firstFrameEndTimeStamp = timestamps.get(TAG_FirstFrame_End) == null ? 0 : timestamps.get(TAG_FirstFrame_End);
        long changeRoomStartTimestamp = timestamps.get(TAG_ChangeRoom_Start) == null ? 0 : timestamps.get(TAG_ChangeRoom_Start);
        long changeRoomEndTimeStamp = timestamps.get(TAG_ChangeRoom_End) == null ? 0 : timestamps.get(TAG_ChangeRoom_End);
        long changeLineStartTimeStamp = timestamps.get(TAG_ChangeLine_Start) == null ? 0 : timestamps.get(TAG_ChangeLine_Start);
        long surfaceCreateEndTimeStamp = timestamps.get(TAG_SURFACE_CREATE_END) == null ? 0 : timestamps.get(TAG_SURFACE_CREATE_END);
        long danmuConnectTimeStamp = timestamps.get(TAG_DANMU_CONNECT_START) == null ? 0 : timestamps.get(TAG_DANMU_CONNECT_START);

        // A report needs a finished first frame plus either a click or room-change trigger with a
        // danmu connect time, or a line change trigger.
        boolean floor1 = ((onClickTimeStamp != 0) || (changeRoomStartTimestamp != 0)) && danmuConnectTimeStamp != 0 && firstFrameEndTimeStamp != 0;
        boolean floor2 = (changeLineStartTimeStamp != 0 && firstFrameEndTimeStamp != 0);
        // Returning here leaves the map untouched, so checkpoints recorded later can still
        // complete the same session's report.
        if (!floor1 && !floor2) {
            return;
        }

        // When P2P is ready the header names the provider matched by the MiaokaiUtil checks,
        // falling back to an unknown-provider label.
        if (p2pReady) {
            if (MiaokaiUtil.isTencent(p2pType)) {
                StepLog.log(TAG_BODLOG, "\t║=========首帧耗时统计流程开始(腾讯P2P)=========║");
            } else if (MiaokaiUtil.isWangsu(p2pType)) {
                StepLog.log(TAG_BODLOG, "\t║=========首帧耗时统计流程开始(网宿P2P)=========║");
            } else if (MiaokaiUtil.isSelfDeveloped(p2pType)) {
                StepLog.log(TAG_BODLOG, "\t║=========首帧耗时统计流程开始(自研P2P)=========║");
            } else {
                StepLog.log(TAG_BODLOG, "\t║=========首帧耗时统计流程开始(未知P2P)=========║");
            }
        } else {
            // A recorded P2P start without p2pReady means P2P began but playback went without it,
            // which gets its own header family.
            if (p2pStartTimeStamp != 0) {
                if (MiaokaiUtil.isTencent(p2pType)) {
                    StepLog.log(TAG_BODLOG, "\t║====首帧耗时统计流程开始(腾讯P2P异常走非P2P)====║");
                } else if (MiaokaiUtil.isWangsu(p2pType)) {
                    StepLog.log(TAG_BODLOG, "\t║====首帧耗时统计流程开始(网宿P2P异常走非P2P)====║");
                } else if (MiaokaiUtil.isSelfDeveloped(p2pType)) {
                    StepLog.log(TAG_BODLOG, "\t║====首帧耗时统计流程开始(自研P2P异常走非P2P)====║");
                } else {
                    StepLog.log(TAG_BODLOG, "\t║====首帧耗时统计流程开始(未知P2P异常走非P2P)====║");
                }
            } else {
                StepLog.log(TAG_BODLOG, "\t║========首帧耗时统计流程开始(非P2P)========║");
            }
        }
        StepLog.log(TAG_BODLOG, "\t*****************本次统计开始*****************");
        StepLog.log(TAG_BODLOG, "\t房间号：" + roomID + " | 清晰度：" + definition);

        // Stage costs are plain end-minus-start differences with no zero check, e.g. onCreate
        // start 1000 and end 1250 gives 250; if one side is missing the result is a difference
        // against 0.
        int activityInitCostTime = (int) (onCreateEndTimeStamp - onCreateStartTimeStamp);
        int rtmpStageCost = (int) (rtmpEndTimeStamp - rtmpStartTimeStamp);
        int p2pCostTime = (int) (p2pEndTimeStamp - p2pStartTimeStamp);
        int playerCost = (int) (firstFrameEndTimeStamp - playerStartTimeStamp);

        StepLog.log(TAG_BODLOG, "\t║-------------具体各部分耗时 开始-------------║");
        StepLog.log(TAG_BODLOG, "\tonCreate耗时===>\t" + activityInitCostTime);
        StepLog.log(TAG_BODLOG, "\tonCreate-setContentView耗时===>\t" + (uiSetContentViewStartStamp - onClickTimeStamp));
        StepLog.log(TAG_BODLOG, "\tsetContentView耗时===>\t" + (uiSetContentViewEndStamp - uiSetContentViewStartStamp));
        StepLog.log(TAG_BODLOG, "\tSurface生成耗时===>\t" + (surfaceCreateEndTimeStamp - uiSetContentViewStartStamp));
        StepLog.log(TAG_BODLOG, "\tonResume耗时===>\t" + (onResumeEndTimeStamp - onResumeStartTimeStamp));
        StepLog.log(TAG_BODLOG, "\tRtmp阶段耗时===>\t" + rtmpStageCost);
        StepLog.log(TAG_BODLOG, "\tRtmp请求耗时===>\t" + (rtmpRequestEndStamp - rtmpRequestStartStamp));
        StepLog.log(TAG_BODLOG, "\tRtmp切换UI耗时===>\t" + (changeUIEndTimeStamp - changeUIStartTimeStamp));

        // With P2P the gap after the stream stage is split into stream-to-P2P, P2P itself and
        // P2P-to-player; without it a single stream-to-player gap is printed.
        if (p2pReady) {
            StepLog.log(TAG_BODLOG, "\t拉流-P2P耗时===>\t" + (p2pStartTimeStamp - rtmpEndTimeStamp));
            StepLog.log(TAG_BODLOG, "\tP2P耗时===>\t" + p2pCostTime);
            StepLog.log(TAG_BODLOG, "\tP2P-播放器开始耗时===>\t" + (playerStartTimeStamp - p2pEndTimeStamp));
        } else {
            StepLog.log(TAG_BODLOG, "\t拉流-播放器开始耗时===>\t" + (playerStartTimeStamp - rtmpEndTimeStamp));
        }
        StepLog.log(TAG_BODLOG, "\tPlayer播放器耗时===>\t" + (playerCost));
        StepLog.log(TAG_BODLOG, "\t║-------------具体各部分耗时 结束-------------║");

        // Totals are measured from the earliest recorded trigger: click, onCreate, room change or line change
        long totalStartTime = 0;
        // A report reached only through a line change is measured from the line change. Otherwise
        // the first nonzero trigger in this fixed order wins. The checks in printFirstFrameReport
        // guarantee that at least one of click, room change or line change is set, so
        // totalStartTime is never left at 0 here.
        if (!floor1) {
            totalStartTime = changeLineStartTimeStamp;
        } else if (onClickTimeStamp != 0) {
            totalStartTime = onClickTimeStamp;
        } else if (onCreateStartTimeStamp != 0) {
            totalStartTime = onCreateStartTimeStamp;
        } else if (changeRoomStartTimestamp != 0) {
            totalStartTime = changeRoomStartTimestamp;
        } else if (changeLineStartTimeStamp != 0) {
            totalStartTime = changeLineStartTimeStamp;
        }

        // These four offsets print 0 when their checkpoint is missing instead of a difference
        // against 0; note the resume guard tests for a positive value, not just nonzero.
        int onClickCreateStartTimeStampCostTime = onCreateStartTimeStamp != 0 ? (int) (onCreateStartTimeStamp - totalStartTime) : 0;
        int onClickCreateEndTimeStampCostTime = onCreateEndTimeStamp != 0 ? (int) (onCreateEndTimeStamp - totalStartTime) : 0;
        int onCreateClickSurfaceTotalTimeStamp = surfaceCreateEndTimeStamp != 0 ? (int) (surfaceCreateEndTimeStamp - totalStartTime) : 0;
        int onClickResumeTotalTimeStamp = onResumeEndTimeStamp > 0 ? (int) (onResumeEndTimeStamp - totalStartTime) : 0;

        // The first-frame offset needs no guard because both report conditions require a
        // first-frame end; the stream end has no guard. With a click at 5000 and first frame at
        // 7400 the first-frame total is 2400.
        int onClickRtmpEndTimeStampCostTime = (int) (rtmpEndTimeStamp - totalStartTime);
        int onClickPlayerEndTimeStampCostTime = (int) (firstFrameEndTimeStamp - totalStartTime);
        int onClickDanmuConnectTimeStampCostTime = danmuConnectTimeStamp > 0 ? (int) (danmuConnectTimeStamp - totalStartTime) : 0;

        StepLog.log(TAG_BODLOG, "\t║-------------点击开始的阶段总耗时 开始-------------║");
        StepLog.log(TAG_BODLOG, "\t点击到onCreate开始总耗时===>\t" + onClickCreateStartTimeStampCostTime);
        StepLog.log(TAG_BODLOG, "\t点击到onCreate结束总耗时===>\t" + onClickCreateEndTimeStampCostTime);
        // Unlike the guarded offsets above, the stream-start, P2P and player-start offsets are
        // computed inline with no zero check.
        StepLog.log(TAG_BODLOG, "\t点击到拉流开始总耗时===>\t" + (rtmpStartTimeStamp - totalStartTime));
        StepLog.log(TAG_BODLOG, "\t点击到拉流完成总耗时===>\t" + onClickRtmpEndTimeStampCostTime);
        StepLog.log(TAG_BODLOG, "\t点击到Surface创建总耗时===>\t" + onCreateClickSurfaceTotalTimeStamp);
        StepLog.log(TAG_BODLOG, "\t点击到onResume总耗时===>\t" + onClickResumeTotalTimeStamp);
        // P2P offsets are printed only when P2P was ready, matching the per-stage section above.
        if (p2pReady) {
            int onClickP2pEndTimeStampCostTime = (int) (p2pEndTimeStamp - totalStartTime);
            StepLog.log(TAG_BODLOG, "\t点击到P2P开始总耗时===>\t" + (p2pStartTimeStamp - totalStartTime));
            StepLog.log(TAG_BODLOG, "\t点击到P2P完成总耗时===>\t" + onClickP2pEndTimeStampCostTime);
        }
        StepLog.log(TAG_BODLOG, "\t点击到播放器开始总耗时===>\t" + (playerStartTimeStamp - totalStartTime));
        StepLog.log(TAG_BODLOG, "\t点击到播放首帧总耗时统计===>\t" + onClickPlayerEndTimeStampCostTime);
        StepLog.log(TAG_BODLOG, "\t点击到弹幕连接总耗时统计===>\t" + onClickDanmuConnectTimeStampCostTime);
        StepLog.log(TAG_BODLOG, "\t║-------------点击开始的阶段总耗时 结束-------------║");

        StepLog.log(TAG_BODLOG, "\t*****************本次统计结束*****************");
        StepLog.log(TAG_BODLOG, "");

        // The summary is built only while the window is showing; danmu stage time is fixed at 0,
        // and the P2P total is 0 unless P2P was ready.
        if (DYMiaokaiWindow.getInstance().isShowing()) {
            MiaokaiTotalData data = new MiaokaiTotalData.Builder()
                    .setActivityInitTime(activityInitCostTime)
                    .setActivityInitTotalTime(onClickCreateEndTimeStampCostTime)
                    .setRtmpTime(rtmpStageCost)
                    .setRtmpTotalTime(onClickRtmpEndTimeStampCostTime)
                    .setP2pTime(p2pCostTime)
                    .setP2pTotalTime(p2pReady ? (int) (p2pEndTimeStamp - totalStartTime) : 0)
                    .setFirstFrameTime(playerCost)
                    .setFirstFrameTotalTime(onClickPlayerEndTimeStampCostTime)
                    .setDanmuTime(0)
                    .setDanmuTotalTime(onClickDanmuConnectTimeStampCostTime)
                    .setP2p(p2pType)
                    .build();
            DYMiaokaiWindow.getInstance().setTotalData(data);
        }

        // Clearing after a completed report means a later report needs a fresh set of checkpoints
        // rather than reprinting this session.
        timestamps.clear();
    }
}

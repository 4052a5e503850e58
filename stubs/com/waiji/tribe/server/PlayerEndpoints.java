// Replacement of the app's server, for runs and tests on this machine: the video (VOD) file host.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Video files. Each key of data's "videos" is a name with its duration in ms, width and height;
 * GET /vod/{name}.mp4 answers a small MP4 file holding that movie header (ftyp, moov/mvhd,
 * moov/trak/tkhd), which is what the player reads before it plays. An unknown name answers an
 * error envelope, which is no video.
 */
public final class PlayerEndpoints {

    private PlayerEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/vod/*", request -> {
            String name = request.path.substring("/vod/".length()).replace(".mp4", "");
            JSONObject videos = server.data().getJSONObject("videos");
            JSONObject video = videos == null ? null : videos.getJSONObject(name);
            if (video == null) {
                return Reply.error(404, "no such video");
            }
            return Reply.file(mp4(video.getLongValue("duration_ms"), video.getIntValue("width"),
                    video.getIntValue("height")), "video/mp4");
        });
    }

    private static byte[] mp4(long durationMs, int width, int height) {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) durationMs).putInt(0x00010000).putShort((short) 0x0100);
        ByteBuffer tkhd = ByteBuffer.allocate(92);
        tkhd.putInt(92).put("tkhd".getBytes()).putInt(3).putInt(0).putInt(0).putInt(1).putInt(0)
                .putInt((int) durationMs);
        tkhd.position(84);
        tkhd.putInt(width << 16).putInt(height << 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = ByteBuffer.allocate(16).putInt(16).put("ftypisom".getBytes()).putInt(0x200).array();
        out.write(ftyp, 0, ftyp.length);
        int trakSize = 8 + 92;
        int moovSize = 8 + 108 + trakSize;
        byte[] head = ByteBuffer.allocate(8).putInt(moovSize).put("moov".getBytes()).array();
        out.write(head, 0, 8);
        out.write(mvhd.array(), 0, 108);
        head = ByteBuffer.allocate(8).putInt(trakSize).put("trak".getBytes()).array();
        out.write(head, 0, 8);
        out.write(tkhd.array(), 0, 92);
        return out.toByteArray();
    }
}

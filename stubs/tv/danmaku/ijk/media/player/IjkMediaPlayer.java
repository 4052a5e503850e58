// Stand-in for the app's native ijkplayer fork (tv.danmaku.ijk.media.player.IjkMediaPlayer), which is
// not served on Maven Central. It loads no native library and decodes nothing: prepareAsync() reads
// the data source's MP4 header (the mvhd box for the duration, the tkhd box for the picture size)
// from a file or an http(s) URL, then walks the listeners through size/prepared/buffering; the play
// clock runs on SystemClock while started, and completion, seek-complete and errors (-10000 with the
// HTTP status or -1004 for I/O) come as a player's would, on the looper that built the player.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int MEDIA_ERROR_PLAYER = -10000;
    public static final int MEDIA_ERROR_IO = -1004;

    public interface OnInfoExtListener {
        boolean onInfoExt(IjkMediaPlayer mp, int what, Object obj);
    }

    private final Handler handler;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private boolean renderedFirstFrame;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    private long positionMs;
    private long startedAt;
    private float rate = 1f;
    private long bytes;
    private final PlayerQoS qos = new PlayerQoS();

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnInfoExtListener onInfoExtListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            if (looping) {
                positionMs = 0;
                startedAt = SystemClock.uptimeMillis();
                scheduleCompletion();
                return;
            }
            positionMs = durationMs;
            playing = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setDataSource(String path) throws IOException {
        if (path == null) throw new IOException("no data source");
        dataSource = path;
    }

    public void prepareAsync() {
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] status = {0};
                byte[] head = null;
                try {
                    head = readHead(source, status);
                } catch (IOException e) {
                    status[0] = MEDIA_ERROR_IO;
                }
                final byte[] data = head;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!source.equals(dataSource)) return;
                        if (data == null || !parseMp4(data)) {
                            notifyError(status[0] != 0 ? status[0] : MEDIA_ERROR_IO);
                            return;
                        }
                        prepared = true;
                        bytes = data.length;
                        qos.mVideoWidth = videoWidth;
                        qos.mVideoHeight = videoHeight;
                        qos.mTotalDownloadedBytes = bytes;
                        if (onVideoSizeChangedListener != null) {
                            onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                        }
                        if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        // One 100 percent update stands for the whole download here; a real
                        // ijkplayer reports rising percentages as data arrives and brackets stalls
                        // with MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END, which this
                        // stub never sends.
                        if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    private void notifyError(int extra) {
        playing = false;
        handler.removeCallbacks(completion);
        boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_PLAYER, extra);
        if (!handled && onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    private static byte[] readHead(String source, int[] status) throws IOException {
        InputStream in;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code != 200) {
                status[0] = code;
                connection.disconnect();
                return null;
            }
            in = connection.getInputStream();
        } else {
            File file = new File(source.startsWith("file://") ? source.substring(7) : source);
            in = new FileInputStream(file);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0 && out.size() < (1 << 20)) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Reads moov/mvhd (timescale, duration) and moov/trak/tkhd (width, height) of an MP4. */
    private boolean parseMp4(byte[] data) {
        // A real player demuxes the whole stream, while this stub prepares only when the bytes
        // from readHead parse as complete boxes end to end with a positive mvhd duration, and
        // reports an error otherwise.
        return walk(ByteBuffer.wrap(data), 0, data.length) && durationMs > 0;
    }

    private boolean walk(ByteBuffer b, int from, int to) {
        int at = from;
        while (at + 8 <= to) {
            int size = b.getInt(at);
            String type = new String(new byte[]{b.get(at + 4), b.get(at + 5), b.get(at + 6), b.get(at + 7)});
            if (size < 8 || at + size > to) return false;
            if ("moov".equals(type) || "trak".equals(type)) {
                if (!walk(b, at + 8, at + size)) return false;
            } else if ("mvhd".equals(type)) {
                long timescale = b.getInt(at + 20) & 0xffffffffL;
                long duration = b.getInt(at + 24) & 0xffffffffL;
                if (timescale > 0) durationMs = duration * 1000 / timescale;
            } else if ("tkhd".equals(type) && videoWidth == 0) {
                videoWidth = b.getInt(at + 84) >>> 16;
                videoHeight = b.getInt(at + 88) >>> 16;
            }
            at += size;
        }
        return at == to;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        long left = (long) ((durationMs - positionMs) / rate);
        handler.postDelayed(completion, Math.max(0, left));
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        if (positionMs >= durationMs) positionMs = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!renderedFirstFrame) {
            renderedFirstFrame = true;
            // Sent synchronously from inside start() with no surface involved, whereas a real
            // ijkplayer posts this info event from its own event handler once a first frame has
            // actually been drawn.
            if (onInfoListener != null) onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    public void pause() {
        if (!playing) return;
        positionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        stop();
        dataSource = null;
        positionMs = 0;
        durationMs = 0;
        renderedFirstFrame = false;
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        if (!prepared) return;
        positionMs = Math.max(0, Math.min(msec, durationMs));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return positionMs;
        long played = (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
        return Math.min(durationMs, positionMs + played);
    }

    public long getPlayableDuration() {
        return prepared ? durationMs : 0;
    }

    public long getVideoCachedDuration() {
        // Here the whole rest of the clip counts as cached once prepared; a real ijkplayer returns
        // only what it has actually buffered so far.
        return prepared ? durationMs - getCurrentPosition() : 0;
    }

    public long getAudioCachedDuration() {
        return getVideoCachedDuration();
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public void setPlaybackRate(float speed) {
        if (speed <= 0) return;
        if (playing) {
            positionMs = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
        }
        rate = speed;
        if (playing) scheduleCompletion();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mDurationMs = durationMs;
        info.mVideoWidth = videoWidth;
        info.mVideoHeight = videoHeight;
        return info;
    }

    public PlayerQoS getCurrentPlayerQoS() {
        return qos;
    }

    public HashMap<String, Integer> getUserDBs() {
        return new HashMap<>();
    }

    public void updateVideoPath(String path) {
        dataSource = path;
    }

    public int probe_live_pk(String key) {
        return 0;
    }

    // No renderer, audio output or cache behind this stand-in: these settings are accepted and have
    // nothing to act on.
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setStdTime(long time) {
    }

    public void setWakeMode(Context context, int mode) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setMute(boolean mute) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void enableCaptureCache() {
    }

    public void captureCache(String path) {
    }

    public void disablePreReadOnPause(boolean disable) {
    }

    public void enableAdvTimeStamp() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnInfoExtListener(OnInfoExtListener listener) {
        onInfoExtListener = listener;
    }
}

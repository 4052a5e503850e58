// Stand-in for the media description of the app's native ijkplayer fork (tv.danmaku.ijk.media.player).
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName = "IjkMediaPlayer";
    public long mDurationMs;
    public int mVideoWidth;
    public int mVideoHeight;
}

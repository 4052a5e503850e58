/*
 * Public-field container of playback statistics that callers write and read directly. Numeric
 * fields start at zero, while mServerIP has no initializer and so stays null until set.
 */
package tv.danmaku.ijk.media.player;

public class PlayerQoS {
    public long mDownloadedBytes = 0;
    public long mTotalDownloadedBytes = 0;
    public int mVideoFrameDrops = 0;
    public int mAVDiff = 0;
    public int mDownloadSpeed = 0;
    public int mTimeRequest302 = 0;
    public int mTimeDns1 = 0;
    public int mTimeConnect1 = 0;
    public int mTimeDns2 = 0;
    public int mTimeConnect2 = 0;
    public int mTimeFrameInit = 0;
    public int mTimeData = 0;
    public int mTimeRender = 0;
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;
    public int mDelay = 0;
    public float mCpuPercent = 0;
    public String mServerIP;
    /**
     * Private, so outside code can only read it through getLiveTime.
     */
    private long mLiveTime = 0;
    public int mSWDecoder;
    public int mVideoFormat;
    public int mBitRate;
    public long mSeiDelay;

    public long getLiveTime(){
        return mLiveTime;
    }
}

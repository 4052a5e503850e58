/*
 * Plain public-field holder for an mPts value, an int method and raw bytes.
 */
package tv.danmaku.ijk.media.player;

public class AdvertisementInfo {
	public long mPts;
	public int mMethod;
	public byte[] mData;
}

/*
 * Pairs a byte payload with an int mode; the ZIP_MODE constants give the mode values.
 */
package tv.danmaku.ijk.media.player;

public class BodyMask {

	public static final int ZIP_MODE_NONE = 1; //数据没有进行压缩
	public static final int ZIP_MODE_BZIP2 = 2; //使用bzip2进行压缩
	public static final int ZIP_MODE_ZIP = 3; //使用ZIP进行压缩
	public byte[] mData;
	public int mMode;
}

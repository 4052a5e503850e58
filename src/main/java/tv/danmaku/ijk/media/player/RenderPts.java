/*
 * Single public mutable long field, with no logic of its own.
 */
package tv.danmaku.ijk.media.player;

public class RenderPts {
	public long mPts;
}

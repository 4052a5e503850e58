/*
 * Holds one public long; the empty constructor leaves it at zero.
 */
package tv.danmaku.ijk.media.player;

public class SeiTimestamp {
		public long mTimestamp;
		
		public SeiTimestamp()
		{}
}

/*
 * Maps an integer fit mode to a resize mode token, and any unknown value falls back to m_fill.
 */
package com.evmeto.previewimage.oss;

public class OssUtil {
	
	public static String getFitMode(int fitMode){
		switch (fitMode) {
		case 4:
			return "m_fixed";
		case 1:
			return "m_mfit";
		case 2:
			return "m_fill";
		case 3:
			return "m_lfit";
		default:
			return "m_fill";

		}
	}

}

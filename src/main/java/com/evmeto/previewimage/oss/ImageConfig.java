/*
 * Abstract base that holds the image address which URL builders read.
 */
package com.evmeto.previewimage.oss;

public abstract class ImageConfig {

	public String uri;

	public ImageConfig(String uri) {
		this.uri = uri;
	}

}

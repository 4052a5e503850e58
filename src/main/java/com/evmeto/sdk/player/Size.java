package com.evmeto.sdk.player;

/**
 * A width and height in pixels, e.g. a video's resolution or a view's window.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

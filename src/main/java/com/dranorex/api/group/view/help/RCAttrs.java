/*
 * Contract for views with a rounded or circular outline: it exposes stroke width and color, the
 * circle and background-clip flags, and corner radii, with a single-radius setter next to the
 * per-corner setters.
 */
package com.dranorex.api.group.view.help;

public interface RCAttrs {
    boolean isRoundAsCircle();

    boolean isClipBackground();

    int getStrokeWidth();

    int getStrokeColor();

    void setRoundAsCircle(boolean roundAsCircle);

    public void setClipBackground(boolean clipBackground);

    void setStrokeWidth(int width);

    void setStrokeColor(int color);

    float getTopLeftRadius();

    float getTopRightRadius();

    float getBottomLeftRadius();

    float getBottomRightRadius();

    void setRadius(int radius);

    void setTopLeftRadius(int radius);

    void setTopRightRadius(int radius);

    void setBottomLeftRadius(int radius);

    void setBottomRightRadius(int radius);
}

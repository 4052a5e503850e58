/*
 * Holds one details-list row: its detail text, its standard text and the color string both are
 * drawn in.
 */
package com.evmeto.sdk.player.debug;

import java.io.Serializable;

public class DataItem implements Serializable {
    public String dataDetail;
    public String standard;
    public String textColor;

    public DataItem(String dataDetail, String standard, String textColor) {
        this.dataDetail = dataDetail;
        this.standard = standard;
        this.textColor = textColor;
    }
}

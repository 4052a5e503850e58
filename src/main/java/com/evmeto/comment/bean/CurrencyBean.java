/*
 * Describes list rows that are not comments, for example headers and footers: type selects the row
 * kind from the IS_* constants, while extType and extString carry a sub-kind and optional text
 * that views like SingleDataItem read.
 */
package com.evmeto.comment.bean;

import java.io.Serializable;

public class CurrencyBean implements Serializable {
    public int type;

    //尾
    public static int IS_FOOTER = 0;
    //单标题
    public static int IS_SINGLE_DATA = 1;
    //双标题
    public static int IS_DOUBLE_DATA = 2;

    public static int IS_ALL_HOT = 3;

    public static int OPEN_MORE = 4;

    public static int DETAIL_NO_CONTENT = 5;

    public static int DETAIL_ERROR = 6;

    /**
     * These two apply to extType rather than type, so they share the values 0 and 1 with IS_FOOTER
     * and IS_SINGLE_DATA without clashing; SingleDataItem switches on exactly these values.
     */
    public static int HOT_COMMENT_BAR = 0;

    public static int ALL_COMMENT_BAR = 1;


    public int extType;
    /**
     * Defaults to "" so rows created with the one-argument constructor have a non-null string;
     * SingleDataItem calls length() on it.
     */
    public String extString = "";

    public CurrencyBean(int type) {
        this.type = type;
    }

    public CurrencyBean(int type, int extType, String extString) {
        this.type = type;
        this.extType = extType;
        this.extString = extString;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public void setExtString(String extString) {
        this.extString = extString;
    }
}

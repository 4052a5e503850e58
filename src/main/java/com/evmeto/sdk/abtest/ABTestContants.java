/*
 * Holds string constants for A/B testing: key prefixes, a namespace and database name, group
 * labels, and the individual experiment keys.
 */
package com.evmeto.sdk.abtest;

public class ABTestContants {
    public static final String PREFIX_A = "abtest_a_";
    public static final String PREFIX_B = "abtest_b_";

    // 命名空间
    public static final String NAMESPACE = "abtest";

    public static final String DB_NAME = "dy_abtest.db";

    public static final String GROUP_A = "A";
    public static final String GROUP_B = "B";
    public static final String GROUP_C = "C";

    public static final String VOICE_LIANMAI = "voice_lianmai";

    public static final String VOICE_SPECIAL_AREA = "voic_SpecialArea";

    public static final String SY_BANNER = "sy_banner";

    public static final String SEARCH_KEYBOARD = "Search_keyboard";

    public static final String SSTXYDTC = "sstxydtc";

    public static final String SEARCH_RECOMMEND = "search_recommend";

    public static final String TAB_TEST = "tab_test";

    /**
     * Comma-joined list of the experiment keys above, in declaration order; a key declared above
     * but left out of this concatenation is not part of the list.
     */
    public static final String ALL_KEYS = VOICE_LIANMAI + "," +
            VOICE_SPECIAL_AREA + "," +
            SY_BANNER + "," +
            SEARCH_KEYBOARD + "," +
            SSTXYDTC + "," +
            SEARCH_RECOMMEND + "," +
            TAB_TEST;
}

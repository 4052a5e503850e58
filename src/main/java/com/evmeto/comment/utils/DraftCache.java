/*
 * Keeps unsent drafts in memory, keyed by string, through one lazily created shared instance. The
 * map is created on first use and lives until clear() is called or the process ends.
 */
package com.evmeto.comment.utils;

import com.evmeto.ybutil.YbStringUtil;

import java.util.HashMap;
import java.util.Map;

public class DraftCache {


    private static DraftCache instance = null;

    private DraftCache() {
    }

    /**
     * The instance is created on the first call, with no locking.
     */
    public static DraftCache getInstance() {
        if (instance == null) {
            instance = new DraftCache();
        }
        return instance;
    }

    private Map<String, String> drafts = null;

    public String getDraft(String key) {

        if (drafts == null) {
            drafts = new HashMap<String, String>(1);
        }
        String value = drafts.get(key);

        // Missing or empty drafts come back as "", so callers never receive null.
        return YbStringUtil.isEmpty(value) ? "" : value;

    }

    public String putDraft(String key, String value) {
        if (drafts == null) {
            drafts = new HashMap<String, String>(1);
        }

        // Returns the previous draft for the key, or null if there was none.
        return drafts.put(key, value);
    }

    public void clear() {
        if (drafts != null) {
            drafts.clear();
        }
    }

}

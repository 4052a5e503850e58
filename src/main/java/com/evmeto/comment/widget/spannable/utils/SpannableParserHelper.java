/*
 * Shared singleton that memoizes RichParser output: parse builds a key from the text, returns a
 * cached builder when there is one, and otherwise parses with a fresh parser from
 * CommentManager.appContext and stores the result.
 */
package com.evmeto.comment.widget.spannable.utils;

import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.widget.spannable.ContentManager;

/**
 * Parses rich text with the app's parser and keeps recent results by cache key.
 */
public class SpannableParserHelper {
    private static final SpannableParserHelper INSTANCE = new SpannableParserHelper();
    /**
     * Holds at most 200 entries, each builder counting as one, dropping the least recently used
     * first.
     */
    private final LruCache<String, SpannableStringBuilder> cache = new LruCache<>(200);

    public static SpannableParserHelper getInstance() {
        return INSTANCE;
    }

    public SpannableStringBuilder parse(String text) {
        // text must be non-null, since the key reads its length and hash.
        String key = Util.getCacheKey(text);
        SpannableStringBuilder cached = getCache(key);
        if (cached != null) {
            // The same builder instance goes to every caller, so editing it changes the cached
            // entry too.
            return cached;
        }
        SpannableStringBuilder parsed = ContentManager.getInstance().getParser(CommentManager.appContext).parse(text);
        putCache(key, parsed);
        return parsed;
    }

    public SpannableStringBuilder getCache(String key) {
        return cache.get(key);
    }

    public void putCache(String key, SpannableStringBuilder value) {
        if (key != null && value != null) {
            cache.put(key, value);
        }
    }
}

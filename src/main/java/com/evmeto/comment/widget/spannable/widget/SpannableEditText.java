/*
 * Editor that loads markup through ContentManager, which clears it first and leaves the cursor at
 * the end, counts bracketed emoticon codes, and inserts mention text at the cursor.
 */
package com.evmeto.comment.widget.spannable.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import com.evmeto.comment.widget.spannable.ContentManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The comment editor: loads stored markup, counts emoticons and inserts mentions.
 */
public class SpannableEditText extends AppCompatEditText {
    /**
     * Matches a bracketed run of CJK ideographs or digits, e.g. "[12]" counts once; "[]" does not
     * match, since at least one character is needed.
     */
    private static final Pattern EMOTICON = Pattern.compile("\\[[\\u4e00-\\u9fa5\\d]+?\\]");

    public SpannableEditText(Context context) {
        super(context);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        ContentManager.getInstance().with(getContext()).setText(this, content);
    }

    public int countEmoticons(Editable text) {
        int count = 0;
        Matcher matcher = EMOTICON.matcher(text);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Inserts "@nickname " at the cursor; withAt false means the "@" was already typed.
     */
    public void insertMention(String nickname, boolean withAt) {
        String mention = (withAt ? "@" : "") + nickname + " ";
        // A selection start of -1 (no cursor) becomes 0, so the mention goes at the front.
        int start = Math.max(getSelectionStart(), 0);
        getText().insert(start, mention);
    }
}

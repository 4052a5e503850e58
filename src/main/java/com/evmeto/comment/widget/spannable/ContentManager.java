package com.evmeto.comment.widget.spannable;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.evmeto.comment.widget.spannable.parser.ContentParserImpl;
import com.evmeto.comment.widget.spannable.parser.RichParser;

/**
 * Hands out the rich-text parser and puts stored markup back into an editor.
 */
public class ContentManager {
    private static final ContentManager INSTANCE = new ContentManager();

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    public RichParser getParser(Context context) {
        return new RichParser(context.getApplicationContext());
    }

    public Editor with(Context context) {
        return new Editor(context);
    }

    public static class Editor {
        private final Context context;

        Editor(Context context) {
            this.context = context;
        }

        /**
         * Replaces the editor's text with the markup, tags shown as their spans.
         */
        public void setText(EditText target, String rawContent) {
            target.setText("");
            new ContentParserImpl(context).appendContent(target, rawContent);
            target.setSelection(target.length());
        }

        /**
         * The markup as display text (tags shown as their text) or, with display false, as a summary.
         */
        public SpannableStringBuilder parse(String rawContent, boolean display) {
            ContentParserImpl parser = new ContentParserImpl(context);
            return display ? parser.toDisplayText(rawContent) : parser.toSummaryText(rawContent);
        }
    }
}

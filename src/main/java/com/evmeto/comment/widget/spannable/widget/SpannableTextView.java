/*
 * A TextView that builds styled text from tag icons, clickable colored user names and parsed body
 * text, then shows it through super.setText. Plain strings passed to setContent(String) show
 * cached parsed output at once; otherwise the raw text shows first and a ParserTask parses it on a
 * background thread, caches it in SpannableParserHelper under Util.getCacheKey and sets the
 * result. The tag flags must be set before a content call, because getLogoBuilder reads them while
 * building. When ellipsisTagEnabled is on, onPreDraw trims the text to the line limit and adds an
 * ellipsis and the expand label. While the view is attached, a text watcher shows or hides an
 * external expand view based on isTextOverflow.
 */
package com.evmeto.comment.widget.spannable.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evmeto.comment.R;
import com.evmeto.comment.widget.spannable.ContentManager;
import com.evmeto.comment.widget.spannable.bean.ReplyUser;
import com.evmeto.comment.widget.spannable.display.SingleImageSpan;
import com.evmeto.comment.widget.spannable.parser.RichParser;
import com.evmeto.comment.widget.spannable.utils.SpannableParserHelper;
import com.evmeto.comment.widget.spannable.utils.Util;

import java.lang.ref.WeakReference;

/**
 * 富文本渲染支持的文本，负责整体的排版、渲染以及 span 点击事件分发
 */
public class SpannableTextView extends AppCompatTextView {
    private static final String expandLabel = "全文";
    /**
     * Set by onPreDraw when it cuts characters off the last visible line to make room for the
     * ellipsis.
     */
    public boolean truncated;
    private static final String ellipsisText = "…";
    private static final String replySeparator = " 回复 ";
    /**
     * Line cap stored by setMaxLines, where Integer.MAX_VALUE means no cap; onPreDraw uses the
     * smaller of this and getMaxLines().
     */
    private int maxLinesLimit = Integer.MAX_VALUE;

    private boolean ellipsisTagEnabled;
    private boolean digestTagEnabled;
    private boolean luckyDrawTagEnabled;
    private boolean voteTagEnabled;
    private boolean stickTagEnabled;
    /**
     * Obtained from ContentManager in initView. It parses every string body, is handed to
     * ParserTask through a weak reference, and receives the span click settings.
     */
    private RichParser parser;
    /**
     * Optional external view whose visibility the text watcher toggles; it stays null until
     * setExpandTextView is called.
     */
    private TextView expandTextView;

    /**
     * Only afterTextChanged does work. The watcher is added in onAttachedToWindow and removed in
     * onDetachedFromWindow, so it runs only while the view is in a window.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (expandTextView != null) {
                // Overflow is judged by measured text width rather than by line layout; see
                // isTextOverflow.
                if (isTextOverflow()) {
                    expandTextView.setVisibility(VISIBLE);
                } else {
                    expandTextView.setVisibility(GONE);
                }
            }

        }

    };

    /**
     * Every touch goes to one mention listener instance created with this listener, so any state
     * it keeps lasts across events.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        ClickableTextViewMentionLinkOnTouchListener mentionTouchListener = new ClickableTextViewMentionLinkOnTouchListener();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mentionTouchListener.onTouch(v, event);
        }
    };
    private OnSpanClickInterruptListener interruptListener;
    /**
     * Most recent async parse, kept so that the next setContent(String) can cancel it before its
     * result replaces newer text.
     */
    private ParserTask parserTask;

    public SpannableTextView(Context context) {
        super(context);
        initView();
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        parser = ContentManager.getInstance().getParser(getContext());
        setHighlightColor(ContextCompat.getColor(getContext(), R.color.yb_span_highlight_in_touch_text));
        setClickable(false);
        setOnTouchListener(touchListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //添加文本内容改变监听
        addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(textWatcher);
    }

    @Override
    public boolean onPreDraw() {
        // Runs before each draw. When enabled, it rebuilds the displayed text and stores it
        // through super.setText.
        if (ellipsisTagEnabled) { //显示「全文」 tag
            int maxLines = Math.min(getMaxLines(), maxLinesLimit); //真正作用到 TextView 的 maxLines 值应当是允许的最大值与 maxLinesLimit 中的较小值
            int lineCount = getLineCount();
            Layout layout = getLayout();
            int diff = 0;
            SpannableString expandSpan = new SpannableString(expandLabel);
            expandSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.yb_span_highlight_default)), 0, expandSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (lineCount > maxLines) { //实际的行数超过了允许的最大值
                CharSequence text = getText();
                // maxLines - 1 is the index of the last line allowed to show, and lineEnd is the
                // character offset just past it.
                int lineEnd = layout.getLineEnd(maxLines - 1);
                int lineStart = layout.getLineStart(maxLines - 1);
                diff = lineEnd - lineStart;
                //末行足够长时截掉几个字符，为省略号和「全文」腾出位置
                if (diff > 8) {
                    // Example: the last allowed line spans offsets 40 to 52, so diff is 12 and
                    // lineEnd drops to 45. A diff of 7 cuts 5 characters, and a line of 5 or fewer
                    // characters is kept whole.
                    lineEnd -= 7;
                    truncated = true;
                } else if (diff > 5) {
                    lineEnd -= 5;
                    truncated = true;
                }
                CharSequence charSequence = text.subSequence(0, lineEnd);
                // A trailing newline is dropped so the ellipsis and label stay on the same line
                // instead of starting a new one.
                spannableStringBuilder.append(charSequence.toString().endsWith("\n") ? charSequence.subSequence(0, charSequence.length() - "\n".length()) : charSequence)
                        .append(ellipsisText);
                if (ellipsisTagEnabled) {
                    spannableStringBuilder.append(expandSpan);
                }
            } else { //实际的行数不超过允许的最大值
                // Text that fits is copied unchanged into the new builder.
                spannableStringBuilder.append(getText());
            }
            // The trimmed text replaces the stored text, so the cut characters are not recovered
            // on later draws.
            super.setText(spannableStringBuilder);
        }
        return super.onPreDraw();
    }

    /**
     * 设置已解析好的文本，前面加上标签图标
     */
    public void setContent(SpannableStringBuilder contentBuilder) {
        // Prefixes the tag icons and then shows already-parsed content, with no caching or async
        // parse. Null leaves the current text unchanged.
        if (contentBuilder == null) {
            return;
        }

        SpannableStringBuilder builder = getLogoBuilder();
        builder.append(contentBuilder);
        super.setText(builder);
    }

    /**
     * 获取文本的可用宽度
     */
    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 判断文本显示是否溢出
     */
    public boolean isTextOverflow() {
        // Measures the whole text as one line and compares that with the line width times
        // maxLines. Example: width 300 px and maxLines 3 gives 900, so text measuring 950 px
        // overflows. Explicit line breaks are not counted. With no line limit the result is false.
        // Before layout the width is 0, so any non-empty text with a limit counts as overflowing.
        int availableTextWidth = getAvailableWidth() * getMaxLines();
        return getMaxLines() != Integer.MAX_VALUE
                && getPaint().measureText(getText().toString()) > availableTextWidth;
    }

    /**
     * 在标签图标之后依次设置解析后的标题和内容
     *
     * @param title          标题文本
     * @param contentBuilder 内容
     */
    public void setPrefixedContent(String title, SpannableStringBuilder contentBuilder) {
        // The title is parsed on the calling thread and placed between the tag icons and the given
        // content. A null argument returns without changing the text.
        if (title == null || contentBuilder == null) {
            return;
        }

        SpannableStringBuilder builder = getLogoBuilder();
        builder.append(parser.parse(title));
        builder.append(contentBuilder);
        super.setText(builder);
    }

    @NonNull
    private SpannableStringBuilder getLogoBuilder() {
        // Holds zero to two object replacement characters, each covered by a SingleImageSpan; if
        // no flag is set, the builder stays empty.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // When a digest or stick flag and a lucky-draw or vote flag are both on, two icons are
        // shown. Digest wins over stick for the first icon, and lucky draw wins over vote for the
        // second.
        if ((digestTagEnabled || stickTagEnabled) && (luckyDrawTagEnabled || voteTagEnabled)) {
            builder.append("\uFFFC\uFFFC");
            builder.setSpan(new SingleImageSpan(getContext()
                    , digestTagEnabled ? R.drawable.content_post_digest : R.drawable.content_icon_top), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new SingleImageSpan(getContext(), luckyDrawTagEnabled ? R.drawable.content_icon_lucky_draw_blank : R.drawable.content_icon_vote_blank), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Otherwise at most one icon is shown, chosen in the order digest, stick, lucky draw,
            // vote.
            if (digestTagEnabled) {
                builder.append("\uFFFC");
                builder.setSpan(new SingleImageSpan(getContext(), R.drawable.content_post_digest), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (stickTagEnabled) {
                builder.append("\uFFFC");
                builder.setSpan(new SingleImageSpan(getContext(), R.drawable.content_icon_top), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (luckyDrawTagEnabled) {
                builder.append("\uFFFC");
                builder.setSpan(new SingleImageSpan(getContext(), R.drawable.content_icon_lucky_draw_blank), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (voteTagEnabled) {
                builder.append("\uFFFC");
                builder.setSpan(new SingleImageSpan(getContext(), R.drawable.content_icon_vote_blank), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * 设置控制全文的点击控件
     */
    public void setExpandTextView(TextView expandTextView) {
        // Only stores the view. Its visibility is updated on the next text change while this view
        // is attached.
        this.expandTextView = expandTextView;
    }

    /**
     * 将文案转换为 SpannableString 并加载点击事件和颜色渲染，
     * 命中缓存时直接显示，否则先显示原始文本再异步解析
     */
    public void setContent(String text) {
        if (text == null) {
            return;
        }

        SpannableStringBuilder builder = getLogoBuilder();
        // The same key is used by ParserTask when it stores the result, so a repeated text takes
        // the cached path.
        String key = Util.getCacheKey(text);
        SpannableStringBuilder contentBuilder = SpannableParserHelper.getInstance().getCache(key);
        //取消旧的解析任务
        if(parserTask != null) {
            // Cancelling with interruption stops the stale parse from posting further progress,
            // which is the only place that task sets text.
            parserTask.cancel(true);
        }
        // On a cache hit, the parsed content is appended after the tag icons and shown at once.
        if (contentBuilder != null) { //使用缓存
            builder.append(contentBuilder);
            super.setText(builder);
        } else {
            //设置原始文本
            super.setText(text);

            //启动新的异步解析
            parserTask = new ParserTask(parser, this, builder);
            // Running on the thread pool executor lets parses proceed in parallel instead of
            // queuing behind other tasks on the serial executor. The icon builder is handed over,
            // so the tag flags in force now are the ones applied.
            parserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
        }
    }

    /**
     * 适用于「XX回复XX：」的回复场景
     *
     * @param from           回复自
     * @param to             回复至
     * @param contentBuilder 回复内容
     */
    public void setReplyToUserContent(ReplyUser from, ReplyUser to, String contentBuilder) {
        if (from == null || contentBuilder == null) {
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int offset = 0;
        if (to == null) { //无回复对象
            if (from.isAuthor) { //是否是主持人
                builder.append("\uFFFC");
                SingleImageSpan imageSpan = createImageSpan(R.drawable.content_icon_host_gray);
                offset = builder.length();
                builder.setSpan(imageSpan,  0, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }
            builder.append(from.nickname).append("：");
            builder.setSpan(createColoredClickSpan(from.uid, from.color), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else { //评论回复
            if (from.isAuthor) {
                builder.append("\uFFFC");
                SingleImageSpan imageSpan = createImageSpan(R.drawable.content_icon_host_gray);
                offset = builder.length();
                builder.setSpan(imageSpan, 0, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }

            builder.append(from.nickname);
            builder.setSpan(createColoredClickSpan(from.uid, from.color), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(replySeparator);
            // Marks where the target part begins, so the target's icon and click span start after
            // the separator.
            offset = builder.length();

            if (to.isAuthor) { //是否是主持人
                builder.append("\uFFFC");
                SingleImageSpan imageSpan = createImageSpan(R.drawable.content_icon_host_gray);
                int imageEnd = builder.length();
                builder.setSpan(imageSpan, offset, imageEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = imageEnd;
                builder.append(" ");
            }
            builder.append(to.nickname).append("：");
            builder.setSpan(createColoredClickSpan(to.uid, to.color), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The content is parsed on the calling thread, with no caching and no tag icons from
        // getLogoBuilder.
        super.setText(builder.append(parser.parse(contentBuilder)));
    }

    /**
     * 设置如：「此条评论来自：XX」的内容
     *
     * @param rawInfo        此条内容来自
     * @param fromUser       来自用户名称
     * @param contentBuilder 引用的内容
     */
    public void setLabeledContent(String rawInfo, String fromUser, String contentBuilder) {
        if (contentBuilder == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(rawInfo).append("：");
        // The whole "rawInfo：" label, including the colon, gets one dark gray click span. fromUser
        // only reaches createColoredClickSpan.
        builder.setSpan(createColoredClickSpan(fromUser, Color.rgb(75, 75, 75)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(builder.append(parser.parse(contentBuilder)));
    }

    /**
     * 设置如：「此条评论来自：XX」的内容
     *
     * @param rawInfo        此条内容来自
     * @param fromUser       来自用户名称
     * @param contentBuilder 引用的内容
     */
    public void setLabeledSpannable(String rawInfo, String fromUser, SpannableStringBuilder contentBuilder) {
        if (contentBuilder == null) {
            return;
        }
        // Same as setLabeledContent, except that the content is appended as given without parsing.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(rawInfo).append("：");
        builder.setSpan(createColoredClickSpan(fromUser, Color.rgb(75, 75, 75)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(builder.append(contentBuilder));
    }

    /**
     * 设置「用户名: 内容」形式的文本，内容过长时截断并追加「全部」
     */
    public void setUserContent(ReplyUser sender, String contentBuilder) {
        if (sender == null || contentBuilder == null) {
            return;
        }

        // The name and the content are parsed as one string, and then the sender span is laid over
        // the "name: " prefix.
        String senderText = sender.nickname + ": ";
        RichClickSpan senderClickSpan = new RichClickSpan(sender.color) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                if (interruptListener != null) {
                    interruptListener.onUserClick();
                }
            }
        };
        SpannableStringBuilder rich = parser.parse((senderText + contentBuilder));
        rich.setSpan(senderClickSpan, 0, senderText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The cap is checked on the parsed length. Example: nickname "Bo" gives the prefix "Bo: "
        // of length 4 and a cap of 144, so a 200-character result keeps its first 144 characters
        // and then "...全部".
        int maxContentLength = senderText.length() + 140;

        if (rich.length() > maxContentLength) { //内容超过最大长度时截断，并在末尾追加可点击的「全部」
            // subSequence copies the spans in range, so the builder can be cleared and refilled
            // from the copy.
            CharSequence part1Content = rich.subSequence(0, maxContentLength);
            rich.clear();
            rich.append(part1Content).append("...全部");
            // The click span covers only the final two characters, "全部", and reports the click
            // through interruptListener.onExpandClick.
            rich.setSpan(new RichClickSpan(ContextCompat.getColor(getContext(), R.color.yb_span_highlight_default)) {
                @Override
                public void onClick(View widget) {
                    super.onClick(widget);
                    if (interruptListener != null) {
                        interruptListener.onExpandClick();
                    }
                }
            }, rich.length() - 2, rich.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(rich);
    }

    /**
     * 适用于「回复：」的场景
     */
    public void setReplyContent(ReplyUser sender, String contentBuilder) {
        if (sender == null || contentBuilder == null) {
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("回复 ");
        int offset = builder.length();
        if (sender.isAuthor) {
            builder.append("\uFFFC");
            SingleImageSpan imageSpan = createImageSpan(R.drawable.content_icon_host_gray);
            int imageEnd = builder.length();
            builder.setSpan(imageSpan, offset, imageEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            offset = imageEnd;
            builder.append(" ");
        }

        builder.append(sender.nickname).append("：");
        builder.setSpan(createColoredClickSpan(sender.uid, sender.color), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(builder.append(parser.parse(contentBuilder)));
    }

    /**
     * 生成一个小图片的 span 对象
     *
     * @param drawable 图片资源 Id
     */
    private SingleImageSpan createImageSpan(int drawable) {
        return new SingleImageSpan(getContext(), drawable);
    }

    /**
     * 生成一个可点击 span 对象
     */
    private RichClickSpan createClickSpan(int color) {
        return new RichClickSpan(color);
    }

    /**
     * 生成一个指定颜色的可点击 span 对象
     */
    private RichClickSpan createColoredClickSpan(String hashParam, int color) {
        // Returns a span in the given color whose onClick only runs the base RichClickSpan
        // behavior.
        return new RichClickSpan(color) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
            }
        };
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public void setTextSize(final int size) {
        // This int overload reads the size as dp, whereas TextView.setTextSize(float) reads it as
        // sp.
        super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * 设置 TextView 最大行数，若不大于 0 则表示无最大行限制
     */
    @Override
    public void setMaxLines(int maxLines) {
        // A value of 0 or less removes the limit. The same value is passed to super, so
        // getMaxLines() and maxLinesLimit agree.
        this.maxLinesLimit = maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        super.setMaxLines(this.maxLinesLimit);
    }

    /**
     * Read only in onPreDraw, so it takes effect on the next draw.
     */
    public void setEllipsisTagEnable(boolean isOpen) {
        ellipsisTagEnabled = isOpen;
    }

    /**
     * The tag flags are read only by getLogoBuilder, so they must be set before the setContent or
     * setPrefixedContent call they should affect.
     */
    public void setDigestTagEnable(boolean isOpen) {
        this.digestTagEnabled = isOpen;
    }

    public void setLuckyDrawTagEnable(boolean isOpen) {
        this.luckyDrawTagEnabled = isOpen;
    }

    public void setVoteTagEnable(boolean isOpen) {
        this.voteTagEnabled = isOpen;
    }

    public void setStickTagEnable(boolean isOpen) {
        this.stickTagEnabled = isOpen;
    }

    /**
     * 设置是否处理span的点击事件
     */
    public void setSpanClickEnable(boolean clickable) {
        // Only forwards the flag to the parser; this view does not check it itself.
        parser.setSpanClickEnable(clickable);
    }

    /**
     * 设置span的点击事件
     */
    public void setOnSpanItemClick(OnRichSpanClickListener onRichSpanClickListener) {
        parser.setOnRichSpanClickListener(onRichSpanClickListener);
    }

    /**
     * Sets the parser's span listener, and stores interruptListener for the name and expand spans
     * that setUserContent creates.
     */
    public void setSpanClickListeners(OnSpanClickInterruptListener interruptListener, OnRichSpanClickListener richSpanClickListener) {
        parser.setOnRichSpanClickListener(richSpanClickListener);
        this.interruptListener = interruptListener;
    }

    public interface OnSpanClickInterruptListener {
        void onUserClick();

        void onImageClick(String[] urls, int selectedPosition);

        void onExpandClick();
    }

    /**
     * 异步解析文本
     */
    static class ParserTask extends AsyncTask<String, SpannableStringBuilder, Boolean> {

        WeakReference<RichParser> parserRef;
        WeakReference<TextView> viewRef;
        SpannableStringBuilder contentBuilder; // 解析结果拼接到此 builder 之后

        ParserTask(RichParser parser, TextView tv, SpannableStringBuilder builder) {
            this.parserRef = new WeakReference<RichParser>(parser);
            viewRef = new WeakReference<TextView>(tv);
            this.contentBuilder = builder;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return parseContent(strings);
        }

        /**
         * Runs on a background thread. It returns false when either reference has been cleared or
         * the text is empty; otherwise it caches the parse, publishes it and returns null.
         */
        protected Boolean parseContent(String... strings) {
            RichParser parser = parserRef.get();
            final TextView v = viewRef.get();
            if (parser == null || v == null) {
                return false;
            }
            String text = strings[0];
            if (TextUtils.isEmpty(text)) {
                return false;
            }

            //解析文案
            SpannableStringBuilder content = parser.parse(text);
            String key = Util.getCacheKey(text);
            SpannableParserHelper.getInstance().putCache(key, content);

            //文本拼接
            contentBuilder.append(content);
            // The builder is published as progress, so updateView sets it on the main thread.
            // onPostExecute adds nothing beyond the base call.
            publishProgress(contentBuilder);
            return null;
        }

        @Override
        protected void onProgressUpdate(SpannableStringBuilder... values) {
            updateView(values);
        }

        protected void updateView(SpannableStringBuilder[] values) {
            super.onProgressUpdate(values);
            final TextView v = viewRef.get();
            if (v != null && null != values) {
                try {
                    if (values.length > 0) {
                        // The builder already begins with the tag icons that setContent passed in.
                        v.setText(values[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean b) {
            super.onPostExecute(b);
        }
    }
}

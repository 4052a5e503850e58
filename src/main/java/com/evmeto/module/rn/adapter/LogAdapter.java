/*
 * Shows a list of debug log entries in a RecyclerView and highlights a search keyword in them. The
 * adapter-wide log type given at construction picks the item layout, while binding branches on
 * each entry's own logType and casts it to the matching log class. Highlighted text is cached on
 * each log object, and its title field records the keyword the text was built for. setKeyword
 * therefore affects an entry only when that entry is next bound.
 */
package com.evmeto.module.rn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.module.debug.R;
import com.evmeto.module.rn.data.BaseLog;
import com.evmeto.module.rn.data.BridgeLog;
import com.evmeto.module.rn.data.CppMessageLog;
import com.evmeto.module.rn.data.HttpLog;
import com.evmeto.module.rn.data.JsLog;
import com.evmeto.module.rn.data.NativeLog;
import com.evmeto.module.rn.util.HighLightTextBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogAdapter extends RecyclerView.Adapter {

    private String keyword;
    private Context context;
    private List<BaseLog> logs;
    /**
     * Selects the item layout for every row: 2, 3 and 4 pick the bridge, HTTP and C++ layouts, and
     * anything else picks the JS layout.
     */
    private int logType;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLog((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public LogAdapter(Context context, List<BaseLog> logs, int logType) {
        this.context = context;
        this.logs = logs;
        this.logType = logType;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry's logType must agree with its class, because bindLog casts on this same
        // number.
        return logs.get(position).logType;
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        switch (logType) {
            case 2:
                rootView = inflater.inflate(R.layout.rn_debug_bridge_log_item, parent, false);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.rn_debug_http_log_item, parent, false);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.rn_debug_cpp_log_item, parent, false);
                break;
            default:
                rootView = inflater.inflate(R.layout.rn_debug_js_log_item, parent, false);
                break;
        }

        return new BaseViewHolder(rootView);
    }

    public void bindLog(BaseViewHolder viewHolder, int position) {
        BaseLog logItem = logs.get(position);
        switch (logItem.logType) {
            case 2: {
                final BridgeLog bridgeLog = (BridgeLog) logItem;
                // Rebuilds the spans only when none exist yet or the keyword has changed since
                // they were built, compared ignoring case. Storing the keyword in title afterwards
                // marks the cache as current for it.
                if (!isKeywordMatch(bridgeLog.title) || bridgeLog.styledText == null) {
                    bridgeLog.headerSpan = highlightKeyword(bridgeLog.summaryText);
                    bridgeLog.styledText = highlightKeyword(bridgeLog.detailText);
                    bridgeLog.title = keyword;
                }
                viewHolder.setText2(R.id.tv_title, bridgeLog.headerSpan);
                final TextView textView = (TextView) viewHolder.getView(R.id.tv_content);
                textView.setText(bridgeLog.styledText);

                // A fresh listener replaces the previous one on each bind, so a recycled row
                // toggles the entry now bound to it. The expanded flag lives on the log object, so
                // an open or closed detail survives scrolling.
                viewHolder.getView(R.id.ll_log_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bridgeLog.highlighted = !bridgeLog.highlighted;
                        textView.setVisibility(bridgeLog.highlighted ? View.VISIBLE : View.GONE);
                    }
                });
                // Applied on every bind because a recycled view may still carry the visibility of
                // the entry it showed before.
                textView.setVisibility(bridgeLog.highlighted ? View.VISIBLE : View.GONE);
                break;
            }
            // HTTP entries follow the same cached-highlight and expand-on-click scheme as bridge
            // entries, with the summary shown in the URL path field.
            case 3: {
                final HttpLog httpLog = (HttpLog) logItem;
                if (!isKeywordMatch(httpLog.title) || httpLog.styledText == null) {
                    httpLog.headerSpan = highlightKeyword(httpLog.summaryText);
                    httpLog.styledText = highlightKeyword(httpLog.detailText);
                    httpLog.title = keyword;
                }
                viewHolder.setText2(R.id.tv_url_path, httpLog.headerSpan);
                final TextView textView = (TextView) viewHolder.getView(R.id.tv_content);
                textView.setText(httpLog.styledText);

                viewHolder.getView(R.id.ll_log_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        httpLog.highlighted = !httpLog.highlighted;
                        textView.setVisibility(httpLog.highlighted ? View.VISIBLE : View.GONE);
                    }
                });
                textView.setVisibility(httpLog.highlighted ? View.VISIBLE : View.GONE);
                break;
            }
            // Same scheme again, with the summary shown in the type field.
            case 4: {
                final CppMessageLog cppLog = (CppMessageLog) logItem;
                if (!isKeywordMatch(cppLog.title) || cppLog.styledText == null) {
                    cppLog.headerSpan = highlightKeyword(cppLog.summaryText);
                    cppLog.styledText = highlightKeyword(cppLog.detailText);
                    cppLog.title = keyword;
                }
                viewHolder.setText2(R.id.tv_type, cppLog.headerSpan);
                final TextView textView = (TextView) viewHolder.getView(R.id.tv_content);
                textView.setText(cppLog.styledText);

                viewHolder.getView(R.id.ll_log_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cppLog.highlighted = !cppLog.highlighted;
                        textView.setVisibility(cppLog.highlighted ? View.VISIBLE : View.GONE);
                    }
                });
                textView.setVisibility(cppLog.highlighted ? View.VISIBLE : View.GONE);
                break;
            }
            case 5: {
                NativeLog nativeLog = (NativeLog) logItem;
                // Plain-text entries are highlighted through HighLightTextBuilder rather than
                // highlightKeyword, and they have no detail to expand.
                if (!isKeywordMatch(nativeLog.title) || nativeLog.styledText == null) {
                    HighLightTextBuilder builder = new HighLightTextBuilder();
                    builder.appendHighlightedText(nativeLog.text, keyword, -1555131);
                    nativeLog.styledText = builder.getText();
                    nativeLog.title = keyword;
                }
                viewHolder.setText2(R.id.tv_content, nativeLog.styledText);
                break;
            }
            case 1: {
                JsLog jsLog = (JsLog) logItem;
                if (!isKeywordMatch(jsLog.title) || jsLog.styledText == null) {
                    HighLightTextBuilder builder = new HighLightTextBuilder();
                    builder.appendHighlightedText(jsLog.text, keyword, -1555131);
                    jsLog.styledText = builder.getText();
                    jsLog.title = keyword;
                }
                viewHolder.setText2(R.id.tv_content, jsLog.styledText);
                break;
            }
            // Unknown log types leave the recycled view showing whatever it held before.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    /**
     * Does not notify the adapter, so visible rows change only when they are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private boolean isKeywordMatch(String title) {
        // True when both are null, are the same reference or are equal ignoring case. A null
        // keyword against a non-null title counts as a change.
        return this.keyword == title || (this.keyword != null && title != null && this.keyword.equalsIgnoreCase(title));
    }

    // Returns a highlighted copy when the keyword occurs, otherwise the original text.
    private SpannableStringBuilder highlightKeyword(SpannableStringBuilder text) {
        SpannableStringBuilder ret = text;
        if (text != null && !TextUtils.isEmpty(keyword)) {
            // Quoting makes the keyword match literally, so characters such as '.' or '*' are not
            // treated as regex syntax.
            String pattern = Pattern.quote(keyword);
            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(text);
            SpannableStringBuilder highlighted = null;
            // The text is copied only on the first match, so text without matches comes back as
            // the same object. Example: keyword "get" in "GET /a?get=1" colors ranges 0–3 and 7–10
            // on the copy.
            while (matcher.find()) {
                if (highlighted == null) {
                    highlighted = new SpannableStringBuilder(text);
                }
                highlighted.setSpan(new ForegroundColorSpan(-1555131), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (highlighted != null) {
                // The dark background covers the whole copy, which marks entries that contain the
                // keyword; spans go only on the copy, not on the text passed in.
                highlighted.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.rn_debug_bg_dark)), 0, highlighted.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ret = highlighted;
            }
        }
        return ret;
    }
}

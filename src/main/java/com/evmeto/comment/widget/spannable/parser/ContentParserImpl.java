/*
 * Turns markup made of plain text and #[type,field,...] items into ContentElement objects, then
 * into editable or display text. parseContent scans the raw string left to right and yields text,
 * em, topic, at, pic, video or link elements; items with an unknown type or the wrong field count
 * fall back to literal text. appendContent writes these elements into an EditText, showing links
 * as LinkSpan bitmaps over their markup, and then calls the finish listener. toDisplayText and
 * toSummaryText both build plain text with string-resource placeholders for links, pictures and
 * videos.
 */
package com.evmeto.comment.widget.spannable.parser;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.evmeto.comment.R;
import com.evmeto.comment.widget.spannable.bean.ContentElement;
import com.evmeto.comment.widget.spannable.display.LinkSpan;
import com.evmeto.comment.widget.spannable.utils.Util;
import com.evmeto.ybutil.YbNetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * IContentParser的基本实现，把item标签解析为SpannableString
 */
public class ContentParserImpl implements IContentParser {

    /**
     * emotionPattern
     */
    private static final String EMOTION_PATTERN = "\\[[\\u4e00-\\u9fa5\\d]+?\\]";

    /**
     * Called once after appendContent has handled a non-empty element list.
     */
    private SpannableFinishListener finishListener;

    public interface SpannableFinishListener {
        void onFinish();
    }

    private Context context;
    private int textColor = Color.parseColor("#333333");

    public ContentParserImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setFinishListener(SpannableFinishListener finishListener) {
        this.finishListener = finishListener;
    }


    /**
     * Example: "hi#[em,12]yo" gives the text "hi", an em element with num "12", and then the plain
     * text "yo". Plain text left over after the last item is added without Util.decode, while text
     * before an item is decoded.
     */
    private List<ContentElement> parseContent(String rawContent) {

        List<ContentElement> result = new ArrayList<ContentElement>();
        if (TextUtils.isEmpty(rawContent)) {
            return result;
        }
        String tempRaw = rawContent;

        while (tempRaw.length() > 0) {

            // Both markers only need to appear somewhere in the rest of the string, not in order;
            // an out-of-order "]" is handled below.
            if (tempRaw.contains("#[") && tempRaw.contains("]")) {
                // begin is the index of '[', one past '#'.
                int begin = tempRaw.indexOf("#[") + 1;
                int end = tempRaw.indexOf("]");

                // begin > 1 means '#' is not the first character, so there is text before the
                // item.
                if (begin > 1) {//#[前的字符串添加为文本
                    ContentElement el = new ContentElement();
                    el.style = "text";
                    el.text = Util.decode(tempRaw.substring(0, begin - 1));
                    result.add(el);
                }

                // A "]" can come before "#[": in "a]b#[em,1]" begin is 4 and end is 1.
                if (begin < end) {
                    String item = tempRaw.substring(begin + 1, end);
                    String[] itemFields = item.split(",");
                    // The type in the first field chooses the element, and each type needs an
                    // exact field count.
                    if (itemFields.length > 0) {
                        ContentElement el = new ContentElement();
                        switch (itemFields[0]) {
                            case "em":
                                if (itemFields.length == 2) {
                                    el.style = "em";
                                    el.num = itemFields[1];
                                } else {
                                    setRawText(item, el);
                                }
                                break;
                            case "topic":
                                if (itemFields.length == 3) {
                                    el.style = "topic";
                                    el.argsId = Util.decode(itemFields[1]);
                                    el.text = Util.decode(itemFields[2]);
                                } else {
                                    setRawText(item, el);
                                }
                                break;
                            case "at":
                                if (itemFields.length == 3) {
                                    el.style = "at";
                                    el.argsId = Util.decode(itemFields[1]);
                                    el.text = Util.decode(itemFields[2]);
                                } else {
                                    setRawText(item, el);
                                }
                                break;
                            case "pic":
                                if (itemFields.length == 5) {
                                    el.style = "pic";
                                    try {
                                        // On Wi-Fi the first URL field is used, otherwise the
                                        // second. If the Wi-Fi check throws, the code falls back
                                        // to the first field. The last two fields are required but
                                        // not read.
                                        el.src = YbNetUtil.isWifi() ? Util.decode(itemFields[1]) : Util.decode(itemFields[2]);
                                    } catch (Exception e) {
                                        el.src = Util.decode(itemFields[1]);
                                        e.printStackTrace();
                                    }
                                } else {
                                    setRawText(item, el);
                                }
                                break;
                            case "video":
                                if (itemFields.length == 5) {
                                    el.style = "video";
                                    el.thumb = Util.decode(itemFields[1]);
                                    el.player = Util.decode(itemFields[2]);
                                    el.swf = Util.decode(itemFields[3]);
                                    el.from = Util.decode(itemFields[4]);
                                } else {
                                    setRawText(item, el);
                                }
                                break;
                            case "link":
                                if (itemFields.length == 6) {
                                    el.style = "link";
                                    el.title = Util.decode(itemFields[1]);
                                    el.url = Util.decode(itemFields[2]);
                                    // These three fields are stored without Util.decode.
                                    el.safe = itemFields[3];
                                    el.linkStyle = itemFields[4];
                                    el.typeId = itemFields[5];
                                } else {
                                    setRawText(item, el);
                                }
                                break;
                            default:
                                setRawText(item, el);
                                break;
                        }
                        // Each item adds exactly one element, either typed or as raw text.
                        result.add(el);
                    }
                } else {
                    // Sets end to begin - 2 so that the cut below starts at '#'. In the
                    // "a]b#[em,1]" example end becomes 2 and the rest becomes "#[em,1]", parsed on
                    // the next pass.
                    end = begin - 2; //保证后面能正确截取字符串
                }

                // Drops everything up to and including the ']' just used.
                tempRaw = tempRaw.substring(end + 1, tempRaw.length());


            } else { //直接添加为普通文本
                ContentElement el = new ContentElement();
                el.style = "text";
                el.text = tempRaw;
                result.add(el);
                // No further items, so the rest of the string ends the scan.
                break;
            }

        }

        return result;
    }

    /**
     * 添加未识别的字段
     */
    private void setRawText(String item, ContentElement el) {
        el.style = "text";
        // Rebuilds the literal markup; item holds the raw fields without the brackets.
        el.text = "#[" + item + "]";
    }


    private SpannableStringBuilder newSpannable(String source) {
        return new SpannableStringBuilder(source);
    }

    @Override
    public void appendContent(EditText target, String rawContent) {

        List<ContentElement> cl = parseContent(rawContent);

        if (null != cl && cl.size() > 0) {
            for (ContentElement el : cl) {
                // em elements, and topic and at elements through default, add nothing to the
                // editor.
                switch (el.style) {
                    case "text":
                        target.getText().append(newSpannable(el.text));
                        break;
                    case "em":
                        break;
                    case "pic":
                        insertPicture(target, el.src);
                        break;
                    case "video":
                        insertVideo(target, el);
                        break;
                    case "link":
                        target.getText().append(buildLinkText(el));
                        break;
                    default:
                        break;
                }
            }
            // Skipped for empty rawContent, because that gives an empty list.
            if (null != finishListener) {
                finishListener.onFinish();
            }
        }
    }

    @Override
    public SpannableStringBuilder toDisplayText(String rawContent) {
        return buildText(rawContent, true);
    }

    @Override
    public SpannableStringBuilder toSummaryText(String rawContent) {
        return buildText(rawContent, false);
    }

    @NonNull
    private SpannableStringBuilder buildText(String rawContent, boolean listParsePic) {
        List<ContentElement> cl = parseContent(rawContent);
        // Lists of more than 60 elements are cut to their first 59: 75 elements become 59.
        if (cl.size() > 0 && cl.size() > 60) {
            cl = cl.subList(0, 59);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (cl.size() > 0) {
            for (ContentElement el : cl) {
                if (null != el) {
                    // em, topic and at elements add nothing to the display text.
                    switch (el.style) {
                        case "text":
                            String text = el.text;
                            if (text.length() > 160) {
                                // Text over 160 characters keeps its first 159.
                                text = text.substring(0, 159); //过长时截取前159个字符
                            }
                            ssb.append(text);
                            break;
                        case "link":
                            ssb.append(context.getString(R.string.content_display_link));
                            break;
                        case "pic":
                            ssb.append(context.getString(R.string.content_display_picture));
                            break;
                        case "video":
                            ssb.append(context.getString(R.string.content_display_video));
                            break;
                    }
                }
            }
        }
        return ssb;
    }

    private void insertPicture(EditText target, String url) {
    }

    private void insertVideo(EditText target, ContentElement element) {
    }

    private SpannableStringBuilder buildLinkText(ContentElement element) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The text keeps title, url, safe, linkStyle and typeId as stored, without re-encoding,
        // so the parser reads the six fields of a link back.
        builder.append("#[link,")
                .append(element.title)
                .append(",")
                .append(element.url)
                .append(",")
                .append(element.safe)
                .append(",")
                .append(element.linkStyle)
                .append(",")
                .append(element.typeId)
                .append("]");
        // The LinkSpan covers the whole markup, so the editor shows the rendered title at 17 dp
        // while its text still holds the link item for parsing.
        builder.setSpan(new LinkSpan(context, element.title, 17), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

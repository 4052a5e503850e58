/*
 * Drives publishing of a feed comment or a reply, including attached images. Images move through
 * two stages held on the shared imageItems list: compressImages shrinks each unprocessed image
 * into a temp file and reports progress from 0 to 50, then uploadTempImages uploads those temp
 * files and reports 50 to 99. setImageItems must be called before either stage, and before
 * joinUploadedUrls. addComment and addReply then send protobuf requests through Retrofit and
 * report 100 when they succeed. parsePicPaths, applyContent and buildContentWithPics convert
 * between plain text and text carrying "#[pic,path]" image markers.
 */
package com.evmeto.comment.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.data.http.ApiHelper;
import com.evmeto.comment.data.http.retrofit.CommonCallback;
import com.evmeto.comment.data.http.retrofit.RetrofitHelper;
import com.evmeto.comment.data.http.update.MultiUploadUtil;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.presenter.iview.FeedCommentView;
import com.evmeto.comment.utils.ImageUtil;
import com.evmeto.comment.widget.spannable.ContentManager;
import com.evmeto.previewimage.luban.Luban;
import com.evmeto.previewimage.luban.OnCompressListener;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybutil.YbStringUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * 发布与回复相关
 */
public class FeedCommentPresenter extends BasePresenter<FeedCommentView> {
    /**
     * Kept so cancelRequests can cancel the calls in flight; each new request overwrites the
     * field, so only the latest call of each kind can be cancelled.
     */
    private Call<ApiPBProto.CommonRsp> replyCall;
    private Call<ApiPBProto.CommonRsp> commentCall;
    /**
     * One uploader is reused, and each uploadTempImages call replaces its listener.
     */
    private MultiUploadUtil uploadUtil = new MultiUploadUtil();
    /**
     * Set only through setImageItems and read by every image method, which fail with
     * NullPointerException while it is null; the hasCompressed, tempPath, hasUploaded and url
     * fields of these items carry the pipeline state.
     */
    private List<ImageItem> imageItems;
    /**
     * Needed by Luban for compression and by ContentManager when filling the input field.
     */
    private Context context;

    public FeedCommentPresenter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself, so the flags set on its items are visible to the caller.
     */
    public void setImageItems(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Either call may not have been started yet, hence the null checks.
     */
    public void cancelRequests() {
        if (commentCall != null) {
            commentCall.cancel();
        }
        if (replyCall != null) {
            replyCall.cancel();
        }
    }

    // 发布评论s
    public void addComment(String feed_id, String to_uid, String reply_to_id,
                           String commentContent, int commentType) {

        ApiPBProto.AddCommentReq.Builder build = ApiPBProto.AddCommentReq.newBuilder();
        build.setReplyToId(reply_to_id);
        build.setToUid(to_uid);
        build.setFeedId(feed_id);
        // Generated protobuf setters reject null, so null or empty text is sent as "".
        String content = YbStringUtil.isEmpty(commentContent) ? "" : commentContent;
        build.setContent(content);
        build.setEnvironment(CommentManager.environment);
        build.setType(commentType);

        ApiPBProto.AddCommentReq request = build.build();

        // Headers are built for the "cmt/comment" path, and a fresh Retrofit service proxy is
        // created for each request.
        Map<String, String> header = new HeaderHelper().buildHeaders("cmt/comment");
        ApiHelper request_proto = RetrofitHelper.createProtoRetrofit().create(ApiHelper.class);
        commentCall = request_proto.addComment(header, request);
        // The callback runs asynchronously; a body that fails to parse as a Comment is reported as
        // a failure with code -1 and an empty message.
        commentCall.enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
            @Override
            public void onSuccess(ByteString result) {
                try {
                    view.updateProgress(100.0);
                    view.onPublished(ApiPBProto.Comment.parseFrom(result));
                } catch (InvalidProtocolBufferException e) {
                    view.onPublishFailed(-1, "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                view.onPublishFailed(code, msg);
            }
        });

    }

    /**
     * 回复评论
     */
    public void addReplyToComment(String feed_id, String reply_comment_id,
                                  String reply_to_id, String replyContent, int replyType) {

        // Passing "" leaves the reply-reply field unset in addReply, which makes the request a
        // reply to the comment itself.
        addReply(feed_id, reply_comment_id, "", reply_to_id, replyContent,
                replyType);
    }

    /**
     * 回复回复
     */
    public void addReply(String feed_id, String reply_comment_id,
                         String reply_reply_id, String reply_to_id, String reply_text,
                         int reply_type) {
        ApiPBProto.AddReplyReq.Builder build = ApiPBProto.AddReplyReq.newBuilder();
        build.setReplyCommentId(reply_comment_id);
        // TextUtils.isEmpty treats null and "" alike, so the field is set only when replying to a
        // specific reply.
        if (!TextUtils.isEmpty(reply_reply_id)) {
            build.setReplyReplyId(reply_reply_id);
        }
        build.setType(reply_type);
        build.setContent(reply_text);
        build.setReplyToId(reply_to_id);
        build.setFeedId(feed_id);
        ApiPBProto.AddReplyReq request = build.build();

        Map<String, String> header = new HeaderHelper().buildHeaders("cmt/reply");
        ApiHelper request_proto = RetrofitHelper.createProtoRetrofit().create(ApiHelper.class);
        replyCall = request_proto.addReply(header, request);
        // Progress goes to 100 before parsing; a body that is not a valid Reply is reported
        // through showReplyError with code -1.
        replyCall.enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
            @Override
            public void onSuccess(ByteString result) {
                view.updateProgress(100.0);
                try {
                    view.onReplyPublished(ApiPBProto.Reply.parseFrom(result));
                } catch (InvalidProtocolBufferException e) {
                    view.showReplyError(-1, "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                view.showReplyError(code, msg);
            }
        });

    }

    /**
     * @return 拼接上传成功的图片urls
     */
    public String joinUploadedUrls() {
        // Only items marked uploaded contribute their URL, in list order.
        StringBuilder sb = new StringBuilder();
        for (ImageItem item : imageItems) {
            if (item.hasUploaded) {
                sb.append(item.url).append(",");
            }
        }
        // Drops the trailing comma: urls "a" and "b" give "a,b,", which becomes "a,b"; with no
        // uploaded items the result is "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    /**
     * 压缩图片
     */
    public void compressImages(boolean compress) {
        // Covers the 0 to 50 progress range; if every item is already compressed it jumps to 50
        // and signals completion through setPublishing(true).
        final List<String> uncompressedList = getUncompressedPaths();
        final int count = uncompressedList.size();
        if (count == 0) {
            view.updateProgress(50.0);
            view.setPublishing(true);
        } else {
            final List<File> result = new ArrayList<>();

            // Luban writes into this directory, so it is created first if absent.
            File tempDir = new File(ImageUtil.TEMP_DIR);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }


            Luban.with(context).load(uncompressedList).setTargetDir(ImageUtil.TEMP_DIR)
                    .setQuality(compress ? 80 : 60)
                    .setCompressListener(new OnCompressListener() {
                        // Pairs each result with the path at the same position in
                        // uncompressedList, so results must arrive in load order.
                        int index = 0;

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // A null file ends the stage as failed.
                            if (file == null) {
                                view.setPublishing(false);
                            } else {
                                result.add(file);
                                markCompressed(uncompressedList.get(index), file.getAbsolutePath());
                                index++;
                                // With 4 images, the second result gives 2 * 50.0 / 4 = 25.0.
                                double current = result.size() * 50.0 / count;
                                view.updateProgress(current);
                                // The stage counts as done only once every requested image has
                                // produced a file.
                                if (result.size() == count) {
                                    view.setPublishing(true);
                                }
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            view.setPublishing(false);
                        }
                    }).launch();
        }
    }

    /**
     * 上传临时文件图片s
     */
    public void uploadTempImages() {
        // Covers the 50 to 99 range; it lists the temp paths of items not yet uploaded, and if
        // there are none it reports 99 and success straight away.
        final List<String> unuploadedList = getUnuploadedPaths();
        if (unuploadedList.size() == 0) {
            view.updateProgress(99.0);
            view.setUploading(true);
        } else {
            uploadUtil.setOnUploadListener(new MultiUploadUtil.OnUploadListener() {
                @Override
                public void onUploadSuccess(int index, String tempPath, String url) {
                    markUploaded(tempPath, url);
                    // With 4 files, index 2 gives 50 + 2 * 50.0 / 4 = 75.0; the cap at 99 leaves
                    // 100 for the publish response.
                    double current = 50.0
                            + index * 50.0 / unuploadedList.size();
                    view.updateProgress(Math.min(current, 99.0));
                }

                @Override
                public void onUploadComplete() {
                    // Success is recomputed from the items, so any file that failed to upload
                    // leaves an item unuploaded and yields false.
                    List<String> normalUnuploaded = getUnuploadedPaths();
                    view.setUploading(normalUnuploaded.size() == 0);
                }

                @Override
                public void onUploadFailure(int index, String msg) {
                }

            });

            // The listener is set before the upload starts, so it receives every callback.
            uploadUtil.upload(unuploadedList);
        }
    }

    /**
     * Keeps imageItems order, which the index counter in compressImages relies on.
     */
    private List<String> getUncompressedPaths() {
        List<String> unuploadedList = new ArrayList<>();
        for (ImageItem item : imageItems) {
            if (!item.hasCompressed) {
                unuploadedList.add(item.path);
            }
        }
        return unuploadedList;
    }

    /**
     * Matches by original path; items that share a path are all marked with the same temp file.
     */
    private void markCompressed(String originPath, String compressedPath) {
        for (ImageItem item : imageItems) {
            if (!item.hasCompressed) {
                if (originPath.equals(item.path)) {
                    item.tempPath = compressedPath;
                    item.hasCompressed = true;
                }
            }
        }
    }

    /**
     * Returns tempPath rather than path, so the items are expected to have been compressed first.
     */
    private List<String> getUnuploadedPaths() {
        List<String> unuploadedList = new ArrayList<>();
        for (ImageItem item : imageItems) {
            if (!item.hasUploaded) {
                unuploadedList.add(item.tempPath);
            }
        }
        return unuploadedList;
    }

    /**
     * Matches by temp path; every unuploaded item with that temp path gets the URL.
     */
    private void markUploaded(String tempPath, String url) {
        for (ImageItem item : imageItems) {
            if (!item.hasUploaded) {
                if (tempPath.equals(item.tempPath)) {
                    item.url = url;
                    item.hasUploaded = true;
                }
            }
        }
    }

    /**
     * Returns the paths inside "#[pic,...]" markers, each ending at the earliest of ".jpg]",
     * ".png]", ".jpeg]" or ".gif]". Exceptions are caught, and the paths found so far are
     * returned.
     */
    public List<String> parsePicPaths(String content) {
        List<String> paths = new ArrayList<>();
        try {
            while (content.contains("#[pic,")
                    && (content.contains(".jpg]")
                    || content.contains(".png]")
                    || content.contains(".jpeg]")
                    || content.contains(".gif]"))) {
                // The path starts right after the 6-character "#[pic," tag; in
                // "hi#[pic,/a/b.jpg]x" that gives start 8.
                int start = content.indexOf("#[pic,") + 6;
                // indexOf returns -1 when a tag is missing, so a missing 5-character tag gives 4
                // and a missing ".jpeg]" gives 5; the checks below skip those values.
                int endJpg = content.indexOf(".jpg]") + 5;
                int endGif = content.indexOf(".gif]") + 5;
                int endPng = content.indexOf(".png]") + 5;
                int endJpeg = content.indexOf(".jpeg]") + 6;
                // The earliest closing extension tag that occurs ends the path.
                int end = Integer.MAX_VALUE;
                for (int e : new int[]{endJpg, endGif, endPng}) {
                    if (e != 4) {
                        end = Math.min(end, e);
                    }
                }
                if (endJpeg != 5) {
                    end = Math.min(end, endJpeg);
                }
                if (end > start) {
                    // end - 1 drops the "]": for "hi#[pic,/a/b.jpg]x", end is 17 and substring(8,
                    // 16) is "/a/b.jpg".
                    paths.add(content.substring(start, end-1));
                }
                // Cutting after the closing tag moves the loop forward even when no path was
                // added, e.g. when a closing tag comes before the marker.
                content = content.substring(end, content.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    public List<ImageItem> applyContent(String rawTxt, EditText inputView) {
        // Each parsed path becomes a new ImageItem with all flags at their defaults.
        List<String> paths = parsePicPaths(rawTxt);
        List<ImageItem> images = new ArrayList<>();
        for (String path : paths) {
            ImageItem image = new ImageItem();
            image.path = path;
            images.add(image);
        }
        if (!paths.isEmpty()) {
            // Strips every marker from the text; the character class excludes '[', ']', '|' and
            // '^', so a marker ends at its first ']'.
            Pattern temp = Pattern.compile("#\\[pic,[^\\[|^\\]]+?\\]");
            Matcher matcher = temp.matcher(rawTxt);
            rawTxt = matcher.replaceAll("").trim();
        }

        String span = rawTxt.substring(0, rawTxt.length());
        // The stripped text goes into the input field, and the images are returned for the caller
        // to show separately.
        ContentManager.getInstance().with(context).setText(inputView, span);

        return images;
    }

    /**
     * Appends one marker per image after the text: "hi" with "/a.png" gives "hi#[pic,/a.png]". An
     * empty list returns the content unchanged; parsePicPaths reads back only paths ending in a
     * listed extension.
     */
    public String buildContentWithPics(String content, List<ImageItem> srcImages) {
        String rawContentStr = content;
        if (srcImages.size() != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(rawContentStr);
            for (int i = 0; i < srcImages.size(); i++) {
                builder.append("#[pic,").append(srcImages.get(i).path).append("]");
            }
            rawContentStr = builder.toString();
        }
        return rawContentStr;
    }
}

/*
 * Runs a bottom-anchored editor for a comment on a feed or a reply to a comment or reply. The mode
 * comes from the string "type" extra. Static starters build the launch intent. onCreate reads the
 * extras, restores any draft stored under a key built from the feed, comment and reply ids, and
 * wires the views. Submit validates the input and asks the presenter to compress images. The
 * presenter then reports back through the FeedCommentView callbacks: setPublishing starts the
 * upload, setUploading sends the text, and onPublished or onReplyPublished broadcasts the result
 * and closes the window. onDestroy saves or clears the draft and notifies CommentManager's
 * callback.
 */
package com.evmeto.comment.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.adapter.EmoticonsAdapter;
import com.evmeto.comment.adapter.viewholder.PhotoItem;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.presenter.FeedCommentPresenter;
import com.evmeto.comment.presenter.iview.FeedCommentView;
import com.evmeto.comment.utils.DraftCache;
import com.evmeto.comment.utils.ImageUtil;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;
import com.evmeto.comment.widget.multitypeadapter.base.OnItemChildClickListener;
import com.evmeto.comment.widget.multitypeadapter.base.OnItemClickListener;
import com.evmeto.comment.widget.spannable.widget.SpannableEditText;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerActivity;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerPreviewDelActivity;
import com.evmeto.ybutil.YbKeyBoardUtil;
import com.evmeto.ybutil.YbNetUtil;
import com.evmeto.ybutil.YbStringUtil;
import com.evmeto.tribe.lib.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentPublisherActivity extends BaseFragmentActivity implements View.OnClickListener, EmoticonsAdapter.KeyClickListener, FeedCommentView {

    private static final int REQUEST_NICKNAME = 21;
    private static final int MAX_EMOJI_COUNT = 50;

    public static final String SELECTED_PHOTO_NO = "selected_photo_no";      // 被选中照片的序号


    private ConstraintLayout rootLayout;
    private TextView submitView;
    private TextView numberHintView;
    private SpannableEditText contentEditText;

    /**
     * Latest created instance, kept so finishCurrent can close the editor from outside; onDestroy
     * sets it back to null.
     */
    private static Activity currentActivity;
    private Double progress;
    private int sourceIndex;
    private FeedCommentPresenter presenter;
    private DraftCache draftCache;
    private String draftKey;
    /**
     * Set only by the two success callbacks; onDestroy reads it to choose between saving a draft
     * and emptying it.
     */
    private boolean published;
    /**
     * True when a reply has a non-empty target user; the text watcher then strips every newline so
     * the field stays one line.
     */
    private boolean isReplyMode;

    /**
     * Mode parsed from the "type" extra: 0 comments on the feed, 1 replies to a comment, 2 replies
     * to a reply.
     */
    private int type;
    private String feedId;
    private String commentId;
    private String dstReplyId;
    private String dstReplyUser;
    private String dstReplyContent;
    private String feedUid;
    private int curPos;
    private int emojiCount;


    private boolean isFlagged;

    @Override
    protected boolean isAnimEnabled() {
        return false;
    }

    /**
     * Closes the tracked instance only while it is neither finishing nor destroyed, so repeated
     * calls are harmless.
     */
    public static void finishCurrent() {
        if (currentActivity != null && !currentActivity.isDestroyed() && !currentActivity.isFinishing()) {
            currentActivity.finish();
        }
    }

    /**
     * A touch whose raw screen point falls outside rootLayout skips normal view dispatch and goes
     * to onTouchEvent, so tapping outside the panel can close the window.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (!isInsideView(rootLayout, x, y)) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (!isInsideView(rootLayout, x, y)) {
            // Only the finger lift finishes the activity; down and move events return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    finish();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Compares screen coordinates against the view's on-screen origin and measured size, edges
     * included. Example: a view at (0,1500) measuring 1080x420 counts y from 1500 to 1920 as
     * inside. A null view counts every point as outside.
     */
    private boolean isInsideView(View v, int x, int y) {
        if (v != null) {
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            return y >= pos[1] && y <= pos[1] + v.getMeasuredHeight() && x >= pos[0] && x <= pos[0] +
                    v.getMeasuredWidth();
        }
        return false;
    }

    /**
     * Character limit that both updateSubmitState and the submit check in onClick compare against.
     */
    private int maxLength = 200;
    private static final int REQUEST_PHOTO_PICK = 18;
    private static final int REQUEST_PHOTO_PREVIEW = 19;
    private static final int REQUEST_UNUSED = 20;

    private static final int TYPE_UNUSED = 1;
    private MultiTypeAdapter photoAdapter;
    /**
     * Current picked images; adapter, presenter, preview screen and draft code all read it. Every
     * edit is followed by notifyDataSetChanged so the photo row redraws.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Original-size flag from the last picker result, passed to compressImages on submit.
     */
    private boolean isOriginal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Zero decor padding, full width, wrap-content height and bottom gravity make the window
        // sit as a panel along the bottom edge.
        Window window = getWindow();
        if (window != null) {
            View view = getWindow().getDecorView();
            view.setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
            }
        }

        setContentView(R.layout.comment_activity_comment_publish);

        // initViews needs the draft cache, ids, type and presenter that loadIntentData sets, and
        // setListeners needs the views, so this order is required.
        loadIntentData();
        initViews();
        setListeners();
        currentActivity = this;
    }

    private void loadIntentData() {
        draftCache = DraftCache.getInstance();

        Intent intent = getIntent();

        // Every starter puts "type" as a String, so it is parsed here; a missing extra would make
        // parseInt throw.
        type = Integer.parseInt(intent.getStringExtra("type"));
        feedId = intent.getStringExtra("feed_id");
        feedUid = intent.getStringExtra("feed_uid");
        newsId = intent.getIntExtra("news_id", 0);

        // Both reply modes read the comment id and target user; only type 2 also reads the target
        // reply id and content.
        if (type == 1 || type == 2) {
            commentId = intent.getStringExtra("comment_id");
            curPos = intent.getIntExtra("cur_pos", 0);

            if (type == 2) {
                dstReplyId = intent.getStringExtra("dst_reply_id");
                dstReplyUser = intent.getStringExtra("dst_reply_user");
                dstReplyContent = intent.getStringExtra("dst_reply_content");
            }
            else {
                dstReplyUser = intent.getStringExtra("dst_reply_user");
            }
        }

        // The picker is a shared singleton, so its options are set again on each open: multi mode,
        // camera on, no crop, one image per pick.
        configureImagePicker();

        presenter = new FeedCommentPresenter(this);
        presenter.attachView(this);
        presenter.setImageItems(selectedImages);
    }

    private void configureImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSelectLimit(1);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.post_answer_crl_layout);
        submitView = findViewById(R.id.post_answer_tv_submit);
        numberHintView = findViewById(R.id.post_answer_tv_numberhint);
        contentEditText = findViewById(R.id.post_answer_et_content);

        photoAdapter = new MultiTypeAdapter();
        photoAdapter.setItems(selectedImages);
        photoAdapter.register(ImageItem.class, new PhotoItem());
        RecyclerView photoList = findViewById(R.id.post_answer_rv_photos);
        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoList.setAdapter(photoAdapter);

        // Java prints null fields as "null": a feed comment on "f9" uses key "f9-null-null", while
        // a reply to reply "r3" on comment "c1" uses "f9-c1-r3".
        draftKey = feedId + "-" + commentId + "-" + dstReplyId;
        String draft = draftCache.getDraft(draftKey);


        contentEditText.setHint("评论一下，神评将优先展示");
        contentEditText.requestFocus();


        // Reply drafts are restored as raw text; feed-comment drafts are split into text and
        // images below.
        if (type == 1 || type == 2) {
            maxLength = 200;
            if (!TextUtils.isEmpty(dstReplyUser)) {

                contentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                contentEditText.setHint(String.format("回复%s:", dstReplyUser));
                isReplyMode = true;
            }

            contentEditText.setContent(draft);
        } else if (!YbStringUtil.isEmpty(draft)) {
            List<ImageItem> images = presenter.applyContent(draft, contentEditText);

            if (!images.isEmpty()) {
                // Removes markers of the form "#[pic,…]" whose inner text holds no '[', ']', '|'
                // or '^'. Example: "nice #[pic,a.jpg] shot" becomes "nice  shot", and trim clears
                // only the ends.
                Pattern pattern = Pattern.compile("#\\[pic,[^\\[|^\\]]+?\\]");
                Matcher matcher = pattern.matcher(draft);
                draft = matcher.replaceAll("").trim();
            }
            contentEditText.setContent(draft);

            if (!images.isEmpty()) {
                selectedImages.addAll(images);
                photoAdapter.notifyDataSetChanged();
            }
        }

        // Sets the first enabled state and counter for whatever draft was restored.
        updateSubmitState();
    }

    private void setListeners() {
        submitView.setOnClickListener(this);
        findViewById(R.id.post_answer_iv_photo).setOnClickListener(this);
        contentEditText.addTextChangedListener(textWatcher);
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                if (!isDoubleClick()) {
                    // 图片预览界面（带删除功能）
                    Intent intent = new Intent(CommentPublisherActivity.this,
                            ImagePickerPreviewDelActivity.class);
                    // The preview gets the full list and the tapped index; its edited list returns
                    // under REQUEST_PHOTO_PREVIEW.
                    intent.putExtra("extra_image_items", selectedImages);
                    intent.putExtra("selected_image_position", position);
                    startActivityForResult(intent, REQUEST_PHOTO_PREVIEW);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int i) {
                return false;
            }
        });

        photoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {

            @Override
            public void onItemChildClick(MultiTypeAdapter adapter, View view, int position) {
                // Only the delete icon inside an item acts; the image is removed by its adapter
                // position.
                if (view.getId() == R.id.iv_post_release_photo_item_del) {
                    selectedImages.remove(position);
                    photoAdapter.notifyDataSetChanged();
                    if (selectedImages.isEmpty()) {
                    }
                    updateSubmitState();
                }
            }

            @Override
            public boolean onItemChildLongClick(MultiTypeAdapter adapter, View view, int position) {
                return false;
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // setText fires this watcher again; on that pass no newline is left, so the else
            // branch updates the emoji count and submit state. The cursor is moved to the end
            // because setText resets it.
            if (isReplyMode && s.toString().contains("\n")) {
                contentEditText.setText(s.toString().replace("\n", ""));
                contentEditText.setSelection(contentEditText.length());
            } else {
                // The stored count is what onEmoticonClick checks against its limit.
                emojiCount = contentEditText.countEmoticons(contentEditText.getText());
                updateSubmitState();
            }
        }
    };

    /**
     * Within 10 characters of maxLength a counter is shown and submit depends only on not
     * exceeding the limit. Example with 200: length 190 shows "10" and enables; length 205 shows
     * "-5" and disables. Below that, submit needs trimmed text or at least one image.
     */
    public void updateSubmitState() {
        int length = contentEditText.length();
        boolean hasContent = !TextUtils.isEmpty(contentEditText.getText().toString().trim());
        hasContent = hasContent || !selectedImages.isEmpty();

        if (length + 10 >= maxLength) {
            int remain = maxLength - length;
            submitView.setEnabled(remain >= 0);
            numberHintView.setVisibility(View.VISIBLE);
            numberHintView.setText(String.format("%d", remain));
        } else {
            submitView.setEnabled(hasContent);
            numberHintView.setVisibility(View.GONE);
        }

        if (!selectedImages.isEmpty()) {}
    }

    /**
     * Sends the text untrimmed, along with the URLs the presenter joined after uploading.
     */
    private void publishFeedComment() {

        String content = contentEditText.getText().toString();
        String imgUrls = presenter.joinUploadedUrls();

        presenter.addComment(feedId, feedUid, imgUrls, content, newsId);
    }

    /**
     * Replies send trimmed text and no image URLs. Text that is blank after removing newlines only
     * shows a toast.
     */
    private void publishReply() {
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content.replaceAll("\n", "").trim())) {
                showToast(getString(R.string.yuba_comment_write_something));
            return;
        }

        // Type 2 targets a specific reply through dstReplyId; type 1 replies to the comment
        // itself.
        if (type == 2) {
            presenter.addReply(feedId, commentId, dstReplyId, feedUid, content, newsId);
        } else {
            presenter.addReplyToComment(feedId, commentId, feedUid, content, newsId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard is shown on every resume, for example after returning from the picker or
        // preview.
        YbKeyBoardUtil.showSoftInput(contentEditText);
    }

    @Override
    protected void onPause() {
        super.onPause();


        YbKeyBoardUtil.hideSoftInput(contentEditText);
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so finishCurrent never reaches an instance being destroyed.
        currentActivity = null;

        String value = "";
        // An unpublished editor that holds any text or image saves a draft, with pictures folded
        // into the string. In every other case only this key's draft is emptied, and value stays
        // empty for the listener.
        if (!published && (contentEditText.length() > 0 || !selectedImages.isEmpty())) {
            value = presenter.buildContentWithPics(
                    contentEditText.getText().toString(), selectedImages);
            draftCache.putDraft(draftKey, value);

        } else {
            draftCache.putDraft(draftKey, "");
        }

        // The callback is nulled after its single onResult call, so one registration gets at most
        // one notification.
        if (CommentManager.publisherCallBack != null) {
            CommentManager.publisherCallBack.onResult(value);
            CommentManager.publisherCallBack = null;
        }

        // Temporary bitmaps and files are released only after the draft that references the images
        // has been built.
        ImageUtil.recycleBitmaps();
        ImageUtil.clearTempDir(this);
        presenter.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PHOTO_PICK) {
            // Only RESULT_CODE_ITEMS with a non-null list takes effect. New picks are appended to
            // the current selection, and the original-size flag is kept for compression.
            if (resultCode == ImagePickerActivity.RESULT_CODE_ITEMS) {
                if (data != null) {
                    isOriginal = data.getBooleanExtra("extra_origin", false);
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(
                            "extra_result_items");
                    if (images == null) {
                        return;
                    }
                    selectedImages.addAll(images);
                    photoAdapter.notifyDataSetChanged();
                    updateSubmitState();
                }
            }
        } else if (requestCode== REQUEST_PHOTO_PREVIEW) {
            if (resultCode == ImagePickerPreviewDelActivity.RESULT_CODE_DELETE) {
                if ( data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>)
                            data.getSerializableExtra("extra_image_items");
                    if (images != null) {
                        selectedImages.clear();
                        selectedImages.addAll(images);
                        photoAdapter.notifyDataSetChanged();
                        if (selectedImages.isEmpty()) {
                        }

                        updateSubmitState();
                    }
                }

            }
        } else if (requestCode == REQUEST_NICKNAME) {
            // Only result code 2008 with a non-empty nickname inserts a mention.
            if (resultCode == 2008 && data != null) {

                String nickname = data.getStringExtra("nickname");
                if (!TextUtils.isEmpty(nickname)) {
                    contentEditText.insertMention(nickname, false);
                }
            }
        }

        // Runs for every request code, including cancelled results, so the button always matches
        // the current text and images.
        updateSubmitState();
    }

    @Override
    public void onClick(View view) {
        // Submit checks run in order: connectivity, fast-click guard, emptiness, length. Only then
        // does compressImages start the upload and publish chain.
        int id = view.getId();
        if (id == R.id.post_answer_tv_submit) {

            if (!isNetworkAvailable()) {
                showToast(getString(R.string.yuba_no_connect_retry_after));
                return;

            }

            if (UIUtils.isFastClick()) {
                return;
            }

            String content = contentEditText.getText().toString();
            int imageCount = selectedImages.size();
            // Counts as empty when text without newlines and outer spaces is blank and no image is
            // picked.
            if (TextUtils.isEmpty(content.replaceAll("\n", "").trim()) && imageCount == 0) {

                {
                    showToast(getString(R.string.yuba_comment_write_something));
                }
                return;
            }


            // Measured on the raw text, newlines included. Example: 201 characters against 200
            // shows the limit toast and stops.
            if (content.length() > maxLength) {
                showToast(String.format(getString(R.string.yb_content_limit_hint), maxLength));
                return;
            }

            presenter.compressImages(isOriginal);
        } else if (id == R.id.post_answer_iv_photo) {
            startActivityForResult(new Intent(this, ImagePickerActivity.class), REQUEST_PHOTO_PICK);
        } else if (id == R.id.post_answer_et_content) {}
    }

    /**
     * Only true starts uploading the temporary images; false does nothing here.
     */
    @Override
    public void setPublishing(boolean publishing) {

        if (publishing) {

            presenter.uploadTempImages();
        }
    }

    /**
     * After a successful upload, types 1 and 2 send a reply and type 0 sends a feed comment. A
     * failed upload only shows a retry toast.
     */
    @Override
    public void setUploading(boolean isSuccess) {

        if (isSuccess) {
            if (type == 1 || type == 2) {
                publishReply();
            } else {
                publishFeedComment();
            }
        } else {
            showToast(R.string.yuba_post_upload_failed_please_try_again);
        }
    }

    @Override
    public void updateProgress(double percent) {

    }

    /**
     * published is set before finish, so onDestroy clears this draft. The broadcast carries the
     * feed id and the comment as protobuf bytes. RESULT_OK serves callers that started the editor
     * for a result.
     */
    @Override
    public void onPublished(ApiPBProto.Comment comment) {

        published = true;

        showToast(getString(R.string.yb_publish_success));
        Intent intent = new Intent("com.evmeto.comment.comment");
        intent.putExtra("feed_id", feedId);

        Bundle bundle = new Bundle();
        bundle.putByteArray("dynamic_comment", comment.toByteArray());
        intent.putExtras(bundle);

        sendBroadcast(intent);
        setResult(RESULT_OK);
        finish();
    }

    private int newsId;
    @Override
    public void onPublishFailed(int code, String msg) {
        // && binds tighter than ||, so codes in [1000,2000) or [3000,4000) show no toast here; any
        // other code gets the generic failure toast.
        if (code >= 1000 && code < 2000 || (code >= 3000 && code < 4000)) {
        } else {
            ToastUtil.showToast(this, "发布失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onReplyPublished(ApiPBProto.Reply reply) {

        published = true;

        showToast(getString(R.string.yuba_dynamic_publish_succeed));
        // The reply broadcast also carries curPos so a receiver can locate the comment row; no
        // result code is set on this path.
        Intent intent = new Intent("com.evmeto.comment.reply");
        intent.putExtra("feed_id", feedId);
        intent.putExtra("position", curPos);

        Bundle bundle = new Bundle();
        bundle.putByteArray("dynamic_reply", reply.toByteArray());
        intent.putExtras(bundle);

        sendBroadcast(intent);

        finish();
    }

    @Override
    public void showReplyError(int code, String err) {

        if (code >= 1000 && code < 2000 || (code >= 3000 && code < 4000)) {
        } else {
            ToastUtil.showToast(this, "发布失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Feed-comment starters first ask for login when signed out, then open the editor only with a
     * network connection, otherwise showing a toast.
     */
    public static void startComment(Context context, String feedId, String feedUid) {
        if (!LoginUserManager.getInstance().isLogin()) {
            CommentManager.requestLogin();
            return;
        }
        if (YbNetUtil.isConnected()) {
            Intent intent = new Intent(context, CommentPublisherActivity.class);
            intent.putExtra("feed_id", feedId);
            intent.putExtra("type", "0");
            intent.putExtra("feed_uid", feedUid);
            context.startActivity(intent);
        } else {
            ToastUtil.showToastRes(context, R.string.NoConnect, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same as startComment, plus a news id that the publish calls pass to the presenter.
     */
    public static void startCommentWithNews(Context context, String feedId, int newsId, String feedUid) {

        if (!LoginUserManager.getInstance().isLogin()) {
            CommentManager.requestLogin();
            return;
        }
        if (YbNetUtil.isConnected()) {
            Intent intent = new Intent(context, CommentPublisherActivity.class);
            intent.putExtra("feed_id", feedId);
            intent.putExtra("type", "0");
            intent.putExtra("feed_uid", feedUid);
            intent.putExtra("news_id", newsId);
            context.startActivity(intent);
        } else {
            ToastUtil.showToastRes(context, R.string.NoConnect, Toast.LENGTH_SHORT);
        }
    }

    /**
     * context must be an Activity because the launch uses startActivityForResult.
     */
    public static void startCommentForResult(Context context, String feedId, String feedUid, int request) {
        if (!LoginUserManager.getInstance().isLogin()) {
            CommentManager.requestLogin();
            return;
        }
        if (YbNetUtil.isConnected()) {
            Intent intent = new Intent(context, CommentPublisherActivity.class);
            intent.putExtra("feed_id", feedId);
            intent.putExtra("type", "0");
            intent.putExtra("feed_uid", feedUid);
            ((Activity) context).startActivityForResult(intent, request);
        } else {
            ToastUtil.showToastRes(context, R.string.NoConnect, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reply starters skip the login and network checks. newsId is parsed only when non-empty, and
     * a non-numeric value would throw.
     */
    public static void startReplyToComment(Context context, String feedId, String commentId, String feedUid, int curPos, String dstReplyUser, int request, String newsId) {
        if (context != null) {
            Intent intent = new Intent(context, CommentPublisherActivity.class);
            intent.putExtra("feed_id", feedId);
            intent.putExtra("cur_pos", curPos);
            intent.putExtra("comment_id", commentId);
            intent.putExtra("dst_reply_user", dstReplyUser);
            intent.putExtra("type", "1");
            intent.putExtra("feed_uid", feedUid);
            if (!TextUtils.isEmpty(newsId)) {
                intent.putExtra("news_id", Integer.parseInt(newsId));
            }
            ((Activity) context).startActivityForResult(intent, request);
        }
    }

    /**
     * Unlike startReplyToComment, there is no null check here, and context must be an Activity.
     */
    public static void startReplyToReply(Context context, String feedId, String feedUid, String commentId, int curPos, String replyId, String dstReplyUser, String dstReplyContent, int request, String newsId) {
        Intent intent = new Intent(context, CommentPublisherActivity.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("feed_uid", feedUid);
        intent.putExtra("cur_pos", curPos);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("dst_reply_id", replyId);
        intent.putExtra("dst_reply_user", dstReplyUser);
        intent.putExtra("dst_reply_content", dstReplyContent);
        intent.putExtra("type", "2");
        if (!TextUtils.isEmpty(newsId)) {
            intent.putExtra("news_id", Integer.parseInt(newsId));
        }
        ((Activity) context).startActivityForResult(intent, request);
    }

    /**
     * With the field focused and 50 or more emoticons counted, only the at-most toast is shown.
     */
    @Override
    public void onEmoticonClick(String itemValue) {
        if (contentEditText.hasFocus() && emojiCount >= 50) {
            showToast(getString(R.string.yuba_post_at_most_post_emoji_count, 50));
        }
    }

    /**
     * Sends a DEL key-down to the field, which acts like a backspace at the cursor.
     */
    @Override
    public void onDeleteClick() {
        if (contentEditText.hasFocus()) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            contentEditText.dispatchKeyEvent(event);
        }
    }
}

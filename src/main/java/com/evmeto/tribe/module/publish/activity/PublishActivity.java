/*
 * Lets the user compose an image post or a video post for a group, with a title, body text, an
 * optional place and a target group, and hands the result to a PublishPresenter. onCreate reads
 * the launch extras, initViews wires the header, text fields, both media lists and the location
 * row, and initData shows the media list for the chosen type and either restores a saved draft or
 * opens a picker straight away. Picker, group-select and preview screens report back through
 * onActivityResult with fixed request codes. The place is chosen on a React Native screen that
 * answers through a registered JS callback. Leaving the screen saves or clears the draft in the
 * DYKV store kept for that publish type.
 */
package com.evmeto.tribe.module.publish.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpActivity;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.evmeto.module.rn.middles.DYJsCallBackManager;
import com.evmeto.tribe.lib.util.UIUtils;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.adapter.PublishImageAdapter;
import com.evmeto.tribe.module.publish.adapter.PublishVideoAdapter;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.tribe.module.publish.contract.PublishContract;
import com.evmeto.tribe.module.publish.decoration.PublishImageDecoration;
import com.evmeto.tribe.module.publish.listener.ImageItemTouchCallback;
import com.evmeto.tribe.module.publish.listener.ImageRvItemTouchListener;
import com.evmeto.tribe.module.publish.listener.ItemClickListener;
import com.evmeto.tribe.module.publish.model.CreateContentBean;
import com.evmeto.tribe.module.publish.model.ImageUrlStoreBean;
import com.evmeto.tribe.module.publish.model.PublishImageBean;
import com.evmeto.tribe.module.publish.presenter.PublishPresenter;
import com.evmeto.tribe.module.publish.ui.widget.PublishImageRecyclerView;
import com.evmeto.tribe.module.publish.utils.DYKVUtils;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerActivity;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerPreviewActivity;
import com.facebook.react.bridge.ReadableMap;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.bean.JoinedStatusBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen that collects a post and submits it; publishType picks the image or video flow, and the
 * form is persisted as a per-type draft between visits.
 */
public class PublishActivity extends MvpActivity implements View.OnClickListener, PublishContract.IView {
    public static final String TAG = PublishActivity.class.getSimpleName();

    /**
     * header
     */
    private TextView cancelButton;
    private TextView titleText;
    private TextView finishButton;

    /**
     * content
     */
    private TextView titlePlaceholder;
    private EditText titleEditText;
    private EditText contentEditText;
    private TextView titleLimitText;
    private TextView contentLimitText;

    /**
     * layout
     */
    private TextView rangeGroupNameText;
    private TextView locationNameText;
    private ImageView locationIcon;

    /**
     * Image
     */
    private PublishImageRecyclerView imageRecyclerView;
    private PublishImageAdapter imageAdapter;

    /**
     * Video
     */
    private RecyclerView videoRecyclerView;
    private PublishVideoAdapter videoAdapter;
    /**
     * Currently attached video, or null; set by the pickers, by draft restore and by the delete
     * button, and read when saving a draft.
     */
    private LocalVideoModel localVideo;

    /**
     * 发布类别：
     * 图片：1
     * 视频：2
     */
    private int publishType;

    /**
     * 发布群组
     */
    private boolean hasPresetGroup;
    /**
     * Target group id, never null after onCreate: empty means no group, and submitPublish refuses
     * to publish until it is filled.
     */
    private String groupId;
    private String groupName;

    /**
     * 位置
     */
    private boolean showLocation;
    private String latitude;
    private String longitude;
    private String locationName;
    /**
     * Key of the JS callback registered by openLocationSelect; null until the location screen has
     * been opened, and used by onDestroy to unregister it.
     */
    private String locationCallbackKey;

    /**
     * 群组加入状态，默认为已加入
     */
    private boolean isJoined = true;

    /**
     * publish type
     */
    public static final String PUBLISH_TYPE_KEY = "publish_type";

    /**
     * args
     */
    public static final String GID_KEY = "gid";
    public static final String GROUP_NAME_KEY = "group_name";
    public static final String IS_JOIN_KEY = "is_join";

    /**
     * length constant
     */
    public static final int MAX_TITLE_LENGTH = 80;
    /**
     * Enforced by a LengthFilter on the content field and shown as the denominator of the "n/250"
     * counter.
     */
    public static final int MAX_CONTENT_LENGTH = 250;

    @NonNull
    @Override
    public MvpPresenter getPresenter() {
        return createPresenter();
    }

    /**
     * Starts the screen with its publish type, an optional preset group id and name, and the
     * caller's known join status for that group.
     */
    public static void launchPublish(Context context, int publishType, String gid, String groupName, boolean isJoined) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(PUBLISH_TYPE_KEY, publishType);
        intent.putExtra(GID_KEY, gid);
        intent.putExtra(GROUP_NAME_KEY, groupName);
        intent.putExtra(IS_JOIN_KEY, isJoined);
        context.startActivity(intent);
    }

    /**
     * Reads the extras before super.onCreate so publishType, groupId and hasPresetGroup already
     * hold their values when the base class starts; initLocationViews and initData branch on them.
     * A missing type falls back to 2 (video), missing strings become "" and a missing join flag
     * counts as joined.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        publishType = intent.getIntExtra(PUBLISH_TYPE_KEY, 2);
        groupId = (intent.getStringExtra(GID_KEY) != null) ? intent.getStringExtra(GID_KEY) : "";
        groupName = (intent.getStringExtra(GROUP_NAME_KEY) != null) ? intent.getStringExtra(GROUP_NAME_KEY) : "";
        hasPresetGroup = !TextUtils.isEmpty(groupId);
        isJoined = intent.getBooleanExtra(IS_JOIN_KEY, true);
        super.onCreate(savedInstanceState);

        // With a translucent status bar the layout would draw under it, so on KitKat and later the
        // root is padded down by the status bar height.
        DYStatusBarUtil.setTranslucentStatus(getWindow(), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View rootView = findViewById(R.id.publish_root);
            rootView.setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }
    }

    /**
     * Removes the location callback if openLocationSelect registered one; the callback also
     * unregisters itself once it fires, so this covers leaving before the location screen answers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(locationCallbackKey)) {
            DYReactApplication.getInstance().getJsCallBackManager().unregister(locationCallbackKey);
        }
    }

    /**
     * Back goes through the same draft prompt as the cancel button instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * A restored draft fills the form, so the picker only opens automatically when there is no
     * draft. Requests 200 and 112 mark this first pick, and cancelling it closes the whole screen
     * in onActivityResult. When a draft brings a group id, publishText is called on the presenter
     * with it; without a draft the join flag keeps the value from the launch intent.
     */
    @Override
    protected void initData() {
        if (publishType == 2) {
            videoRecyclerView.setVisibility(View.VISIBLE);
            imageRecyclerView.setVisibility(View.GONE);
            boolean draftRestored = restoreDraft(publishType);
            if (!draftRestored) {
                VideoSelectActivity.start(this, 200);
            } else if (!TextUtils.isEmpty(groupId)) {
                ((PublishContract.IPresenter) obtainPresenter()).publishText(groupId);
            }
        } else if (publishType == 1) {
            imageRecyclerView.setVisibility(View.VISIBLE);
            videoRecyclerView.setVisibility(View.GONE);
            boolean draftRestored = restoreDraft(publishType);
            if (!draftRestored) {
                openImagePicker(112);
            } else if (!TextUtils.isEmpty(groupId)) {
                ((PublishContract.IPresenter) obtainPresenter()).publishText(groupId);
            }
        }
    }

    /**
     * Order matters: restoreDraft, run from initData, writes into the fields, adapters and
     * location views created here.
     */
    @Override
    protected void initViews() {
        initHeaderViews();
        initEditViews();
        initImageRecycler();
        initVideoRecycler();
        initLocationViews();
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @NonNull
    public PublishContract.IPresenter createPresenter() {
        return new PublishPresenter();
    }

    /**
     * Three-column grid of the chosen images. A tap previews, a long click reported by the adapter
     * removes the image, the empty cell opens the picker with request 111 to add more, and a long
     * press on a draggable item starts an ItemTouchHelper drag that reorders through
     * ImageItemTouchCallback.
     */
    private void initImageRecycler() {
        MasterLog.g(TAG, "initPublishImageRv");
        imageRecyclerView = (PublishImageRecyclerView) findViewById(R.id.publish_image_rv);

        imageAdapter = new PublishImageAdapter(this);
        imageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MasterLog.g(TAG, "image preview");
                openImagePreview(position);
            }

            @Override
            public void onItemLongClick(int position) {
                MasterLog.g(TAG, "delete image : " + position);
                imageAdapter.removeImage(position);
            }

            @Override
            public void onEmptyClick() {
                MasterLog.g(TAG, "select image");
                openImagePicker(111);
            }
        });
        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        imageRecyclerView.addItemDecoration(new PublishImageDecoration());

        ImageItemTouchCallback imageItemTouchCallback = new ImageItemTouchCallback(imageAdapter);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(imageItemTouchCallback);
        touchHelper.attachToRecyclerView(imageRecyclerView);

        imageRecyclerView.addOnItemTouchListener(new ImageRvItemTouchListener(imageRecyclerView) {
            @Override
            public void onItemSingleTap(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                MasterLog.g(TAG, "onItemLongClick");

                // Looks the pressed item up by adapter position so the drag check uses the item's
                // own showType.
                PublishImageBean imageBean = imageAdapter.getImages().get(vh.getAdapterPosition());
                // only items of show type 2 can be dragged
                if (imageBean.showType == 2) {
                    MasterLog.g(TAG, "drag image");
                    touchHelper.startDrag(vh);
                }
            }

        });
    }

    /**
     * Holds at most the one selected video. Delete clears both the adapter and localVideo so
     * hasContent, saveDraft and submitPublish agree, play previews localVideo, and add reopens
     * selection with request 100, whose cancel leaves the screen open.
     */
    private void initVideoRecycler() {
        videoRecyclerView = (RecyclerView) findViewById(R.id.publish_video_rv);
        videoAdapter = new PublishVideoAdapter(null, new PublishVideoAdapter.IVideoPublishClick() {
            @Override
            public void onDeleteClick() {
                videoAdapter.setVideo(null);
                localVideo = null;
            }

            @Override
            public void onPlayClick() {
                VideoPreViewActivity.start(PublishActivity.this, localVideo);
            }

            @Override
            public void onAddClick() {
                VideoSelectActivity.start(PublishActivity.this, 100);
            }
        });
        videoRecyclerView.setAdapter(videoAdapter);
        videoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        videoRecyclerView.addItemDecoration(new PublishImageDecoration());
    }

    private void initHeaderViews() {
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        finishButton = (TextView) findViewById(R.id.finish_button);
        titleText = (TextView) findViewById(R.id.title_text);

        cancelButton.setText(R.string.publish_cancel);
        titleText.setText(R.string.publish_title);
        finishButton.setText(R.string.publish_title_commit);

        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    /**
     * Sets up both text fields: length filters, live "length/max" counters, and the title
     * placeholder that hides whenever the title has text or focus.
     */
    private void initEditViews() {
        titlePlaceholder = (TextView) findViewById(R.id.publish_title_pre);
        titleEditText = (EditText) findViewById(R.id.publish_title_edit_text);
        contentEditText = (EditText) findViewById(R.id.publish_content_edit_text);
        titleLimitText = (TextView) findViewById(R.id.publish_title_limit_text);
        contentLimitText = (TextView) findViewById(R.id.publish_content_limit_text);

        titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CONTENT_LENGTH)});

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                MasterLog.g(TAG, "Title beforeTextChanged : " + charSequence + " | " + start + " | " + count + " | " + after);
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                MasterLog.g(TAG, "Title onTextChanged : " + sequence + " | " + start + " | " + before + " | " + count);
                // The counter uses the whole current text, so typing the tenth character shows
                // "10/80"; the LengthFilter keeps it from passing 80.
                titleLimitText.setText(String.format(Locale.CHINA, "%d/%d", sequence.length(), MAX_TITLE_LENGTH));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                MasterLog.g(TAG, "Title afterTextChanged : " + editable.toString());
                if (!TextUtils.isEmpty(editable.toString())) {
                    titlePlaceholder.setVisibility(View.GONE);
                } else {
                    titlePlaceholder.setVisibility(View.VISIBLE);
                }
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                MasterLog.g(TAG, "Content beforeTextChanged : " + charSequence + " | " + start + " | " + count + " | " + after);
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                MasterLog.g(TAG, "Content onTextChanged : " + sequence + " | " + start + " | " + before + " | " + count);
                contentLimitText.setText(String.format(Locale.CHINA, "%d/%d", sequence.length(), MAX_CONTENT_LENGTH));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                MasterLog.g(TAG, "Content afterTextChanged : " + editable.toString());
            }
        });
        // On focus loss with an empty title the placeholder returns; any other focus change hides
        // it so it never overlaps the cursor.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (TextUtils.isEmpty(titleEditText.getText().toString()))) {
                    titlePlaceholder.setVisibility(View.VISIBLE);
                } else {
                    titlePlaceholder.setVisibility(View.GONE);
                }
            }
        });
        initEditTouchListeners();
    }

    /**
     * With a group preset from the launch intent the range row is fixed: its selector icon is
     * hidden, its name is shown and no click listener is set. Otherwise tapping it opens group
     * selection. The location row is always clickable.
     */
    private void initLocationViews() {
        locationIcon = (ImageView) findViewById(R.id.publish_icon_location);
        rangeGroupNameText = (TextView) findViewById(R.id.publish_icon_range_group_name);
        locationNameText = (TextView) findViewById(R.id.publish_location_name);

        if (!hasPresetGroup) {
            findViewById(R.id.publish_range_select_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.publish_icon_range_select).setVisibility(View.GONE);
            rangeGroupNameText.setText(groupName);
        }
        findViewById(R.id.publish_location_select_layout).setOnClickListener(this);
    }

    /**
     * While a field's text can scroll, its parent is asked not to intercept the touch so the drag
     * scrolls the text instead of the page, and interception is allowed again on ACTION_UP.
     * Returning false leaves normal EditText handling in place.
     */
    private void initEditTouchListeners() {
        titleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTextScrollable(titleEditText)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTextScrollable(contentEditText)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The scroll range is the text layout height minus the visible text area. For example layout
     * 600, view 400 and paddings 20 and 20 leave 360 visible and a range of 240, so scrollY 0
     * gives true because 0 < 239. A layout shorter than the view gives a negative range and false
     * at scrollY 0, and a range of exactly 0 returns false early.
     */
    private boolean isTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight()
                - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollRange - 1);
    }

    /**
     * Configures the shared ImagePicker for multi-select with camera and no cropping. The limit is
     * 10 minus the adapter's item count, so with 4 items the user may pick up to 6 more. The
     * request code tells onActivityResult whether this was the first pick (112) or an addition
     * (111).
     */
    private void openImagePicker(int requestCode) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSelectLimit(10 - imageAdapter.getItemCount());

        Intent intent = new Intent(this, ImagePickerActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.popup_bottom_in, 0);
    }

    /**
     * Request codes: 112 is the first image pick, where no data closes the screen; 111 adds more
     * images, where no data is ignored; 200 is the first video pick, where a cancel closes the
     * screen; 100 replaces the video; 121 returns from group selection. Picked image paths are
     * wrapped in PublishImageBean before adding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                List<PublishImageBean> list = new ArrayList<>();
                for (ImageItem item : images) {
                    PublishImageBean imageBean = new PublishImageBean();
                    imageBean.path = item.path;
                    list.add(imageBean);
                }
                imageAdapter.addImages(list);
            } else {
                finish();
            }
        } else if (requestCode == 111) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                List<PublishImageBean> list = new ArrayList<>();
                for (ImageItem item : images) {
                    PublishImageBean imageBean = new PublishImageBean();
                    imageBean.path = item.path;
                    list.add(imageBean);
                }
                imageAdapter.addImages(list);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                localVideo = (LocalVideoModel) data.getSerializableExtra("EXTRA_VIDEO_MODEL");
                videoAdapter.setVideo(localVideo);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                localVideo = (LocalVideoModel) data.getSerializableExtra("EXTRA_VIDEO_MODEL");
                videoAdapter.setVideo(localVideo);
            }
        } else if (requestCode == 121 && resultCode == RESULT_OK) {
            if (data.getStringExtra("extra_group_id") != null &&
                    !data.getStringExtra("extra_group_id").equals(groupId)) {
                groupId = data.getStringExtra("extra_group_id");
                groupName = data.getStringExtra("extra_group_name");
                rangeGroupNameText.setText(groupName);
                ((PublishContract.IPresenter) obtainPresenter()).publishText(groupId);
            }
        }
    }

    /**
     * Clicks that UIUtils.isFastClick flags are dropped before any of the branches run.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (UIUtils.isFastClick()) {
            return;
        }

        if (vid == R.id.publish_range_select_layout) {
            PublishGroupSelectActivity.start(groupId, this, 121);
        } else if (vid == R.id.publish_location_select_layout) {
            openLocationSelect();
        } else if (vid == R.id.cancel_button) {
            handleExit();
        } else if (vid == R.id.finish_button) {
            submitPublish();
        }
    }

    /**
     * Rebuilds an ImageItem list from the adapter's photos so the preview screen opens at the
     * tapped position; the preview does not send results back here.
     */
    private void openImagePreview(int position) {
        Intent intent = new Intent(this, ImagePickerPreviewActivity.class);
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        for (PublishImageBean photo : imageAdapter.getPhotos()) {
            ImageItem item = new ImageItem();
            item.path = photo.path;
            list.add(item);
        }
        intent.putExtra("selected_image_position", position);
        intent.putExtra("extra_image_items", list);
        startActivity(intent);
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    /**
     * Replies for any group other than the current groupId are ignored, so a late answer about a
     * previously chosen group cannot change the flag. The finish label switches to the
     * join-and-publish text when the user is not in the group.
     */
    @Override
    public void showJoinedStatus(JoinedStatusBean bean) {
        if (bean != null && groupId.equals(bean.gid)) {
            isJoined = bean.joined;
            if (bean.joined) {
                finishButton.setText(R.string.publish_title_commit);
            } else {
                finishButton.setText(R.string.publish_title_join_and_commit);
            }
        }
    }

    /**
     * Any presenter error only resets the finish label; isJoined keeps its last value.
     */
    @Override
    public void showError(int code, String msg) {
        finishButton.setText(R.string.publish_title_commit);
    }

    /**
     * Clears the store for this publish type first, so keys from an older draft, such as a
     * previous video path, do not survive. Then it writes the shared fields, the group, the
     * location, and either the image paths as a JSON ImageUrlStoreBean or the video path. A JSON
     * failure is logged and the rest of the draft is still kept.
     */
    private void saveDraft() {
        DYKV draftKV = DYKVUtils.getDraftKV(publishType);
        draftKV.clear();

        // common
        draftKV.putBooleanAlt("publish_has_draft", true);
        draftKV.putIntAlt("publish_draft_content_type", publishType);
        draftKV.putStringAlt("publish_draft_title", titleEditText.getText().toString());
        draftKV.putStringAlt("publish_draft_content", contentEditText.getText().toString());

        // group
        draftKV.putStringAlt("publish_draft_group_id", groupId);
        draftKV.putStringAlt("publish_draft_group_name", groupName);

        // location
        draftKV.putStringAlt("publish_draft_position_longitude", longitude);
        draftKV.putStringAlt("publish_draft_position_latitude", latitude);
        draftKV.putStringAlt("publish_draft_position_name", locationName);

        // type
        if (publishType == 1) {
            List<String> pathList = new ArrayList<>();
            for (PublishImageBean bean : imageAdapter.getPhotos()) {
                pathList.add(bean.path);
            }
            ImageUrlStoreBean imageUrlStoreBean = new ImageUrlStoreBean();
            imageUrlStoreBean.urlList = pathList;
            try {
                draftKV.putStringAlt("publish_draft_img_urls", JSON.toJSONString(imageUrlStoreBean));
            } catch (Exception e) {
                MasterLog.f(TAG, "catch exception : " + e.getMessage());
            }
        } else {
            if (localVideo != null) {
                MasterLog.g(TAG, "save video path : " + localVideo.getVideoPath());
                draftKV.putStringAlt("publish_draft_video_url", localVideo.getVideoPath());
            } else {
                MasterLog.g(TAG, "save with no video");
            }
        }
    }

    /**
     * Returns whether a draft flag was found, which initData uses to decide whether to open a
     * picker. Stored values only replace current fields when non-empty, so a draft group overrides
     * the group from the launch intent. Image and video paths are kept only if their file still
     * exists. Without a draft, the location row is reset to its prompt.
     */
    private boolean restoreDraft(int draftType) {
        DYKV KV = DYKVUtils.getDraftKV(draftType);
        boolean hasDraft = KV.getBoolean("publish_has_draft");
        MasterLog.g(TAG, "hasDraft : " + hasDraft);
        if (hasDraft) {
            // group & location
            if (!TextUtils.isEmpty(KV.getString("publish_draft_group_id"))) {
                groupId = KV.getString("publish_draft_group_id");
            }
            if (!TextUtils.isEmpty(KV.getString("publish_draft_group_name"))) {
                groupName = KV.getString("publish_draft_group_name");
            }
            if (!TextUtils.isEmpty(KV.getString("publish_draft_position_latitude"))) {
                latitude = KV.getString("publish_draft_position_latitude");
            }
            if (!TextUtils.isEmpty(KV.getString("publish_draft_position_longitude"))) {
                longitude = KV.getString("publish_draft_position_longitude");
            }
            if (!TextUtils.isEmpty(KV.getString("publish_draft_position_name"))) {
                locationName = KV.getString("publish_draft_position_name");
            }
            // The location row is styled from the resulting locationName, whether it came from the
            // draft or was already set.
            if (!TextUtils.isEmpty(locationName)) {
                locationNameText.setText(locationName);
                locationNameText.setTextColor(Color.parseColor("#2E7FFF"));
                locationIcon.setImageResource(R.drawable.icon_publish_location_blue);
            } else {
                locationNameText.setText(R.string.publish_where_are_you);
                locationNameText.setTextColor(Color.parseColor("#333333"));
                locationIcon.setImageResource(R.drawable.icon_publish_location_grey);
            }
            if (!TextUtils.isEmpty(groupName)) {
                rangeGroupNameText.setText(groupName);
            }

            // title & content
            String title = KV.getString("publish_draft_title");
            String content = KV.getString("publish_draft_content");
            if (!TextUtils.isEmpty(title)) {
                titleEditText.setText(title);
                titlePlaceholder.setVisibility(View.GONE);
            } else {
                titlePlaceholder.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(content)) {
                contentEditText.setText(content);
            }

            // image & video
            if (draftType == 1) {
                String urls = KV.getString("publish_draft_img_urls");
                MasterLog.g(TAG, "urls : " + urls);
                if (!TextUtils.isEmpty(urls)) {
                    try {
                        List<PublishImageBean> urlList = new ArrayList<>();
                        ImageUrlStoreBean imgUrlStore = JSON.parseObject(urls, ImageUrlStoreBean.class);
                        // A parse failure, a null bean or an empty list all leave the adapter
                        // without draft images; the catch also keeps a malformed value from
                        // crashing the screen.
                        if (imgUrlStore != null && imgUrlStore.urlList != null && imgUrlStore.urlList.size() > 0) {
                            MasterLog.g(TAG, "url store bean : ");
                            for (String url : imgUrlStore.urlList) {
                                File file = new File(url);
                                if (file.exists()) {
                                    PublishImageBean imageBean = new PublishImageBean();
                                    imageBean.path = url;
                                    urlList.add(imageBean);
                                }
                            }
                        }
                        MasterLog.g(TAG, "draft url list size: " + urlList.size());
                        imageAdapter.addImages(urlList);
                    } catch (Exception e) {
                        MasterLog.f("catch exception : " + e.getMessage());
                    }
                }
            } else {
                String videoUrl = KV.getString("publish_draft_video_url");
                MasterLog.g(TAG, "check draft videoUrl is : " + videoUrl);
                if (!TextUtils.isEmpty(videoUrl)) {
                    File file = new File(videoUrl);
                    if (file.exists()) {
                        MasterLog.g(TAG, "check draft videoUrl is : " + videoUrl + " | file exist");
                        localVideo = new LocalVideoModel();
                        localVideo.setVideoPath(videoUrl);
                        videoAdapter.setVideo(localVideo);
                    }
                }
            }
        } else {
            locationNameText.setText(R.string.publish_where_are_you);
            locationNameText.setTextColor(Color.parseColor("#333333"));
            locationIcon.setImageResource(R.drawable.icon_publish_location_grey);
        }
        return hasDraft;
    }

    /**
     * Decides whether leaving should offer to save: any title, body text or media counts. Any
     * publishType other than 1 or 2 gives false, so the draft is cleared without asking.
     */
    private boolean hasContent() {
        String title = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();
        if (publishType == 2) {
            LocalVideoModel video = videoAdapter.getVideo();
            return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || video != null;
        } else if (publishType == 1) {
            int countPhotos = imageAdapter.countPhotos();
            return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || countPhotos != 0;
        }
        return false;
    }

    /**
     * With content the user picks between saving a draft and discarding it, and both close the
     * screen; with nothing entered the draft is cleared at once.
     */
    private void handleExit() {
        if (hasContent()) {
            CommonAlertDialog dialog = new CommonAlertDialog(this);
            dialog.setMessage(R.string.publish_save_draft_confirm);
            dialog.setPositiveText(R.string.publish_save_draft_confirm_yes);
            dialog.setNegativeText(R.string.publish_save_draft_confirm_no);
            dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
                @Override
                public void onPositiveClick() {
                    saveDraft();
                    finish();
                }

                @Override
                public void onNegativeClick() {
                    clearDraft();
                    finish();
                }
            });
            dialog.show();
        } else {
            clearDraft();
            finish();
        }
    }

    /**
     * Only clears the store for the current publish type; a draft of the other type stays.
     */
    private void clearDraft() {
        DYKV KV = DYKVUtils.getDraftKV(publishType);
        KV.clear();
    }

    /**
     * Checks run in order: title, then media for the type, then group; the first failure shows its
     * toast and stops. The location is sent as "longitude,latitude", for example "121.47,31.23",
     * only when both parts are set. The draft is cleared and the screen closed right after handing
     * off to the presenter, without waiting for the upload result.
     */
    private void submitPublish() {
        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            ToastUtils.showResId(R.string.publish_no_title);
            return;
        }
        if (publishType == 2) {
            if (videoAdapter.getVideo() == null) {
                ToastUtils.showResId(R.string.publish_no_video);
                return;
            }
            if (TextUtils.isEmpty(groupId)) {
                ToastUtils.showResId(R.string.publish_no_group);
                return;
            }
            CreateContentBean.Builder builder = new CreateContentBean.Builder()
                    .setGroupId(groupId)
                    .setTitle(titleEditText.getText().toString())
                    .setContent(contentEditText.getText().toString())
                    .setContentType(String.valueOf(2))
                    .setLocationName(locationName);
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                builder.setLocation(longitude + "," + latitude);
            }
            ((PublishContract.IPresenter) obtainPresenter()).publishVideo(isJoined, builder.build(), videoAdapter.getVideo());
            clearDraft();
            finish();
        } else if (publishType == 1) {
            if (imageAdapter.countPhotos() == 0) {
                ToastUtils.showResId(R.string.publish_no_image);
                return;
            }
            if (TextUtils.isEmpty(groupId)) {
                ToastUtils.showResId(R.string.publish_no_group);
                return;
            }
            CreateContentBean.Builder builder = new CreateContentBean.Builder()
                    .setGroupId(groupId)
                    .setTitle(titleEditText.getText().toString())
                    .setContent(contentEditText.getText().toString())
                    .setContentType(String.valueOf(1))
                    .setLocationName(locationName);
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                builder.setLocation(longitude + "," + latitude);
            }
            ((PublishContract.IPresenter) obtainPresenter()).publishImages(isJoined, builder.build(), imageAdapter.getPhotos());
            clearDraft();
            finish();
        }
    }

    /**
     * Opens the RN location screen with a callback key in its bundle, then registers a handler
     * under the same key, "DYRNTribeUserCenter.Location". Each call reuses that key, so a later
     * registration takes the place of an earlier one.
     */
    private void openLocationSelect() {
        locationCallbackKey = "DYRNTribeUserCenter".concat(".").concat("Location");
        Bundle bundle = new Bundle();
        bundle.putString("_callbackKey", locationCallbackKey);
        DYRnActivityHelper.openReactScreenWithBundle(this, "DYRNTribeUserCenter", "Location", bundle);
        DYReactApplication.getInstance().getJsCallBackManager().register(
                locationCallbackKey, new DYJsCallBackManager.JsCallBack() {
                    @Override
                    public void invoke(String key, ReadableMap readableMap) {
                        MasterLog.g(TAG, "callback with key : " + key);
                        // handle params
                        showLocation = (readableMap.hasKey("showLocation") && ("1").equals(readableMap.getString("showLocation")));
                        if (showLocation) {
                            latitude = readableMap.hasKey("latitude") ? readableMap.getString("latitude") : "";
                            longitude = readableMap.hasKey("longitude") ? readableMap.getString("longitude") : "";
                            locationName = readableMap.hasKey("location") ? readableMap.getString("location") : "";
                        } else {
                            latitude = "";
                            longitude = "";
                            locationName = "";
                        }
                        MasterLog.g(TAG, "callback with showLocation : " + showLocation
                                + " | latitude : " + latitude + " | longitude : " + longitude + " | locationName : " + locationName);
                        // Unregisters itself after the first answer, so each opening of the
                        // location screen delivers one result.
                        DYReactApplication.getInstance().getJsCallBackManager().unregister(key);
                        // The view changes are posted to the view's message queue so they run on
                        // the UI thread whatever thread the JS callback arrives on.
                        locationNameText.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showLocation) {
                                    locationNameText.setText(locationName);
                                    locationNameText.setTextColor(Color.parseColor("#2E7FFF"));
                                    locationIcon.setImageResource(R.drawable.icon_publish_location_blue);
                                } else {
                                    locationNameText.setText(R.string.publish_where_are_you);
                                    locationNameText.setTextColor(Color.parseColor("#333333"));
                                    locationIcon.setImageResource(R.drawable.icon_publish_location_grey);
                                }
                            }
                        });
                    }
                });
    }
}

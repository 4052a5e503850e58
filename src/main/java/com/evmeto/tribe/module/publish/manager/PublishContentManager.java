/*
 * Publishes user content in two stages: media is uploaded through UploadManager, then a form is
 * posted to PublishApi.createContent with the upload's result. For images, one UploadRunnable is
 * built per image, and each success callback starts the next runnable, so uploads run one after
 * another. After the last image, the collected URLs are joined and sent by createImageContent. A
 * failed image upload is retried on a Timer, using the runnable's priority as the attempt count. A
 * video is uploaded as one file, and its bucket is sent as fid; the outcome of either path shows
 * up only as a toast and a log line.
 */
package com.evmeto.tribe.module.publish.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.tribe.module.publish.model.CreateContentBean;
import com.evmeto.tribe.module.publish.model.PublishContentResultBean;
import com.evmeto.tribe.module.publish.model.PublishImageBean;
import com.evmeto.tribe.module.publish.net.PublishApi;
import com.evmeto.tribe.module.publish.runnable.UploadRunnable;
import com.evmeto.tribe.sdk.upload.UploadManager;
import com.evmeto.tribe.sdk.upload.bean.FileUploadResult;
import com.evmeto.tribe.sdk.upload.bean.ImageUploadBean;
import com.evmeto.tribe.sdk.upload.callback.UploadCallback;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 创建内容管理者
 */

public class PublishContentManager {

    /**
     * Marked volatile so the double-checked locking in getInstance never lets another thread see a
     * reference to an instance whose construction is not yet visible.
     */
    private static volatile PublishContentManager instance;

    static final String TAG = PublishContentManager.class.getSimpleName();

    public static PublishContentManager getInstance() {
        if (null == instance) {
            synchronized (PublishContentManager.class) {
                if (null == instance) {
                    instance = new PublishContentManager();
                }
            }
        }

        return instance;
    }

    /**
     * MAX_RETRY caps the priority value that still allows an upload; RETRY_DELAY is in
     * milliseconds, so each retry waits 3 seconds.
     */
    private static final int MAX_RETRY = 3, RETRY_DELAY = 3 * 1000;

    /**
     * Returns at once on a null or empty list, so nothing is uploaded or created; bean is not
     * checked here and is first read in createImageContent.
     */
    public void publishImageContent(final CreateContentBean bean, final List<PublishImageBean> images) {
        MasterLog.g(TAG, "publishImageContent");
        if (null == images || 0 == images.size()) {
            return;
        }

        MasterLog.g(TAG, "publishImageContent with size : " + images.size());

        final List<UploadRunnable> runnables = new ArrayList<>();
        final int size = images.size();
        // Shared by every runnable's callback and filled in upload order, so the joined imgUrls
        // follow the order of images, except for uploads that returned no URL.
        final ArrayList<String> urls = new ArrayList<>();

        // 图片按顺序逐张上传，全部完成后再创建内容
        for (final PublishImageBean image : images) {
            runnables.add(new UploadRunnable() {
                @Override
                public void run() {
                    // A runnable at priority 0 would upload at 0, 1, 2 and 3, four attempts in
                    // all, because onError only schedules a retry below MAX_RETRY and this check
                    // still admits MAX_RETRY itself.
                    if (getPriority() <= MAX_RETRY) {
                        uploadImage(image.path, new UploadCallback<ImageUploadBean>() {

                            @Override
                            public void onSuccess(ImageUploadBean result) {
                                // A success with a null result or an empty fileUrl still moves on
                                // to the next image; it just adds no URL, so the post can carry
                                // fewer URLs than images.
                                if (null != result && !TextUtils.isEmpty(result.fileUrl)) {
                                    urls.add(result.fileUrl);
                                }

                                // The next runnable is started from inside this callback rather
                                // than in a loop, which is what makes the uploads sequential; e.g.
                                // with 3 images, positions 0 and 1 start 1 and 2, and position 2
                                // creates the content.
                                if (images.indexOf(image) < (size - 1)) {
                                    runnables.get(images.indexOf(image) + 1).run();
                                } else {
                                    // Clearing drops the runnables once the chain is done, so they
                                    // are not held after createImageContent is called.
                                    runnables.clear();
                                    createImageContent(bean, urls);
                                }
                            }

                            @Override
                            public void onProgress(float progress) {

                            }

                            @Override
                            public void onError(int type, int code, String message) {
                                MasterLog.g(TAG, "publish fail with position : " + images.indexOf(image) +
                                        " | type : " + type + " | code : " + code + " | message : " + message);

                                // 失败后延迟重试，超过次数则放弃
                                if (getPriority() < MAX_RETRY) {
                                    // Each retry gets its own Timer, and the task cancels it first
                                    // so that the timer's thread ends after this single run.
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            timer.cancel();
                                            self().setPriority(getPriority() + 1).run();
                                        }
                                    }, RETRY_DELAY);
                                } else {
                                    // When retries are used up, the chain stops here: the list is
                                    // cleared, no later image is uploaded and no content is
                                    // created.
                                    ToastUtils.show("发布失败");
                                    runnables.clear();
                                }
                            }
                        });
                    } else {
                        // Reached only when run is entered with a priority above MAX_RETRY.
                        ToastUtils.show("发布失败");
                        runnables.clear();
                    }
                }
            });
        }

        // Starts the chain; the list is known to be non-empty because of the check at the top.
        runnables.get(0).run();
    }

    /**
     * Uploads the file at the model's video path as a generic file, then creates the content with
     * the returned bucket; a null bean or model returns silently.
     */
    public void publishVideoContent(final CreateContentBean bean, final LocalVideoModel model) {
        if (null == bean || null == model) {
            return;
        }

        uploadVideo(model.getVideoPath(), new UploadCallback<FileUploadResult>() {

            @Override
            public void onSuccess(FileUploadResult result) {
                // A null result or empty bucket ends the flow with no create call and no toast.
                if (null != result && !TextUtils.isEmpty(result.bucket)) {
                    createVideoContent(bean, result.bucket);
                }
            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onError(int type, int code, String message) {
                MasterLog.g(TAG, "publish fail with type : " + type + " | code : " + code + " | message : " + message);
                ToastUtils.show("发布失败");
            }
        });
    }

    /**
     * Joins the URLs with commas, e.g. ["a", "b", "c"] becomes "a,b,c", while an empty list leaves
     * imgUrls empty.
     */
    private void createImageContent(CreateContentBean bean, List<String> urls) {
        StringBuilder imgUrls = new StringBuilder();

        if (urls.size() >= 1) {
            imgUrls.append(urls.get(0));
        }

        for (int i = 1; i < urls.size(); i++) {
            imgUrls.append(",").append(urls.get(i));
        }

        Map<String, Object> params = new HashMap<>();
        // gid, contentType and title are always sent, with an empty string when unset; content,
        // geoName and geospatial below are added only when non-empty.
        params.put("gid", !TextUtils.isEmpty(bean.gid) ? bean.gid : "");
        params.put("contentType", !TextUtils.isEmpty(bean.contentType) ? bean.contentType : "");
        params.put("title", !TextUtils.isEmpty(bean.title) ? bean.title : "");
        params.put("imgUrls", imgUrls);

        if (!TextUtils.isEmpty(bean.content)) {
            params.put("content", bean.content);
        }

        if (!TextUtils.isEmpty(bean.geoName)) {
            params.put("geoName", bean.geoName);
        }

        if (!TextUtils.isEmpty(bean.geospatial)) {
            params.put("geospatial", bean.geospatial);
        }

        ServiceGenerator.createHostService(PublishApi.class).createContent(params)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Casts whatever onNext receives to PublishContentResultBean; onResult
                        // only logs and shows the success toast and does not read contentId.
                        onResult((PublishContentResultBean) o);
                    }

                    @Override
                    protected void onError(int code, String message, Throwable e) {
                        MasterLog.g(TAG, "onError with code ： " + code + " | message : " + message);
                        ToastUtils.show("发布失败");
                    }

                    public void onResult(PublishContentResultBean result) {
                        MasterLog.g(TAG, "onNext");
                        ToastUtils.show("发布成功");
                    }

                });
    }

    private void createVideoContent(CreateContentBean bean, String fid) {
        Map<String, Object> params = new HashMap<>();
        params.put("gid", !TextUtils.isEmpty(bean.gid) ? bean.gid : "");
        params.put("contentType", !TextUtils.isEmpty(bean.contentType) ? bean.contentType : "");
        params.put("title", !TextUtils.isEmpty(bean.title) ? bean.title : "");
        params.put("fid", fid);

        if (!TextUtils.isEmpty(bean.content)) {
            params.put("content", bean.content);
        }

        if (!TextUtils.isEmpty(bean.geoName)) {
            params.put("geoName", bean.geoName);
        }

        if (!TextUtils.isEmpty(bean.geospatial)) {
            params.put("geospatial", bean.geospatial);
        }

        ServiceGenerator.createHostService(PublishApi.class).createContent(params)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((PublishContentResultBean) o);
                    }

                    @Override
                    protected void onError(int code, String message, Throwable e) {
                        MasterLog.g(TAG, "onError with code ： " + code + " | message : " + message);
                        ToastUtils.show("发布失败");
                    }

                    public void onResult(PublishContentResultBean result) {
                        MasterLog.g(TAG, "onNext");
                        ToastUtils.show("发布成功");
                    }
                });
    }

    /**
     * Both helpers hand off to the UploadManager singleton; images use uploadImage and videos use
     * the generic uploadFile.
     */
    private void uploadImage(String path, @NonNull UploadCallback<ImageUploadBean> callback) {
        UploadManager.getInstance().uploadImage(path, callback);
    }

    private void uploadVideo(String path, @NonNull UploadCallback<FileUploadResult> callback) {
        UploadManager.getInstance().uploadFile(path, callback);
    }

}

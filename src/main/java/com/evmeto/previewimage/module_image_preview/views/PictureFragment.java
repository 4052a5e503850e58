/*
 * Shows one image in a zoomable BigImageView and offers a long-press menu to save it, share it or,
 * when found, act on a QR code. The arguments set by newInstance are read in onCreateView, and
 * bindViews then starts the image load, a background QR decode and the touch listeners. The
 * progress overlay, shown and hidden by the load callbacks, decides whether a long press opens the
 * menu. saveImage picks a GIF download, a local GIF copy or a bitmap save, and reports to
 * downloadCallback when one is set, else broadcasts and toasts. Pending Rx work is held in
 * subscriptions and cleared in onDestroy.
 */
package com.evmeto.previewimage.module_image_preview.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.previewimage.PreviewImageUtil;
import com.evmeto.previewimage.module_image_preview.module.GlideImageLoaderStrategy;
import com.evmeto.previewimage.module_image_preview.module.OnRequestListener;
import com.evmeto.previewimage.module_image_preview.module.UriConvertModule;
import com.evmeto.previewimage.module_image_preview.network.download.DownloadSaveHelper;
import com.evmeto.previewimage.module_image_preview.widget.ActionSelectorDialog;
import com.evmeto.previewimage.subscaleview.BigImageView;
import com.evmeto.sdk.image.preview.R;
import com.evmeto.ybutil.YbNetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressLint("ValidFragment")
public class PictureFragment extends Fragment {
    public static final String ORG_QUERY_PARAM = "is_org=1";
    /**
     * Holds the decoded QR content once it passes the URL and host checks; it stays empty
     * otherwise, which hides the QR menu entry.
     */
    private String qrCodeUrl;
    /**
     * Created lazily by addSubscription, so it is null until the first subscription is added.
     */
    protected CompositeSubscription subscriptions;

    private String url;
    private BigImageView imageView;
    private FrameLayout progressBar;
    private boolean isSingle = false;
    private boolean loadEnabled = true;
    private boolean shareEnabled = true;

    public interface OnShareClickListener {
        void onShare();
    }

    private OnShareClickListener shareListener;

    public void setOnShareClickListener(OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Each Subscription added here is unsubscribed by the clear call in onDestroy.
     */
    public void addSubscription(Subscription s) {
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }
        this.subscriptions.add(s);
    }

    public BigImageView getImageView() {
        return imageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the defaults are null url, not single and sharing on; with arguments,
        // a missing boolean key reads as false.
        url = getArguments() != null ? getArguments().getString("url") : null;
        isSingle = getArguments() != null ? getArguments().getBoolean("isSingle") : false;
        shareEnabled = getArguments() != null ? getArguments().getBoolean("isShare") : true;
        return LayoutInflater.from(getActivity()).inflate(R.layout.yb_image_scale_pic_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Runs from onViewCreated, so the views looked up below exist before the listeners that use
     * them are attached.
     */
    private void bindViews(View view) {
        resolveQrCodeUrl();

        imageView = (BigImageView) view.findViewById(R.id.scale_pic_item);
        progressBar = (FrameLayout) view.findViewById(R.id.progressbar);
        loadEnabled = loadEnabled && YbNetUtil.checkNetwork();

        new GlideImageLoaderStrategy().load(getActivity(), url, url, Integer.MIN_VALUE, Integer.MIN_VALUE, imageView, new OnRequestListener() {
            @Override
            public void onLoadStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                // The failure toast appears only while the fragment is attached and its
                // user-visible hint is set; the overlay is hidden in every case.
                if (getActivity() != null && getUserVisibleHint()) {
                    ToastUtils.show("加载失败");
                }
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onLoadSuccess() {
                progressBar.setVisibility(View.GONE);
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The overlay is GONE only after onLoadSuccess or onLoadFailed, so the menu cannot
                // open while a load is still running.
                if (progressBar.getVisibility() == View.GONE && getActivity() != null) {
                    showActionDialog();
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // and close the activity.
                return true;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the view's image resources whenever the view is torn down, even if the fragment
        // itself lives on.
        imageView.recycle();
    }

    /**
     * Decodes at most once per fragment: a non-empty qrCodeUrl skips the work. The url is first
     * passed through UriConvertModule, and the result is only delivered on the main thread.
     */
    private void resolveQrCodeUrl() {
        if (TextUtils.isEmpty(qrCodeUrl)) {
            final String ossUrl = UriConvertModule.getInstance().convert(url, Integer.MIN_VALUE, Integer.MIN_VALUE, false);
            addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    Bitmap thumbnail = null;
                    try {
                        // Blocking get is allowed here because the subscription runs on the io
                        // scheduler; the bitmap is requested at 500 by 500.
                        thumbnail = Glide.with(PictureFragment.this)
                                .asBitmap()
                                .load(ossUrl)
                                .submit(500, 500)
                                .get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // An interrupted or failed load leaves thumbnail null, and null is emitted so
                    // the observer simply ignores it.
                    if (thumbnail == null) {
                        subscriber.onNext(null);
                        return;
                    }

                    String content = PreviewImageUtil.decodeQrCode(thumbnail);
                    subscriber.onNext(content);

                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object result) {
                            handleQrCodeUrl((String) result);
                        }

                        private void handleQrCodeUrl(String result) {
                            // TextUtils.isEmpty also returns true for null, which covers the null
                            // emitted above.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            Matcher matcher = Patterns.WEB_URL.matcher(result);
                            // The text is rejected only when both the WEB_URL pattern and URLUtil
                            // reject it; passing either check is enough.
                            if (!matcher.matches() && !URLUtil.isValidUrl(result)) {
                                return;
                            }
                            Uri uri = Uri.parse(result);
                            if (uri.getHost() == null || !uri.getHost().endsWith("app.example")) {
                                return;
                            }
                            qrCodeUrl = result;
                        }
                    }));
        }
    }

    public void saveImage() {
        // Name is the prefix plus the current millisecond time plus an extension from the url,
        // e.g. a GIF url at time 1000 gives tribe1000.gif.
        final String fileName = "tribe" + System.currentTimeMillis() + (PreviewImageUtil.containsGifExtension(url) ? ".gif" : ".jpg");

        // Remote GIFs are downloaded as files, because decoding them to a Bitmap would save a
        // single still frame; startsWith("http") also matches https.
        if (PreviewImageUtil.containsGifExtension(url) && url.startsWith("http")) {
            String oldUrl = url;
            if (PreviewImageUtil.isWebpOssImage(url)) {
                // 从webp截取原图地址
                oldUrl = oldUrl.substring(0, oldUrl.lastIndexOf(".gif") + 4);
            }
            DownloadSaveHelper downloadHelper = new DownloadSaveHelper(PreviewImageUtil.TRIBE_SAVE_DIR, fileName);
            downloadHelper.download(oldUrl, new DownloadSaveHelper.DownloadCallback() {
                @Override
                public void onSuccess(String path) {
                    // A set downloadCallback takes over reporting; otherwise a media-scanner
                    // broadcast is sent so the file appears in the gallery, but only while still
                    // attached.
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess(path);
                    } else {
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                            ToastUtils.show("保存成功");
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (downloadCallback != null) {
                        downloadCallback.onFailure();
                    } else {
                        ToastUtils.show("保存失败");
                    }
                }

                // Progress is only forwarded; there is no default display for it.
                @Override
                public void onProgress(double progress) {
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(progress);
                    }
                }
            });

        } else if (PreviewImageUtil.containsGifExtension(url)) {
            // Local GIFs are copied byte for byte. The copy, the callbacks and the toasts all run
            // on the new worker thread.
            if (url.startsWith("file://")) {
                final String localPath = url.substring("file://".length());
                final File targetFile = new File(PreviewImageUtil.TRIBE_SAVE_DIR, fileName);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (PreviewImageUtil.copyFile(localPath, targetFile.getPath())) {
                            if (downloadCallback != null) {
                                downloadCallback.onSuccess(targetFile.getPath());
                            } else {
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetFile.getPath())));
                                    ToastUtils.show("保存成功");
                                }
                            }
                        } else {
                            if (downloadCallback != null) {
                                downloadCallback.onFailure();
                            } else {
                                ToastUtils.show("保存失败");
                            }
                        }
                    }
                }).start();
            } else {
                ToastUtils.show("图片类型暂不支持保存");
            }
        } else {
            // Any other url is loaded as a Bitmap and written as a file named with the .jpg
            // extension chosen above.
            DYImageLoader.getInstance().loadBitmap(getContext(), url, new DYImageLoader.OnBitmapListener() {
                @Override
                public void onBitmap(final Bitmap bitmap) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // savedDir is the full target file; saveBitmap gets its parent
                                // folder and the file name separately.
                                File savedDir = new File(PreviewImageUtil.TRIBE_SAVE_DIR, fileName);
                                DYFileUtils.saveBitmap(bitmap, savedDir.getParentFile(), fileName);
                                if (downloadCallback != null) {
                                    downloadCallback.onSuccess(savedDir.getPath());
                                } else {
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedDir.getPath())));
                                        ToastUtils.show("保存成功");
                                    }
                                }
                            } catch (Exception e) {
                                if (downloadCallback != null) {
                                    downloadCallback.onFailure();
                                } else {
                                    ToastUtils.show("保存失败");
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void error() {
                    if (downloadCallback != null) {
                        downloadCallback.onFailure();
                    } else {
                        ToastUtils.show("保存失败");
                    }
                }

                @Override
                public void complete() {
                }
            });

        }

    }

    /**
     * Entries are built per press: save is always present, the QR entry only once qrCodeUrl is
     * set, and share only when sharing was enabled.
     */
    private void showActionDialog() {
        List<String> itemMenu = new ArrayList<>();
        itemMenu.add("保存图片");

        if (!TextUtils.isEmpty(qrCodeUrl))
            itemMenu.add("识别二维码");
        if (shareEnabled) {
            itemMenu.add("分享");
        }

        final ActionSelectorDialog dialog = new ActionSelectorDialog(getActivity(), R.style.common_setting_dialog, itemMenu, R.color.common_orange_ff7700);
        dialog.setOnMenuSelectListener(new ActionSelectorDialog.OnMenuSelectListener() {
            @Override
            public void onMenuSelect(View view, int position, String item) {
                // Dispatch matches the label text, so these cases must use the same strings added
                // above; the dialog's cancel footer reports an empty string, matches no case and
                // only closes the dialog.
                switch (item) {
                    case "保存图片":
                        saveImage();
                        break;
                    case "识别二维码":
                        break;
                    case "分享":
                        if (shareListener != null) {
                            shareListener.onShare();
                        }
                        break;
                }
                // The dialog is closed after every selection, including the cancel footer.
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * When non-null, receives every save result in place of the default broadcast and toasts.
     */
    private DownloadSaveHelper.DownloadCallback downloadCallback = null;

    public void setDownloadCallback(DownloadSaveHelper.DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public DownloadSaveHelper.DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public void closeActivity() {
        if (getActivity() != null) {
            getActivity().finish();
            // Replaces the finish animation with no enter animation and the module's exit
            // animation.
            getActivity().overridePendingTransition(0, R.anim.yb_image_out_anim);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            // clear unsubscribes pending work such as the QR decode, so its result is no longer
            // delivered to this fragment.
            subscriptions.clear();
        }
    }

    /**
     * The keys written here are the ones onCreateView reads back, so both places must change
     * together.
     */
    public static PictureFragment newInstance(String url, boolean isSingle, boolean isShare) {
        PictureFragment pictureFragment = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("isSingle", isSingle);
        bundle.putBoolean("isShare", isShare);
        pictureFragment.setArguments(bundle);
        return pictureFragment;
    }
}

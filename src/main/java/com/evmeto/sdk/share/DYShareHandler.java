/*
 * Builds share requests for the UMeng social SDK and relays the SDK's progress back to a
 * DYShareStatusCallback. Each private builder creates a ShareAction for the current activity with
 * this handler as its callback, choosing the media by what the DYShareBean carries: web card,
 * image, video, emoji or WeChat mini program. The SDK then calls onStart, onResult, onError or
 * onCancel, and each converts the SHARE_MEDIA value through DYShareUtils.toShareType before
 * notifying the callback. The activity is held weakly, so once it is gone the builders return null
 * and the result callbacks are dropped; share itself only shows a fixed toast.
 */
package com.evmeto.sdk.share;

import android.app.Activity;
import android.text.TextUtils;

import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.share.listener.DYShareStatusCallback;
import com.evmeto.sdk.share.model.DYShareBean;
import com.evmeto.sdk.share.util.DYShareUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;

public class DYShareHandler implements UMShareListener {
    private static final String TAG = DYShareHandler.class.getName();

    private int position;
    /**
     * A weak reference, so a pending SDK callback does not keep a closed activity reachable; every
     * use reads it again through getActivity().
     */
    private WeakReference<Activity> activityRef;
    private DYShareStatusCallback statusCallback;
    /**
     * Affects only the success toast; the failure toast in onError is shown regardless.
     */
    private boolean showToast = true;

    public DYShareHandler(Activity activity, DYShareStatusCallback statusCallback) {
        activityRef = new WeakReference<Activity>(activity);
        this.statusCallback = statusCallback;
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // Runs even when the activity is gone, unlike the other three callbacks.
        if (statusCallback != null) statusCallback.onShareStart(DYShareUtils.toShareType(share_media));
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Success and failure reports need both a callback and a live activity; otherwise the
        // result is dropped with no toast.
        if (statusCallback != null && getActivity() != null) {
            if (showToast)
                ToastUtils.showResId(R.string.sharesdk_share_success);
            statusCallback.onShareSuccess(DYShareUtils.toShareType(share_media));
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        if (statusCallback != null && getActivity() != null) {
            ToastUtils.showResId(R.string.sharesdk_share_failed);
            // A missing or empty message is sent as an empty string, never null.
            if (throwable != null && !TextUtils.isEmpty(throwable.getMessage()))
                statusCallback.onShareFailed(DYShareUtils.toShareType(share_media), throwable.getMessage());
            else statusCallback.onShareFailed(DYShareUtils.toShareType(share_media), "");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        if (statusCallback != null && getActivity() != null) {
            // A cancel is reported as a failure whose message is the localized cancel string.
            statusCallback.onShareFailed(DYShareUtils.toShareType(share_media), getActivity().getString(R.string.cancel));
        }
    }

    /**
     * Ignores both arguments and shows a fixed toast; none of the builders below is called here.
     */
    public void share(DYShareBean bean, boolean silent) {
        ToastUtils.show((CharSequence) "敬请期待");
    }

    private boolean isWeixinEmoji(DYShareBean bean, SHARE_MEDIA share_type) {
        // True only for the WEIXIN platform with a non-empty emoji URL; every other SHARE_MEDIA
        // value returns false.
        return share_type == SHARE_MEDIA.WEIXIN && !TextUtils.isEmpty(bean.wxEmojiUrl);
    }

    /**
     * Returns null when the activity is gone.
     */
    private ShareAction buildWeixinShare(DYShareBean shareBean) {
        ShareAction action = null;
        if (getActivity() != null) {
            action = new ShareAction(getActivity());
            action.setPlatform(SHARE_MEDIA.WEIXIN);
            action.setCallback(this);
            // The thumbnail source prefers thumbUrl and falls back to bitmap; with neither it
            // stays null.
            UMImage umImage = null;
            if (!TextUtils.isEmpty(shareBean.thumbUrl)) {
                umImage = new UMImage(getActivity(), shareBean.thumbUrl);
            } else if (shareBean.bitmap != null) {
                umImage = new UMImage(getActivity(), shareBean.bitmap);
            }
            // Example: with bitmap and thumbUrl set and targetUrl null, the shared image comes
            // from thumbUrl and its thumb is the scaled bitmap; with thumbUrl empty the image is
            // the bitmap itself. umImage cannot be null here, because a non-null bitmap sets it
            // above.
            if (shareBean.bitmap != null && shareBean.targetUrl == null) {
                /**
                 * 按图片分享
                 */
                UMImage umImage1 = new UMImage(getActivity(), shareBean.bitmap);
                umImage1.compressStyle = UMImage.CompressStyle.SCALE;
                umImage.setThumb(umImage1);
                action = action.withText(shareBean.content).withMedia(umImage);
            } else {
                /**
                 * 小程序分享
                 */
                UMMin umMin = new UMMin(shareBean.targetUrl);
                umMin.setThumb(umImage);
                umMin.setTitle(shareBean.title);
                umMin.setDescription(shareBean.content);
                umMin.setPath(shareBean.wxMiniPath);
                umMin.setUserName(shareBean.wxMiniUserName);
                action.withMedia(umMin);
            }
        }
        return action;
    }

    private ShareAction buildShareAction(SHARE_MEDIA share_type, DYShareBean bean) {
        // An empty or null targetUrl means there is no link, so the bean goes out as an image
        // share; otherwise it goes out as a link share.
        return TextUtils.isEmpty(bean.targetUrl) ? buildImageAction(share_type, bean) : buildAction(share_type, bean);
    }

    private ShareAction buildAction(SHARE_MEDIA share_type, DYShareBean bean) {
        ShareAction action = null;
        if (getActivity() != null) {
            action = new ShareAction(getActivity());
            action.setPlatform(share_type);
            action.setCallback(this);
            if (SHARE_MEDIA.SINA.equals(share_type)) {
                applySinaMedia(action, bean);             //微博
            } else {
                applyWebMedia(action, bean);               //网页
            }
        }
        return action;
    }

    /**
     * Without a targetUrl no web card is made, yet the content is still added as plain text; title
     * and thumb are applied only to the card.
     */
    private void applyWebMedia(ShareAction action, DYShareBean bean) {
        if (getActivity() != null) {
            UMWeb umWeb = null;
            if (!TextUtils.isEmpty(bean.targetUrl)) {
                umWeb = new UMWeb(bean.targetUrl);
            }
            if (!TextUtils.isEmpty(bean.thumbUrl)) {
                UMImage umImage = new UMImage(getActivity(), bean.thumbUrl);
                if (umWeb != null) {
                    umWeb.setThumb(umImage);
                }
            } else if (bean.bitmap != null) {
                UMImage umImage = new UMImage(getActivity(), bean.bitmap);
                if (umWeb != null) {
                    umWeb.setThumb(umImage);
                }
            }
            if (!TextUtils.isEmpty(bean.title)) {
                if (umWeb != null) {
                    umWeb.setTitle(bean.title);
                }
            }
            if (!TextUtils.isEmpty(bean.content)) {
                if (umWeb != null) {
                    umWeb.setDescription(bean.content);
                }
                action.withText(bean.content);
            }
            if (umWeb != null) {
                action.withMedia(umWeb);
            }
        }
    }

    /**
     * Weibo gets an image instead of a web card: the image serves as its own thumb, and the
     * content is shortened by DYShareUtils.truncateText before being used as both text and image
     * description.
     */
    private void applySinaMedia(ShareAction action, DYShareBean bean) {
        if (action != null) {
            UMImage umImage = null;
            if (!TextUtils.isEmpty(bean.thumbUrl)) {
                umImage = new UMImage(getActivity(), bean.thumbUrl);
                umImage.setThumb(umImage);
            } else if (bean.bitmap != null) {
                umImage = new UMImage(getActivity(), bean.bitmap);
                umImage.setThumb(umImage);
            }
            if (!TextUtils.isEmpty(bean.title)) {
                if (umImage != null) {
                    umImage.setTitle(bean.title);
                }
            }
            if (!TextUtils.isEmpty(bean.content)) {
                String desc = DYShareUtils.truncateText(bean.content);
                if (umImage != null) {
                    umImage.setDescription(desc);
                }
                action.withText(desc);
            }
            if (umImage != null) {
                action.withMedia(umImage);
            }
        }
    }

    /**
     * Used for beans without a targetUrl. Content is attached only when an image exists, so a bean
     * with text but no thumbUrl or bitmap yields an action with platform and callback but no media
     * or text.
     */
    private ShareAction buildImageAction(SHARE_MEDIA share_type, DYShareBean bean) {
        ShareAction action = null;
        if (getActivity() != null) {
            action = new ShareAction(getActivity());
            action.setPlatform(share_type);
            action.setCallback(this);
            UMImage umImage = null;
            if (!TextUtils.isEmpty(bean.thumbUrl)) {
                umImage = new UMImage(getActivity(), bean.thumbUrl);
                umImage.setThumb(umImage);
            } else if (bean.bitmap != null) {
                umImage = new UMImage(getActivity(), bean.bitmap);
                umImage.setThumb(umImage);
            }
            if (!TextUtils.isEmpty(bean.title)) {
                if (umImage != null) {
                    umImage.setTitle(bean.title);
                }
            }
            if (!TextUtils.isEmpty(bean.content)) {
                if (umImage != null) {
                    String content = bean.content;
                    // Only Weibo text is truncated; other platforms get the full content.
                    if (SHARE_MEDIA.SINA.equals(share_type)) {
                        content = DYShareUtils.truncateText(bean.content);
                    }
                    action.withText(content);
                    umImage.setDescription(content);
                }
            }
            if (umImage != null) {
                action.withMedia(umImage);
            }
        }
        return action;
    }

    /**
     * Always attaches a UMVideo built from targetUrl; thumb, title and description are added when
     * present, with the same thumbUrl-over-bitmap order for the thumb.
     */
    private ShareAction buildVideoAction(SHARE_MEDIA share_type, DYShareBean bean) {
        ShareAction action = null;
        if (getActivity() != null) {
            action = new ShareAction(getActivity());
            action.setPlatform(share_type);
            action.setCallback(this);
            UMVideo umVideo = new UMVideo(bean.targetUrl);
            if (!TextUtils.isEmpty(bean.thumbUrl)) {
                umVideo.setThumb(new UMImage(getActivity(), bean.thumbUrl));
            } else if (bean.bitmap != null) {
                umVideo.setThumb(new UMImage(getActivity(), bean.bitmap));
            }
            if (!TextUtils.isEmpty(bean.title)) {
                umVideo.setTitle(bean.title);
            }
            if (!TextUtils.isEmpty(bean.content)) {
                String content = bean.content;
                if (SHARE_MEDIA.SINA.equals(share_type)) {
                    content = DYShareUtils.truncateText(bean.content);
                }
                action.withText(content);
                umVideo.setDescription(content);
            }
            action.withMedia(umVideo);
        }
        return action;
    }

    /**
     * Returns null when the activity is gone or the bean has no emoji URL; the platform is
     * whatever type is passed, not fixed to WeChat.
     */
    private ShareAction buildEmojiAction(SHARE_MEDIA type, DYShareBean shareBean) {
        ShareAction action = null;
        Activity activity = getActivity();
        if (activity != null && !TextUtils.isEmpty(shareBean.wxEmojiUrl)) {
            action = new ShareAction(activity);
            action.setPlatform(type);
            action.setCallback(this);
            UMEmoji emoji = new UMEmoji(activity, shareBean.wxEmojiUrl);
            if (!TextUtils.isEmpty(shareBean.thumbUrl)) {
                emoji.setThumb(new UMImage(getActivity(), shareBean.thumbUrl));
            } else if (shareBean.bitmap != null) {
                emoji.setThumb(new UMImage(getActivity(), shareBean.bitmap));
            }
            action.withMedia(emoji);
        }
        return action;
    }
}

/*
 * Base for the views that display a shared chat item. bind fixes the order: store shareBean,
 * inflate the layout from getLayoutId, call initViews, then bindData, so subclasses can rely on
 * context, contentView and shareBean inside those hooks. Callers then take the view from getView
 * and drive startPlayback, release and the lifecycle hooks. openDetail opens the detail page for
 * the bound bean and, for non-picture items, sets skipResume, which a subclass can read to ignore
 * its next resume.
 */
package com.evmeto.tribe.chatroom.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.player.GlobalPlayerManager;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.IDetailProvider;

public abstract class ShareViewHolder {
    protected Context context;
    protected View contentView;
    protected ChatMsgShareBean shareBean;
    protected boolean skipResume;

    ShareViewHolder(Context context) {
        this.context = context;
    }

    /**
     * Package-private and final, so subclasses cannot reorder the steps. Inflating with a null
     * parent means the layout root's own layout params are not applied until the view is added to
     * a container.
     */
    final void bind(ChatMsgShareBean shareBean) {
        this.shareBean = shareBean;
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        initViews(contentView);
        bindData(shareBean);
    }

    public abstract int getLayoutId();

    public abstract void initViews(View contentView);

    public abstract void bindData(ChatMsgShareBean shareBean);

    public abstract void startPlayback();

    public abstract void release();

    public View getView() {
        return contentView;
    }

    public ChatMsgShareBean getBean() {
        return shareBean;
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void openDetail() {
        IDetailProvider provider = DYRouter.getInstance().navigation(IDetailProvider.class);
        if (provider != null) {
            // Type "1" opens by content id alone. Any other type is treated as a video and needs
            // shareBean.vod to be non-null.
            if (TextUtils.equals("1", shareBean.type)) {
                provider.openDetailPageById(context, shareBean.contentId, shareBean.type);
            } else {
                DetailInfo info = new DetailInfo();
                info.vid = shareBean.vod.fid;
                info.cover = shareBean.vod.cover;
                info.contentType = shareBean.type;
                info.contentId = shareBean.contentId;
                info.streamUrl = shareBean.vod.url;
                // Seamless switch-back is requested and the global player is flagged active.
                // skipResume makes the holder skip its onResume handling once, on the resume that
                // follows the return from the detail page.
                info.isSeamlessSwitchBack = true;
                GlobalPlayerManager.active = true;
                skipResume = true;
                provider.openDetailPageByInfo(context, info);
            }
        }
    }
}

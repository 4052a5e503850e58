/*
 * Converts a DetailInfoBean into a ChatMsgShareBean. It copies the content id, type, owner and
 * group, then copies article fields for content type "1" or video fields for type "2". Any
 * exception, such as missing owner, group or video cover data, makes the whole result null. Other
 * content types return a bean that has only the common fields filled.
 */
package com.evmeto.sdk.sharebridge;

import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.dranorex.api.group.bean.ImageBean;

import java.util.ArrayList;

public class ShareDataAdapterUtils {
    /**
     * A null detailInfoBean throws inside the try, so the method returns null.
     */
    public static ChatMsgShareBean toChatMsgShare(DetailInfoBean detailInfoBean) {
        ChatMsgShareBean bean = null;
        try {
            bean = new ChatMsgShareBean();
            bean.contentId = detailInfoBean.contentId;
            bean.type = detailInfoBean.contentType;

            bean.owner = new ChatMsgShareBean.Owner();
            bean.owner.avatar = detailInfoBean.ownerInfo.avatar;
            bean.owner.nick = detailInfoBean.ownerInfo.nickname;
            bean.owner.ownerId = detailInfoBean.ownerInfo.uid;

            bean.group = new ChatMsgShareBean.Group();
            bean.group.groupId = detailInfoBean.groupInfo.gid;
            bean.group.name = detailInfoBean.groupInfo.name;

            // A null contentType throws here, so the result is null.
            if (detailInfoBean.contentType.equals("1")) {
                bean.title = detailInfoBean.articleInfo.title;
                // The article title fills both title and content.
                bean.content = detailInfoBean.articleInfo.title;
                // The cover is the first image only when the list is non-empty. A null imgVos
                // leaves the cover unset and the image list empty.
                if (detailInfoBean.articleInfo.imgVos != null && !detailInfoBean.articleInfo.imgVos.isEmpty()) {
                    bean.cover = detailInfoBean
                            .articleInfo
                            .imgVos.get(0).imgUrl;
                }
                // For articles the image list is always created, so it is empty rather than null
                // when there are no images.
                bean.img = new ArrayList<>();
                if (detailInfoBean.articleInfo.imgVos != null) {
                    for (ImageBean imageBean : detailInfoBean.articleInfo.imgVos) {
                        ChatMsgShareBean.ImgContent img = new ChatMsgShareBean.ImgContent();
                        img.url = imageBean.imgUrl;
                        img.ext = imageBean.ext;
                        bean.img.add(img);
                    }
                }
            } else if (detailInfoBean.contentType.equals("2")) {
                bean.title = detailInfoBean.videoInfo.title;
                bean.content = detailInfoBean.videoInfo.title;
                bean.vod = new ChatMsgShareBean.VodContent();
                bean.vod.cover = detailInfoBean.videoInfo.cover.imgUrl;
                bean.vod.fid = detailInfoBean.videoInfo.fid;
                bean.vod.firstFrame = detailInfoBean.videoInfo.firstFrame;
                bean.vod.url = detailInfoBean.videoInfo.streamUrl;

                // The video cover is stored both inside vod and as the top-level cover.
                bean.cover = detailInfoBean.videoInfo.cover.imgUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discards the partly filled bean, so callers see only null or a bean that converted
            // without error.
            bean = null;
        }

        return bean;
    }

}

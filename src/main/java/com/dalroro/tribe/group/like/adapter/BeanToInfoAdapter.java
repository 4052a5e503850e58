/*
 * Converts server LikeAndRecommendBean objects into LikeAndRecommendInfo rows for the
 * like-and-recommend list. Each bean's user, group and content fields are copied, and only beans
 * whose bizType is RECOMMEND get their count, title, image and video fields filled. commentInfo is
 * never set here.
 */
package com.dalroro.tribe.group.like.adapter;

import com.dalroro.tribe.group.like.info.LikeAndRecommendInfo;
import com.dalroro.tribe.group.like.info.RecommendInfo;
import com.dranorex.api.group.bean.LikeAndRecommendBean;

import java.util.ArrayList;
import java.util.List;

public class BeanToInfoAdapter {
    /**
     * Converts server beans to view items in order. A bean that throws, for example with a
     * non-numeric ctime or followStatus or an empty imgVos, is skipped and the rest are still
     * converted. A null list returns an empty result.
     */
    public static List<LikeAndRecommendInfo> toInfoList(List<LikeAndRecommendBean> list) {
        // Created before the outer try, so that catch still returns whatever was converted before
        // it fired.
        List<LikeAndRecommendInfo> result = new ArrayList<>();
        try {
            for (LikeAndRecommendBean b : list) {
              try {
                LikeAndRecommendInfo info = new LikeAndRecommendInfo();
                // True only for the exact string "1". A null status throws, so the bean is
                // skipped.
                info.alreadyRead = b.status.equals("1");
                info.time = Long.valueOf(b.ctime);
                info.headUrl = b.userInfo.avatar;
                info.userId = b.userInfo.uid;
                info.name = b.userInfo.nickname;
                // The adapter reads 0 to 3 to choose which follow label is visible.
                info.relationship = Integer.valueOf(b.followStatus);
                info.groupName = b.contentInfo.groupInfo.name;
                info.gid = b.contentInfo.groupInfo.gid;
                info.contentId = b.contentInfo.contentId;
                info.contentType = b.contentInfo.contentType;
                // Set for every bean, so getItemViewType gives every converted row the recommend
                // layout. Non-RECOMMEND rows keep null title, image and count.
                info.recommendInfo = new RecommendInfo();
                // A null bizType throws here and the bean is skipped.
                if (b.bizType.equals("RECOMMEND")) {
                    info.recommendInfo = new RecommendInfo();
                    info.recommendInfo.recommendNum = b.contentInfo.recommendInfo.num;
                    if (b.contentInfo.articleInfo != null) {
                        // Only the first image of the article is used as the cover.
                        info.recommendInfo.image = b.contentInfo.articleInfo.imgVos.get(0).imgUrl;
                        info.recommendInfo.isVideo = false;
                        info.recommendInfo.title = b.contentInfo.articleInfo.title;
                    } else if (b.contentInfo.videoInfo != null) {
                        // If neither article nor video info is present, only recommendNum is
                        // filled.
                        info.recommendInfo.isVideo = true;
                        info.recommendInfo.title = b.contentInfo.videoInfo.title;
                        info.recommendInfo.image = b.contentInfo.videoInfo.cover.imgUrl;
                        info.recommendInfo.streamUrl = b.contentInfo.videoInfo.streamUrl;
                        info.recommendInfo.vid = b.contentInfo.videoInfo.fid;
                        info.recommendInfo.firstFrame = b.contentInfo.videoInfo.firstFrame;
                    }
                }

                // Reached only after every field above is assigned, so a bean that throws never
                // leaves a partial row.
                result.add(info);
              } catch (Exception e) {
                  // skip this bean and keep converting the rest
              }
            }
        } catch (Exception e) {

        }
        return result;
    }
}

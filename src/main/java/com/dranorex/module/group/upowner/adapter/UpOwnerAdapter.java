package com.dranorex.module.group.upowner.adapter;

import com.dranorex.api.group.bean.ImageBean;
import com.dranorex.api.group.bean.UpOwnerBean;
import com.dranorex.api.group.bean.UpOwnerHomeNewsBean;
import com.dranorex.module.group.upowner.view.bean.ImageInfoBean;
import com.dranorex.module.group.upowner.view.bean.UpOwnerItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成列表数据
 */
public class UpOwnerAdapter {
    /**
     * bean must be non-null. Only its news list feeds the items.
     */
    public static List<UpOwnerItemBean> buildItems(UpOwnerBean bean) {
        List<UpOwnerItemBean> items = new ArrayList<>();
        items.addAll(buildItemsFromNews(bean.userHomeNewsList));
        return items;
    }

    /**
     * Type mapping: userEvent "1" with contentType "1" gives 1 and with "2" gives 2, and userEvent
     * "2" gives 3. Anything else leaves type 0 and the item is dropped below.
     */
    public static List<UpOwnerItemBean> buildItemsFromNews(List<UpOwnerHomeNewsBean> news) {
        List<UpOwnerItemBean> items = new ArrayList<>();

        // A bad entry is skipped and the rest are still built.
        try {
            if (news != null) {
                for (UpOwnerHomeNewsBean newsBean : news) {
                  try {
                    UpOwnerItemBean item = new UpOwnerItemBean();
                    if (newsBean.userEvent != null && newsBean.userEvent.equals("1")) {
                        if (newsBean.contentInfo != null && newsBean.contentInfo.contentType != null) {
                            if (newsBean.contentInfo.contentType.equals("1")) {
                                item.type = 1;
                            } else if (newsBean.contentInfo.contentType.equals("2")) {
                                item.type = 2;
                            }
                        }
                    } else if (newsBean.userEvent != null && newsBean.userEvent.equals("2")) {
                        item.type = 3;
                    }
                    item.time = Long.valueOf(newsBean.timestamp);

                    // contentInfo is read here without a null check, so an entry without it is
                    // skipped. Video wins when both video and article are present. Only articles
                    // get an image list, which may be empty.
                    if (newsBean.contentInfo.videoInfo != null) {
                        item.title = newsBean.contentInfo.videoInfo.title;
                        item.videoInfoBean = newsBean.contentInfo.videoInfo;
                    } else if (newsBean.contentInfo.articleInfo != null) {
                        item.title = newsBean.contentInfo.articleInfo.title;
                        item.imageInfoBeanList = new ArrayList<>();
                        if(newsBean.contentInfo.articleInfo.imgVos!=null){
                            for (ImageBean imageBean : newsBean.contentInfo.articleInfo.imgVos) {
                                ImageInfoBean imageInfoBean = new ImageInfoBean();
                                // The extension match ignores case, so "GIF" gives 3 and any other
                                // extension gives 1. A null ext throws.
                                imageInfoBean.type = imageBean.ext.equalsIgnoreCase("gif")?3:1;
                                imageInfoBean.url = imageBean.imgUrl;
                                imageInfoBean.width = imageBean.width;
                                imageInfoBean.height = imageBean.height;
                                item.imageInfoBeanList.add(imageInfoBean);
                            }
                        }
                    }

                    // recommendInfo and groupInfo must be present, or the entry is skipped here.
                    item.recommendNum = Integer.valueOf(newsBean.contentInfo.recommendInfo.num);
                    item.groupName = newsBean.contentInfo.groupInfo.name;
                           item.gid=newsBean.contentInfo.groupInfo.gid;
                           item.detailId=newsBean.contentInfo.contentId;
                          item.detailType=newsBean.contentInfo.contentType;
                    // Unsupported entries are filtered only after all fields are read, so a
                    // malformed one is skipped too.
                    if (item.type != 0) {
                        items.add(item);

                    }
                  } catch (Exception e) {
                      // skip this entry and keep building the rest
                  }

                }
            }
        } catch (Exception e) {
        }

        return items;
    }
}

/*
 * Shared keys and codes for publishing: activity request codes, two publish types, intent extra
 * keys, key-value storage keys for a saved draft, and location keys with string flags for whether
 * a location is shown.
 */
package com.dranorex.api.publish;

public interface PublishConstants {

    interface RequestCode {
        int REQUEST_CODE_100 = 100;
        int REQUEST_CODE_111 = 111;
        int REQUEST_CODE_112 = 112;
        int REQUEST_CODE_200 = 200;
        int REQUEST_CODE_300 = 300;
        int REQUEST_CODE_120 = 120;
        int REQUEST_CODE_121 = 121;
        int REQUEST_CODE_122 = 122;
    }

    /**
     * Integer publish kinds; only video and image are defined.
     */
    interface PublishType{
        int VIDEO = 1;
        int IMAGE = 2;
    }

    /**
     * Intent extra names for passing a video model and a target group's id and name between
     * screens.
     */
    interface ExtraKey{
        String VIDEO_MODEL = "EXTRA_VIDEO_MODEL";
        String GROUP_ID = "extra_group_id";
        String GROUP_NAME = "extra_group_name";
    }


    /**
     * Keys under which the fields of one saved draft are stored, with HAS_DRAFT as a separate
     * entry beside them.
     */
    interface KVMap {
        /** 是否有草稿 */
        String HAS_DRAFT = "publish_has_draft";
        /**
         * 动态内容类型
         */
        String DRAFT_CONTENT_TYPE = "publish_draft_content_type";
        //动态题目
        String DRAFT_TITLE = "publish_draft_title";
        //内容
        String DRAFT_CONTENT = "publish_draft_content";
        //位置
        String DRAFT_POSITION_NAME = "publish_draft_position_name";
        //经纬度
        String DRAFT_POSITION_LATITUDE = "publish_draft_position_latitude";
        String DRAFT_POSITION_LONGITUDE = "publish_draft_position_longitude";
        //圈子
        String DRAFT_GROUP_NAME = "publish_draft_group_name";
        String DRAFT_GROUP_ID = "publish_draft_group_id";
        //图片url
        String DRAFT_IMG_URLS = "publish_draft_img_urls";
        //视频草稿
        String DRAFT_VIDEO = "publish_draft_video";
        //图片草稿
        String DRAFT_IMAGE = "publish_draft_image";
        //视频草稿视频url
        String DRAFT_VIDEO_URL = "publish_draft_video_url";

    }

    /**
     * Keys for a location's visibility flag, name and coordinates.
     */
    interface LocationKey{
        String SHOW_LOCATION = "showLocation";
        String LOCATION = "location";
        String LONGITUDE = "longitude";
        String LATITUDE = "latitude";
    }

    /**
     * Visibility flags are kept as the strings 1 and 0 rather than booleans.
     */
    interface LocationShow{
        String SHOW_TRUE = "1";
        String SHOW_FALSE = "0";
    }

}

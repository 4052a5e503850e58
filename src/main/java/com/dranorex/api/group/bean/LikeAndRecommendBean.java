package com.dranorex.api.group.bean;

import java.io.Serializable;

/**
 * Desc: 我赞过和推荐的类
 */
public class LikeAndRecommendBean implements Serializable{
    public String sequenceId ;//	时间线流水号，用于备份上拉查询
    public String status ;//数据状态: 0,删除;1,新增;2,编辑;3,屏蔽
    public String ctime ;//创建时间,时间戳
    public String bizType ;//业务动作, 1:赞;
    public UserInfoBean userInfo ;//我赞过|推荐的人
    /**
     * contentInfo is a ContentInfoBean, whose hotComment is a String. The sample shows ctime in
     * seconds, e.g. 1467358558.
     */
    public ContentInfoBean contentInfo;//我赞过|推荐的对象
    public String followStatus ;//1已关注，2未关注
    /**
     * "sequenceId": "1",
     "status": "1",
     "ctime": "1467358558",
     "bizType": 1,
     "userInfo": {
     "uid": "1111",
     "avatar": "avatar.shtml"
     },
     "contentInfo": {
     "contentType": "1",
     "feedstreamId": "1",
     "ownerInfo": {
     "uid": "uid"
     },
     "articleInfo": {
     "aid": "aid",
     "title": "标题",
     "content": "内容描述"
     }
     },
     "followStatus": "1"
     */


}

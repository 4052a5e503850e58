/*
 * Holds one chat room's descriptive fields, all strings including memberNum; toString prints each
 * field quoted, so a null shows as 'null'.
 */
package com.dranorex.module.home.recommend.bean;

import java.io.Serializable;

public class ChatRoomBean implements Serializable {

    public String name;
    public String id;
    public String qid;
    public String introduction;
    public String notification;
    public String faceUrl;
    public String memberNum;


    @Override
    public String toString() {
        return "ChatRoomBean{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", qid='" + qid + '\'' +
                ", introduction='" + introduction + '\'' +
                ", notification='" + notification + '\'' +
                ", faceUrl='" + faceUrl + '\'' +
                ", memberNum='" + memberNum + '\'' +
                '}';
    }
}

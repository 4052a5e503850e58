/*
 * One typed piece of message content, pairing a kind string with a content string.
 */
package com.dranorex.module.home.recommend.bean;

import java.io.Serializable;

public class ChatSections implements Serializable {
    public String kind;
    public String content;


    @Override
    public String toString() {
        return "ChatSections{" +
                "kind='" + kind + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}

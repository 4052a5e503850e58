/*
 * Serializable holder pairing an act value with an array of message names.
 */
package tv.douyu.model.bean;

import java.io.Serializable;

public class MsgSubscribeAction implements Serializable {
    //操作 sub代表订阅，unsub代表停止订阅
    public String act;

    public String[] msgs;
}

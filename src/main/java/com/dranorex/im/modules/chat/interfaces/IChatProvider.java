package com.dranorex.im.modules.chat.interfaces;

import com.dranorex.im.modules.message.MessageInfo;

import java.util.List;

/**
 * The messages of one chat, oldest first, and who to tell when they change.
 */
public interface IChatProvider {

    /** Older messages were put in front; value is how many. */
    int TYPE_LOAD_FRONT = 0;
    /** A message was added at the end; value is its position. */
    int TYPE_ADD_BACK = 1;
    /** The message at position value changed. */
    int TYPE_UPDATE = 2;
    /** The message at position value was removed. */
    int TYPE_DELETE = 3;
    /** A message was inserted at position value. */
    int TYPE_INSERT = 4;

    List<MessageInfo> getDataSource();

    void setDataChangeListener(DataChangeListener listener);

    interface DataChangeListener {
        void onDataSourceChanged(int type, int value);
    }
}

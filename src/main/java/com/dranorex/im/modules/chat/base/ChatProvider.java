/*
 * Holds the message list of one open chat in an ArrayList, oldest first. Each change is reported
 * to a single DataChangeListener with a type code and a value: a count for TYPE_LOAD_FRONT and a
 * position for the other types. getDataSource returns the live list itself, so changes made
 * through it reach no listener.
 */
package com.dranorex.im.modules.chat.base;

import com.dranorex.im.modules.chat.interfaces.IChatProvider;
import com.dranorex.im.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of one open chat.
 */
public class ChatProvider implements IChatProvider {

    private final List<MessageInfo> dataSource = new ArrayList<>();
    private DataChangeListener listener;

    @Override
    public List<MessageInfo> getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    /** Puts older messages (oldest first) in front of the list. */
    public void addFront(List<MessageInfo> older) {
        // The value is the count, so a listener can shift its positions: with 10 rows shown and 5
        // older ones added, old row 0 becomes row 5.
        dataSource.addAll(0, older);
        notifyChanged(TYPE_LOAD_FRONT, older.size());
    }

    public void addBack(MessageInfo message) {
        dataSource.add(message);
        // The value is the new last index: adding to a list of 3 messages reports 3.
        notifyChanged(TYPE_ADD_BACK, dataSource.size() - 1);
    }

    public void insert(int position, MessageInfo message) {
        // The position is clamped into 0..size: -2 becomes 0, and 9 on a 4-item list becomes 4,
        // which appends.
        int at = Math.max(0, Math.min(position, dataSource.size()));
        dataSource.add(at, message);
        notifyChanged(TYPE_INSERT, at);
    }

    public void update(MessageInfo message) {
        // Found by equals; the list is not changed and only a redraw of that row is signalled. A
        // message not in the list is ignored.
        int position = dataSource.indexOf(message);
        if (position >= 0) {
            notifyChanged(TYPE_UPDATE, position);
        }
    }

    public void remove(MessageInfo message) {
        int position = dataSource.indexOf(message);
        if (position >= 0) {
            dataSource.remove(position);
            notifyChanged(TYPE_DELETE, position);
        }
    }

    /** Whether a message with this IM id is already listed. */
    public boolean contains(String msgId) {
        for (MessageInfo info : dataSource) {
            // msgId must not be null; messages whose id is null never match.
            if (msgId.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    private void notifyChanged(int type, int value) {
        if (listener != null) {
            listener.onDataSourceChanged(type, value);
        }
    }
}

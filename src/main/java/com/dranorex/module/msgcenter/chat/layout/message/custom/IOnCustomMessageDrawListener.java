package com.dranorex.module.msgcenter.chat.layout.message.custom;

import android.view.ViewGroup;

import com.dranorex.im.modules.message.MessageInfo;

/**
 * Draws the content of an app-defined (custom) message into its bubble.
 */
public interface IOnCustomMessageDrawListener {

    void onDraw(ViewGroup parent, MessageInfo info);
}

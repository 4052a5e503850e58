/*
 * Router provider for comment features: it opens comment and publisher screens, builds comment
 * fragments with or without a CommentHandler, looks up a title by comment id and requests runtime
 * permissions, with publisher results returned through IPublisherCallBack.
 */
package com.evmeto.commentbridge.router;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.evmeto.commentbridge.bean.CommentHandler;
import com.evmeto.commentbridge.callback.IPublisherCallBack;
import com.evmeto.lib.dyrouter.api.IDYProvider;

public interface ICommentProvider extends IDYProvider {

    void openComment(Context context, String contentId, String commentId);

    void openPublisher(Context context, String fileName, String text, IPublisherCallBack callBack);

    Fragment createFragment(String fileName, String global);

    Fragment createFragment(String fileName, String global, CommentHandler handler);

    String getCommentTitle(String commentId);

    void requestPermissions(Context context, String[] permissions, int requestCode);
}

/*
 * Routed entry point, registered through @Route, that exposes the comment feature through the two
 * bridge interfaces. Each override delegates to one piece of this module: the shared Retrofit
 * client, image preview, the draft cache, CommentDetailFragment or CommentPublisherActivity. The
 * createFragment overload that takes a handler copies the handler's header view, listeners and
 * refresh flag onto the new fragment. openPublisher stores its callback in CommentManager before
 * starting the publisher.
 */
package com.evmeto.comment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.evmeto.comment.utils.DraftCache;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.comment.views.fragment.CommentDetailFragment;
import com.evmeto.commentbridge.bean.CommentHandler;
import com.evmeto.commentbridge.callback.IPublisherCallBack;
import com.evmeto.commentbridge.router.ICommentNetProvider;
import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.ybnet.BaseRetrofit;

import okhttp3.OkHttpClient;

@Route
public class CommentProvider implements ICommentNetProvider, ICommentProvider {

    @Override // com.evmeto.commentbridge.router.ICommentNetProvider
    public void setHttpClient(OkHttpClient client) {
        BaseRetrofit.setOkHttpClient(client);
    }

    @Override // com.evmeto.commentbridge.router.ICommentNetProvider
    public void setTimeout(int timeout) {
        CommentManager.setEnvironment(timeout);
    }

    @Override // com.evmeto.commentbridge.router.ICommentProvider
    public void requestPermissions(Context context, String[] imageUrl, int position) {
        // Opens the image preview over the URL array, starting at the given position.
        ImagePreviewActivity.launch(context, imageUrl, position, 0);
    }

    @Override // com.evmeto.commentbridge.router.ICommentProvider
    public String getCommentTitle(String key) {
        // Concatenating a null String yields the text "null", so the draft is read under key +
        // "-null-null", e.g. "42-null-null" for key "42".
        return DraftCache.getInstance().getDraft(key + "-" + ((String) null) + "-" + ((String) null));
    }

    @Override // com.evmeto.commentbridge.router.ICommentProvider
    public Fragment createFragment(String feedId, String feedHeight) {
        return CommentDetailFragment.newInstance(feedId, feedHeight, 0);
    }

    @Override // com.evmeto.commentbridge.router.ICommentProvider
    public Fragment createFragment(String feedId, String feedHeight, CommentHandler handler) {
        CommentDetailFragment commentDetailFragment;
        // A negative comment id falls back to 0, so only ids of zero or more reach the fragment.
        if (handler.getCommentId() >= 0) {
            commentDetailFragment = CommentDetailFragment.newInstance(feedId, feedHeight, handler.getCommentId());
        } else {
            commentDetailFragment = CommentDetailFragment.newInstance(feedId, feedHeight, 0);
        }
        // The handler must be non-null, since its getters are called without a check.
        commentDetailFragment.setHeaderView(handler.getCommentView());
        commentDetailFragment.setRefreshListener(handler.getRefreshListener());
        commentDetailFragment.setCommentCallBack(handler.getCallBack());
        commentDetailFragment.setEnableRefresh(handler.getEnabled());
        return commentDetailFragment;
    }

    @Override // com.evmeto.commentbridge.router.ICommentProvider
    public void openComment(Context mContext, String feedId, String feedHeight) {
        CommentPublisherActivity.startComment(mContext, feedId, feedHeight);
    }

    @Override // com.evmeto.commentbridge.router.ICommentProvider
    public void openPublisher(Context context, String feedId, String feedHeight, IPublisherCallBack callBack) {
        // Stored statically in CommentManager rather than passed to startComment; a later call
        // replaces it, and openComment leaves whatever callback was set before.
        CommentManager.publisherCallBack = callBack;
        CommentPublisherActivity.startComment(context, feedId, feedHeight);
    }
}

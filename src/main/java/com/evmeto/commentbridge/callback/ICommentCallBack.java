package com.evmeto.commentbridge.callback;

/**
 * Progress reports for the comment data download, ended by onComplete.
 */
public interface ICommentCallBack {
    /***
     * 评论信息下载成功
     */
    void onComplete();

    /***
     *
     * 评论信息下载中
     * @param fileSize 当前下载了文件的size
     */
    void onProgress(long fileSize);

}

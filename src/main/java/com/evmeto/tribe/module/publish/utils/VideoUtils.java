/*
 * Static helpers for local videos. queryLocalVideos reads the media store on a new thread and
 * delivers the list on the Android main thread. toFileUrl turns a local path into a file URL. The
 * two format methods render a duration as MM:SS or HH:MM:SS, and both use padTwoDigits.
 */
package com.evmeto.tribe.module.publish.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evmeto.tribe.module.publish.bean.LocalVideoModel;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频处理的工具类
 */

public class VideoUtils {

    /**
     * 获取本地内存所有视频
     * @return
     */
    public static Observable<ArrayList<LocalVideoModel>> queryLocalVideos(final Context context) {
        // The query runs only when the observable is subscribed, and each subscription performs a
        // fresh query.
        Observable<ArrayList<LocalVideoModel>> observable = Observable.create(new Observable.OnSubscribe<ArrayList<LocalVideoModel>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LocalVideoModel>> subscriber) {
                loadVideos(subscriber);
            }

            public void loadVideos(Subscriber<? super ArrayList<LocalVideoModel>> subscriber) {
                ArrayList<LocalVideoModel> videos = new ArrayList<LocalVideoModel>();
                ContentResolver mContentResolver = context.getContentResolver();

                try {
                    String orderBy = MediaStore.Video.Media.DATE_MODIFIED + " desc";
                    // Queries all external videos, newest modification first; the null projection
                    // returns every column.
                    Cursor mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, orderBy);
                    if (mCursor != null) {
                        while (mCursor.moveToNext()) {
                            LocalVideoModel video = new LocalVideoModel();
                            long videoDuration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            // Rows with zero duration are skipped, so the list holds only videos
                            // with a nonzero duration.
                            if (videoDuration != 0) {
                                video.setDuration(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                                video.setVideoPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                                video.setCreateTime(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                                video.setVideoName(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                                videos.add(video);
                            }
                        }
                        // Emits the whole list once, after the scan; if the cursor is null,
                        // nothing is emitted and only onCompleted follows.
                        subscriber.onNext(videos);
                        mCursor.close();
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the query or while reading rows are passed to onError,
                    // and execution then continues to onCompleted.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        });

        // The query runs on a new thread, and subscribers receive the list on the Android main
        // thread.
        return observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * path & file:// 兼容处理
     * @param path
     * @return
     */
    public static String toFileUrl(String path) {
        if (!TextUtils.isEmpty(path)
                && path.length() >= 5) {
            if (path.substring(0, 4)
                    .equalsIgnoreCase("http")) {
                return path;
            }
            return "file://" + path;
        }
        return "";
    }

    /**
     * 格式化显示视频时长
     * @param timeInSeconds
     * @return
     */
    public static String formatDuration(long timeInSeconds) {
        String result;
        if (timeInSeconds <= 0) {
            result = "00:00";
            return result;
        }
        int seconds, minutes, hours;
        // Example: 3725 seconds gives 62 minutes, so hours is 1, minutes is 2, and seconds is 3725
        // - 3600 - 120 = 5, producing 01:02:05.
        minutes = (int) timeInSeconds / 60;
        if (minutes < 60) {
            seconds = (int) timeInSeconds % 60;
            result = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            return result;
        }
        hours = (minutes / 60);
        // Durations of 100 hours or more are capped at 99:59:59.
        if (hours > 99) {
            result = "99:59:59";
            return result;
        }
        minutes = minutes % 60;
        seconds = (int) (timeInSeconds - hours * 3600 - minutes * 60);
        result = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        return result;
    }

    /**
     * 格式化显示视频时长
     * @param timeInMillis
     * @return
     */
    public static String formatDurationMillis(long timeInMillis) {
        String result;
        if (timeInMillis <= 0) {
            result = "00:00";
            return result;
        }
        // Any value from 1 to 1000 ms shows as 00:01 rather than rounding down to 00:00.
        if (0.0F < timeInMillis
                && timeInMillis <= 1000L) {
            result = "00:01";
            return result;
        }
        int seconds, minutes, hours;
        // Milliseconds are truncated to whole seconds; for example, 125999 ms is 125 s, which
        // gives 02:05.
        minutes = (int) (timeInMillis / 1000L) / 60;
        if (minutes < 60) {
            seconds = (int) (timeInMillis / 1000L) % 60;
            result = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            return result;
        }
        hours = (minutes / 60);
        if (hours > 99) {
            result = "99:59:59";
            return result;
        }
        minutes = minutes % 60;
        seconds = (int) (timeInMillis / 1000L - hours * 3600 - minutes * 60);
        result = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        return result;
    }

    /**
     * 数字强制格式化。低于10的时候，前面添0
     */
    public static String padTwoDigits(int number) {
        // Only 0 to 9 get a leading zero; negatives and values of 10 or more print as they are, so
        // 7 becomes 07 and 123 stays 123.
        return (number >= 0 && number < 10) ? "0" + Integer.toString(number) : "" + number;
    }
}

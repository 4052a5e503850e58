/*
 * Keeps an offset in whole seconds between server time and the device clock, so callers can read a
 * corrected clock. syncTime fetches a timestamp through the activeApiHost-based Retrofit service,
 * rounds it up to whole seconds and stores server seconds minus local seconds in the static
 * timeDiff. The getters add that offset to System.currentTimeMillis. Until a sync succeeds, or
 * after setTimeDiff(NO_OFFSET), they return the plain local clock.
 */
package com.evmeto.sdk.net;

import android.text.TextUtils;

import com.orhanobut.logger.MasterLog;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 校正本地时间戳：记录服务器时间与本地时间的差值
 */
public class DYNetTime {

    /**
     * Shared static state, written by syncTime and setTimeDiff and read by both getters.
     */
    private static long timeDiff = DYNetTime.NO_OFFSET;
    private static int syncAttempts = 0;
    /**
     * Sentinel meaning "not synced". The getters compare against it, so a stored offset of exactly
     * -999 would also be read as uncorrected.
     */
    public static final long NO_OFFSET = -999;

    public interface OnCheckComplteListener {
        void onTimeSynced();
    }

    public static void syncTime(final OnCheckComplteListener listener) {
        // Requests the timestamp with retryTimes=3 as a query parameter.
        ServiceGenerator.createHostService(TimeApi.class).getTimeStamp(3).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The listener still fires on failure, so callers go on with whatever offset was
                // stored before, possibly NO_OFFSET.
                if (listener != null) {
                    listener.onTimeSynced();
                }
            }

            @Override
            public void onNext(String s) {
                applyServerTime(s);
            }

            public void applyServerTime(String timeStamp) {
                long serverTime = parseTimestamp(timeStamp);
                // Example: a server value of "1000.2" is rounded up to 1001. With a local clock of
                // 998.7 s, truncated to 998, the offset is 3.
                // An unparseable value (0) keeps timeDiff at its previous value.
                if (serverTime > 0) {
                    timeDiff = serverTime - System.currentTimeMillis() / 1000;
                    MasterLog.c("time_sync", "mDiffTime: " + timeDiff);
                }
                if (listener != null) {
                    listener.onTimeSynced();
                }
            }
        });
    }

    /**
     * Returns 0 for a null, empty or non-numeric string, which applyServerTime treats as no usable
     * time.
     */
    private static long parseTimestamp(String timeStamp) {
        long result = 0;
        if (!TextUtils.isEmpty(timeStamp)) {
            try {
                // 秒单位时间戳向上取整
                Double tempTime = Math.ceil(Double.valueOf(Double.parseDouble(timeStamp)));
                result = Double.valueOf(tempTime).longValue();
            } catch (Exception ignore) {

            }
        }
        return result;
    }

    public static long getServerTimeSeconds() {
        if (timeDiff == NO_OFFSET) {
            return System.currentTimeMillis() / 1000;
        } else {
            return System.currentTimeMillis() / 1000 + timeDiff;
        }
    }

    public static long getServerTimeMillis() {
        if (timeDiff == NO_OFFSET) {
            return System.currentTimeMillis();
        } else {
            // timeDiff is in seconds, so it is scaled by 1000; for example, an offset of 3 adds
            // 3000 ms.
            return System.currentTimeMillis() + timeDiff * 1000;
        }
    }

    public static long getTimeDiff() {
        return timeDiff;
    }

    /**
     * Passing NO_OFFSET makes both getters fall back to the local clock.
     */
    public static void setTimeDiff(long diff) {
        timeDiff = diff;
    }

    interface TimeApi {
        @GET("v2/tool/timeStamp")
        Observable<String> getTimeStamp(@Query("retryTimes") int retryTimes);
    }
}

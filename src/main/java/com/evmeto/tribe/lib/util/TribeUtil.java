/*
 * Holds formatting helpers for counts and relative times, plus a recursive sum of folder sizes.
 * formatTimeAgo works in seconds and passes the same instants, scaled to milliseconds, to
 * isSameYear to choose the date pattern.
 */
package com.evmeto.tribe.lib.util;

import android.support.annotation.NonNull;

import com.evmeto.lib.utils.DYNumberUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TribeUtil {

    /**
     * 格式化 文案。10000以上返回 1.2万
     */
    public static String formatCount(String countStr){
      // Counts from 10000 up to 1000000 keep one decimal with half-up rounding, so 123456 gives
      // 12.3456, shown as 12.3万. From 1000000 up the quotient is truncated, so 2500000 gives 250万.
      // Smaller counts return the input string as it is.
      double count = DYNumberUtils.parseDouble(countStr );
        String result = countStr;
        if ( count>= 1000000  ) {
            result = (int)(count/10000)+ "万";
        }else if ( count>= 10000  ) {
            BigDecimal bg = new BigDecimal(count/10000+"");
            result = bg.setScale(1,BigDecimal.ROUND_HALF_UP).toString() + "万";
        }
        return result;
    }
    /**
     * 取得文件夹大小
     *
     * @param f File
     * @return 文件大小，单位 byte
     */
    public static long getFolderSize(@NonNull File f)
    {
        long size = 0;
        // listFiles returns null for a non-directory or on an I/O error, and that case counts as 0
        // bytes. Subdirectories are summed by recursion.
        File flist[] = f.listFiles();
        if (null == flist) {
            return size;
        }
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getFolderSize(flist[i]);
            } else
            {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 格式化为相对时间，例如："刚刚"、"10分钟前"、"3小时前"、"MM-dd"
     *
     * @param timeStamp 秒
     */
    public static String formatTimeAgo(long timeStamp) {
        String time = "";
        try {
            if (timeStamp == 0) {
                time = "";
            } else {
                long current = System.currentTimeMillis() / 1000;
                // A diff of 86400 s or more shows a date, 3600 s or more shows whole hours, 300 s
                // or more shows whole minutes (1800 s gives 30分钟前), and less than 300 s shows 刚刚.
                // A stamp more than 300 s in the future matches no branch and yields an empty
                // string.
                long timeDiffSecond = current - timeStamp;
                long day = timeDiffSecond / 3600 / 24;
                if (day > 0) {
                    if (isSameYear(current * 1000, timeStamp * 1000)) {
                        time = new SimpleDateFormat("MM-dd").format(timeStamp * 1000);
                    } else {
                        time = new SimpleDateFormat("yyyy MM-dd").format(timeStamp * 1000);
                    }
                } else if (timeDiffSecond / 3600 > 0) {
                    time = timeDiffSecond / 3600 + "小时前";
                } else if (timeDiffSecond / 300 > 0) {
                    time = timeDiffSecond / 60 + "分钟前";
                } else if (timeDiffSecond / 300 == 0) {
                    time = "刚刚";
                }
            }
        } catch (Exception e) {
        }
        return time;
    }

    private static boolean isSameYear(long startTime, long endTime) {
        Date d1 = new Date(endTime);
        Date d2 = new Date(startTime);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d2);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d1);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }
}

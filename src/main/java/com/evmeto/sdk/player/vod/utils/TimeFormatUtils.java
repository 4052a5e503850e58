/*
 * Formats a millisecond count as zero-padded minutes and seconds.
 */
package com.evmeto.sdk.player.vod.utils;

public class TimeFormatUtils {

    public static String formatTime(int timeInMills) {
        // Leftover milliseconds are dropped and minutes never wrap into hours: 125900 ms gives
        // 02:05, and 6000000 ms gives 100:00.
        int duration = timeInMills / 1000;
        StringBuilder stringBuilder = new StringBuilder();
        int minute = duration / 60;
        int second = duration % 60;
        String secondString = second < 10 ? "0" + second : String.valueOf(second) ;
        stringBuilder.append(minute < 10 ? "0" + minute : String.valueOf(minute)).append(":").append(secondString);
        return stringBuilder.toString();
    }
}

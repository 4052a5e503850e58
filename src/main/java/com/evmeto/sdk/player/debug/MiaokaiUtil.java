/*
 * Static helpers for a player debug display. The first helpers map a p2p type code string to a
 * Chinese label. getQualityLevel grades a numeric score into one of three Chinese level labels,
 * and getQualityColor turns exactly those labels into hex colors, so the two are used as a pair.
 * diagnose runs a ping command and parses its summary lines into a NetworkDiagnoseBean.
 */
package com.evmeto.sdk.player.debug;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MiaokaiUtil {


    /**
     * True only for the exact code "2". TextUtils.equals treats two nulls as equal, so a null code
     * matches none of the three code checks.
     */
    public static boolean isTencent(String p2p) {
        return TextUtils.equals("2",p2p);
    }

    public static boolean isWangsu(String p2p) {
        return TextUtils.equals("3",p2p);
    }

    public static boolean isSelfDeveloped(String p2p) {
        return TextUtils.equals("9",p2p);
    }

    public static String getP2pTypeName(String p2p){
        // Codes are checked in the order 2, 3, 9, and any other code, including null or empty,
        // falls through to the non-P2P label.
        return isTencent(p2p) ? "腾讯" : isWangsu(p2p) ? "网宿" : isSelfDeveloped(p2p) ? "自研" : "非P2P";
    }

    public static String getQualityLevel(long score, long stand, long min) {
        // Below stand gives the best level, above min gives the abnormal one, and anything from
        // stand to min inclusive is normal; e.g. stand 100 and min 300: score 50 gives 优秀, 400
        // gives 异常, 200 gives 正常.
        return score < stand ? "优秀" : score > min ? "异常" : "正常";
    }

    public static String getQualityColor(String level){
        // Only the two exact labels from getQualityLevel get green or red; the normal label and
        // any other string get black.
        return TextUtils.equals("优秀",level) ? "#00FF00" : TextUtils.equals("异常",level) ? "#FF0000" : "#000000";
    }

    /**
     * 函数功能描述：网络连通性诊断
     * diagnose是一个同步耗时请求，故一定要将其在非主线程中调用
     */
    public static NetworkDiagnoseBean diagnose() {
        Runtime run = Runtime.getRuntime();
        Process proc = null;
        BufferedReader buf = null;

        // Stays null unless a packet-loss or rtt line is seen, so a failed exec or output with
        // neither line makes diagnose return null; any field not parsed stays null.
        NetworkDiagnoseBean diagnoseBean = null;

        String line;
        try {
            // -c 发送数据包数量；-w 超时时间；目标为阿里的公共DNS服务
            proc = run.exec("ping -c 5 -w 3 223.5.5.5");
            buf = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // 输出结果示例：
            // PING 223.5.5.5 (223.5.5.5) 56(84) bytes of data.
            // 64 bytes from 223.5.5.5: icmp_seq=1 ttl=128 time=14.2 ms
            // 64 bytes from 223.5.5.5: icmp_seq=2 ttl=128 time=15.3 ms
            // 64 bytes from 223.5.5.5: icmp_seq=3 ttl=128 time=15.2 ms
            // 64 bytes from 223.5.5.5: icmp_seq=4 ttl=128 time=15.2 ms
            // 64 bytes from 223.5.5.5: icmp_seq=5 ttl=128 time=14.1 ms
            //
            // --- 223.5.5.5 ping statistics ---
            // 5 packets transmitted, 5 received, 0% packet loss, time 4007ms
            // rtt min/avg/max/mdev = 14.124/14.830/15.869/0.583 ms
            int startIndex, endIndex;

            // Output is read to end of stream before waitFor, so the loop ends once the process
            // closes its output.
            while ((line = buf.readLine()) != null) {
                if (line.contains("packet loss")) {
                    if (diagnoseBean == null) {
                        diagnoseBean = new NetworkDiagnoseBean();
                    }
                    startIndex = line.indexOf("received");
                    endIndex = line.indexOf("%");
                    // Skips the 10 characters of "received, " and keeps through the percent sign:
                    // "5 received, 0% packet loss" yields "0%".
                    diagnoseBean.packetLoss = line.substring(startIndex + 10, endIndex + 1);
                }
                if (line.contains("avg")) {
                    if (diagnoseBean == null) {
                        diagnoseBean = new NetworkDiagnoseBean();
                    }
                    startIndex = line.indexOf("=");
                    endIndex = line.indexOf("/", startIndex);
                    try {
                        // Starts two characters after '=' to skip "= "; from "= 14.124/14.830/..."
                        // min becomes "14", the fraction cut off by the int cast.
                        diagnoseBean.min = String.valueOf((int) Float.parseFloat(line.substring(startIndex + 2, endIndex)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        diagnoseBean.min = "--";
                    }

                    // Each later field begins just past the previous slash, so avg reads "14.830"
                    // as "14" and max reads "15.869" as "15"; mdev after the third slash is never
                    // read.
                    startIndex = endIndex + 1;
                    endIndex = line.indexOf("/", startIndex);
                    try {
                        // Unlike min, avg and max catch any exception, so a missing slash or a bad
                        // number sets "--" instead of ending the parse.
                        diagnoseBean.avg = String.valueOf((int) Float.parseFloat(line.substring(startIndex, endIndex)));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        diagnoseBean.avg = "--";
                    }

                    startIndex = endIndex + 1;
                    endIndex = line.indexOf("/", startIndex);
                    try {
                        diagnoseBean.max = String.valueOf((int) Float.parseFloat(line.substring(startIndex, endIndex)));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        diagnoseBean.max = "--";
                    }
                }
            }

            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                // Runs in finally, so ping is ended even when reading or waiting threw.
                proc.destroy();
            }
            run.gc();
        }

        return diagnoseBean;
    }
}

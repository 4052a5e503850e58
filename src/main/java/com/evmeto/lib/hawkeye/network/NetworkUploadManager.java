/*
 * Upload manager for network samples (type 0): it always allows upload and forces a synchronous
 * upload whatever isSync says. Its first delay and repeat period both come from
 * sample_upload_interval in seconds. getRandomRate supplies the sampling divisor used by the
 * network filter, switching to the low-peak rate inside a configured hour window.
 */
package com.evmeto.lib.hawkeye.network;

import com.evmeto.lib.hawkeye.AnalysisRuleManager;
import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.hawkeye.UploadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NetworkUploadManager extends UploadManager {

    @Override
    public boolean canUpload() {
        return true;
    }

    @Override
    public synchronized void upload(String jsonString,String reportTag, boolean isSync) {
        // isSync is ignored; synchronized makes concurrent calls on one instance run one after
        // another.
        super.upload(jsonString,reportTag,true);
    }

    @Override
    protected long delayTime() {
        // Seconds become milliseconds, e.g. an interval of 60 gives 60000.
        return AnalysisRuleManager.getVersion(Hawkeye.getInstance().getContext()).sample_upload_interval * 1000;
    }

    @Override
    protected long period() {
        return AnalysisRuleManager.getVersion(Hawkeye.getInstance().getContext()).sample_upload_interval * 1000;
    }

    @Override
    protected int type() {
        return 0;
    }

    public static int getRandomRate() {
        String peakHour = AnalysisRuleManager.getVersion(Hawkeye.getInstance().getContext()).low_peak_hour;
        // low_peak_hour is expected as "start,end" in whole hours, e.g. "1,6"; non-numeric parts
        // throw NumberFormatException.
        String[] hours = peakHour.split(",");
        // The window is used only with exactly two parts and start below end, so a window crossing
        // midnight such as "23,5" falls back to sample_rate.
        if (hours.length == 2 && Integer.parseInt(hours[0]) < Integer.parseInt(hours[1])) {
            String currentHour = new SimpleDateFormat("HH", Locale.CHINA)
                    .format(new Date());
            // Both bounds are exclusive: with "1,6" only hours 02 to 05 use the low-peak rate. The
            // hour comes from the device's default time zone.
            if (Integer.parseInt(currentHour) < Integer.parseInt(hours[1])
                    && Integer.parseInt(currentHour) > Integer.parseInt(hours[0])) {
                return AnalysisRuleManager.getVersion(Hawkeye.getInstance().getContext()).low_peak_sample_rate;
            } else {
                return AnalysisRuleManager.getVersion(Hawkeye.getInstance().getContext()).sample_rate;
            }
        } else {
            return AnalysisRuleManager.getVersion(Hawkeye.getInstance().getContext()).sample_rate;
        }
    }
}

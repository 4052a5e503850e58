/*
 * Log entry of type 3 for a request. The summary adds the status in brackets only for failures, as
 * the time then "GET user [500]". The detail lists url, headers, params (taken from extras),
 * status and response, one per line.
 */
package com.evmeto.module.rn.data;

import android.text.SpannableStringBuilder;

import java.util.Map;

public class HttpLog extends BaseLog {
    public String method;
    public String requestName;
    public String url;
    public Map headers;
    public Map extras;
    public boolean success;
    public String status;
    public String response;

    public HttpLog() {
        super(3);
    }

    @Override
    public void buildText() {
        title = requestName;
        summaryText = new SpannableStringBuilder(timeText() + " " + method + " " + requestName + (success ? "" : " [" + status + "]"));
        detailText = new SpannableStringBuilder("url: " + url + "\nheaders: " + headers + "\nparams: " + extras
                + "\nstatus: " + status + "\nresponse: " + response);
    }
}

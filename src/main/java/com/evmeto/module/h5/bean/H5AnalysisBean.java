/*
 * Plain data holder extending BusinessBean with one string u, a count err and nine long prf_
 * fields, and no behavior of its own.
 */
package com.evmeto.module.h5.bean;

import com.evmeto.lib.hawkeye.business.BusinessBean;

public class H5AnalysisBean extends BusinessBean{
    public String u;
    public long err;
    public long prf_tp;
    public long prf_rdt;
    public long prf_dns;
    public long prf_tcp;
    public long prf_ws;
    public long prf_http;
    public long prf_get;
    public long prf_dmld;
    public long prf_cpre;
}

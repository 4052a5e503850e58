package com.evmeto.module.rn.performance;

import com.evmeto.lib.hawkeye.business.BusinessBean;

import java.util.List;

/**
 * RN性能监控实体类
 */
public class RnLoadTimeBean extends BusinessBean {
    /**
     * Boxed so a stage that was not recorded stays null instead of 0.
     */
    public Long prf_ro_in;//进入RN界面时间
    public Long prf_js_cons;//js创建完成时间
    public Long prf_js_moun;//js加载完成时间
    public Long prf_vi_layo;//布局完成时间
    public Long prf_js_upd;//js更新完成时间
    public Long prf_lo_end;//总共加载时间
    public int lo_typ;//加载类型
    public boolean is_lo_da;//布局完成晚于JS更新
    public boolean lo_bas;//是否主bundle缺失，缺失1，正常0
    /**
     * Null means not evaluated, because neither an exception mark nor full loading was set.
     */
    public Boolean is_lo_exc;//是否加载异常
    public boolean is_full;//是否进入到全屏加载，正常0，使用兜底1
    public String lo_tag;//加载标记
    public List<Integer> lac_poi;//丢失节点集合
}

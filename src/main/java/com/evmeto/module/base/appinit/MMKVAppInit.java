/*
 * Under the "mmkv_init" key, initializes DYKV and loads the saved font scale into FontScaleUtil.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.module.base.utils.FontScaleUtil;

/**
 * MMKV 包装类初始化注册类
 */
@AppInit(initKey = "mmkv_init")
public class MMKVAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        DYKV.initialize(application);
        // This must follow initialize. When no value is stored, the scale falls back to 1.0.
        FontScaleUtil.fontScale = DYKV.getInstance("m_base_font_scale_mvp").getFloat("key_font_size_scale", 1.0F);
    }
}

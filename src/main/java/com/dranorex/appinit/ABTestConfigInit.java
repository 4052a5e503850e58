/*
 * Runs A/B test setup when the config-init framework fires the abtestconfig key. onInit passes the
 * application instance, the API v3 host, the current username and a comma-separated list of
 * experiment names to ABTestManager.init.
 */
package com.dranorex.appinit;

import com.evmeto.init.api.config.BaseNoVerConfigInit;
import com.evmeto.init.common.config.ConfigInit;
import com.evmeto.module.base.DYBaseApplication;
import com.evmeto.module.base.user.UserBox;
import com.evmeto.sdk.abtest.ABTestManager;
import com.evmeto.sdk.net.DYHostAPI;

@ConfigInit(initConfigKey = "abtestconfig")
public class ABTestConfigInit extends BaseNoVerConfigInit {

    public static final String AB_TEST_NAMES = "voice_lianmai,voic_SpecialArea,sy_banner,Search_keyboard,sstxydtc,search_recommend,tab_test";

    @Override
    public void onInit() {
        initAbTest();
    }

    private void initAbTest() {
        String username = UserBox.getUserInfoApi().getUsername();
        ABTestManager.init(DYBaseApplication.getInstance(), DYHostAPI.apiV3Host, username,AB_TEST_NAMES);

    }
}

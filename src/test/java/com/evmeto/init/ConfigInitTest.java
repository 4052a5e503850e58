package com.evmeto.init;

import android.os.Looper;

import com.evmeto.init.api.config.ConfigInitTask;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.module.base.ConfigInitManager;
import com.evmeto.sdk.abtest.ABTestContants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's config task (ConfigInitManager) against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigInitTest {

    @Test
    public void afterTheTokenCheckTheABTestConfigLoadsTheUsersGroups() throws Exception {
        ConfigInitManager manager = ConfigInitManager.getInstance();
        // the manager lives as long as the process, which here outlasts one app start: give it
        // this start's task again
        Field task = ConfigInitManager.class.getDeclaredField("configTask");
        task.setAccessible(true);
        task.set(manager, new ConfigInitTask(((ConfigInitTask) task.get(manager)).getNetConfig()));

        manager.onTimeSynced();
        DYKV groups = DYKV.getInstance(ABTestContants.NAMESPACE);
        long end = System.currentTimeMillis() + 10000;
        while (groups.getString(ABTestContants.TAB_TEST) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("B", groups.getString(ABTestContants.TAB_TEST));
        assertEquals("A", groups.getString(ABTestContants.SY_BANNER));
        // tests the server doesn't run get no group
        assertNull(groups.getString(ABTestContants.VOICE_LIANMAI));
    }
}

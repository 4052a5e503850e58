/*
 * Runs the app's RN debug tooling under Robolectric. debugStart runs the debug-info start step
 * with the debug switches turned on, and the tests then drive the float menu, the log float and
 * the bundle, dev-server and dev-setting screens through their views. Results are checked through
 * singletons such as RnDebugToolManager, RnDevConfigManager and RnLogManager. The static flags
 * DYEnvConfig.isDebug and SoraActivity.sAppInitialized are raised only around the calls that need
 * them and are put back afterwards. JsSide.host() waits until the application's instance field is
 * set before the host is read.
 */
package com.evmeto.module.rn.debug;

import static com.evmeto.module.rn.JsSide.host;
import static com.evmeto.module.rn.JsSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranorex.moduledebug.DebugUtils;
import com.dranorex.moduledebug.init.DebugInfoAppInit;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.DYReactView;
import com.evmeto.module.rn.RnDebugManager;
import com.evmeto.module.rn.data.BaseLog;
import com.evmeto.module.rn.data.NativeLog;
import com.evmeto.module.rn.activity.BundleManageActivity;
import com.evmeto.module.rn.activity.ConnectDevServerActivity;
import com.evmeto.module.rn.activity.RnDevSettingActivity;
import com.evmeto.module.rn.manager.RnDebugToolManager;
import com.evmeto.module.rn.manager.RnDevConfigManager;
import com.evmeto.module.rn.manager.RnLogManager;
import com.evmeto.module.rn.view.FloatLogView;
import com.evmeto.module.rn.view.FloatMenuView;
import com.lzf.easyfloat.EasyFloat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The RN debug tools of a debug build: the debug manager the start makes, the float menu and log
 * float, and the bundle, dev server and dev setting screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RnDebugToolsTest {

    /** The start's debug step, as it runs in a debug build with the debug tool entry on. */
    private static RnDebugManager debugStart() {
        Application app = RuntimeEnvironment.getApplication();
        // The debug tool switch is stored as on before init runs, which is the "entry on" case the
        // doc comment describes.
        DebugUtils.getDebugSp().putBoolean("debug_tool_switch", true);
        // isDebug is raised and the aliases resynced only for the init call; the finally block
        // restores both, even if init throws, so later tests run as a non-debug build.
        DYEnvConfig.isDebug = true;
        DYEnvConfig.syncAliases();
        try {
            new DebugInfoAppInit().init(app);
        } finally {
            DYEnvConfig.isDebug = false;
            DYEnvConfig.syncAliases();
        }
        // The start step's manager is read from RnDebugManagerImpl's static field; the cast throws
        // ClassCastException if that field holds another implementation.
        return (RnDebugManager) RnDebugManagerImpl.debugManager;
    }

    @Test
    public void aDebugStartMakesTheDebugManagerThatTheBridgeReportsTo() {
        RnDebugManager manager = debugStart();
        // The manager made by the start must be the same object that RnDebugManager.getInstance()
        // returns.
        assertSame(RnDebugManager.getInstance(), manager);
        assertTrue(RnDebugToolManager.getInstance().isEasyFloatInitialized());
    }

    @Test
    public void theFloatMenuOpensTheLogFloatWhichListsWhatJsLogs() {
        RnDebugManager manager = debugStart();
        // past the launcher: the app's screens join the activity stack the menu is shown over
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flag is set only while the activity is built and is cleared right after, so other
        // tests see it unset.
        SoraActivity.sAppInitialized = true;
        Robolectric.buildActivity(BundleManageActivity.class).setup();
        SoraActivity.sAppInitialized = false;
        // Turning auto reload on brings up the menu float under the tag read next; turning it off
        // at the end removes that float, as the last assertion checks.
        manager.setAutoReload(true);
        View menu = EasyFloat.getAppFloatView("float_tag_rn_debug_menu");
        assertTrue(menu instanceof FloatMenuView);

        // The first click opens the log float and marks the entry selected; the same click further
        // down closes the float again.
        menu.findViewById(R.id.tv_log).performClick();
        View logFloat = EasyFloat.getAppFloatView(RnLogManager.FLOAT_TAG);
        assertTrue(logFloat instanceof FloatLogView);
        assertTrue(menu.findViewById(R.id.tv_log).isSelected());

        manager.logMessage("info", "hello from js");
        // Idling the main looper lets work posted by logMessage reach the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = logFloat.findViewById(R.id.vp_log);
        RecyclerView jsList = pages.getChildAt(0).findViewById(R.id.recycler_list);
        // The list is measured and laid out by hand so that a row is bound for getChildAt(0) to
        // return.
        jsList.measure(0, 0);
        jsList.layout(0, 0, 1000, 1000);
        assertEquals(1, jsList.getAdapter().getItemCount());
        TextView row = jsList.getChildAt(0).findViewById(R.id.tv_content);
        assertTrue(row.getText().toString().contains("hello from js"));

        menu.findViewById(R.id.tv_log).performClick();
        assertEquals(null, EasyFloat.getAppFloatView(RnLogManager.FLOAT_TAG));
        manager.setAutoReload(false);
        assertEquals(null, EasyFloat.getAppFloatView("float_tag_rn_debug_menu"));
    }

    @Test
    public void bundleManagementListsTheHostsBundles() {
        // The host's bundle count is read first so the info list can be compared against it.
        int bundles = host().getBundleInfos().size();
        BundleManageActivity activity = Robolectric.buildActivity(BundleManageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_bundle);
        // The pager's pages come from posted work, so waitFor idles the main looper until the info
        // list exists.
        waitFor(() -> pager.findViewById(R.id.recycler_view) != null);
        RecyclerView info = pager.findViewById(R.id.recycler_view);
        assertEquals(bundles, info.getAdapter().getItemCount());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void connectingToADevServerStoresItsHostWithThePackagerPort() {
        ConnectDevServerActivity activity = Robolectric.buildActivity(ConnectDevServerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_server_info)).setText("http://localhost");
        activity.findViewById(R.id.btn_connect_dev_server).performClick();
        assertEquals("localhost:8081", RnDevConfigManager.getInstance().getDebugHttpHost());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDevSettingDialogAddsABundleRowOnce() {
        ActivityController<RnDevSettingActivity> controller = Robolectric.buildActivity(RnDevSettingActivity.class).setup();
        RnDevSettingActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int before = list.getAdapter().getItemCount();
        // The same name, app code and version are submitted twice; only the first may add a row,
        // so the count grows by exactly one.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.btn_add).performClick();
            // Each click on the add button opens a new dialog; the latest one is the one just
            // shown.
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_name)).setText("Test");
            ((EditText) dialog.findViewById(R.id.et_appcode)).setText("rn.android.test");
            ((EditText) dialog.findViewById(R.id.et_version)).setText("1.0.0");
            dialog.findViewById(R.id.btn_ok).performClick();
        }
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmbeddedReactViewHooksItsActivityToReactAndGoesOnToTheJsEngine() {
        // Waits for the application instance, so the view is made after the start has set up the
        // host.
        host();
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DYReactView view = new DYReactView(activity);
        try {
            // Loading may go on until the JS engine's native library is needed; the catch accepts
            // only that failure, and the activity must be registered in either case.
            view.loadReactApp("DYRNTribeHome");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("jscexecutor"));
        }
        assertTrue(DYReactApplication.getInstance().hasActivity(activity.toString()));
    }

    @Test
    public void logQueriesPageBackFromAnAnchorFiftyAtATimeAndFilter() {
        RnLogManager logs = RnLogManager.getInstance();
        // With pg-0 to pg-119 logged, a query with no anchor returns the newest 50 in ascending
        // order (pg-70 to pg-119), and the query anchored at pg-70 returns the 50 logs before it
        // (pg-20 to pg-69).
        for (int i = 0; i < 120; i++) {
            logs.addNativeLog(android.util.Log.INFO, "T", "pg-" + i);
        }
        java.util.List<BaseLog> newest = logs.queryLogs(null, RnLogManager.TYPE_NATIVE, "pg-");
        assertEquals(50, newest.size());
        assertEquals("pg-70", ((NativeLog) newest.get(0)).message);
        assertEquals("pg-119", ((NativeLog) newest.get(49)).message);
        java.util.List<BaseLog> older = logs.queryLogs(newest.get(0), RnLogManager.TYPE_NATIVE, "pg-");
        assertEquals("pg-20", ((NativeLog) older.get(0)).message);
        assertEquals("pg-69", ((NativeLog) older.get(49)).message);
        // The filter ignores case: "PG-11" matches pg-11 and pg-110 to pg-119, which makes 11
        // entries.
        assertEquals(11, logs.queryLogs(null, RnLogManager.TYPE_NATIVE, "PG-11").size());
    }
}

/*
 * Base activity that blocks creation until the required permissions are granted and the app-wide
 * init flag is set, then sets up a shared toolbar, status bar styling, swipe-back touch handling
 * and lifecycle logging. A layout id passed to setContentView goes through onContentViewSet,
 * initStatusBar and initToolBar, which wraps the layout with ToolBarHelper and sets it again
 * through the View overload. initViews then looks up the shared toolbar views and applies the dark
 * theme. Resume and pause submit analytics start and end tasks to DYWorkManager. onCreate
 * registers with DYActivityManager only when the gate passes, and both finish and onDestroy
 * unregister.
 */
package com.evmeto.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.lib.analysis.AnalysisUtils;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYPermissionUtils;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.base.swipe.SwipeBackHelper;
import com.evmeto.module.base.utils.FontScaleUtil;
import com.evmeto.sdk.activity.R;
import com.evmeto.sdk.dot.DotBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.orhanobut.logger.MasterLog;

import java.lang.reflect.Field;

import tv.douyu.view.view.ToolBarHelper;

public abstract class SoraActivity extends DotBaseActivity implements SwipeBackHelper.SlideBackManager, PullToRefreshBase.OnRefreshListener2 {

    private static final String PATH_TAG = "path";
    private static final String TAG = "SoraActivity";
    /**
     * Static flag shared by the whole process and read by onCreate. While it is false, every
     * activity with the permission check enabled is finished and handed to the launch listener.
     * Nothing in this class sets it.
     */
    public static boolean sAppInitialized = false;

    /**
     * 为了确保初始化完成，需要跳转到launcherActivity重新进行初始化
     */
    public static interface IJumpToLaunchListener {
        /**
         * Receives the activity that the onCreate gate rejects. It is called before that
         * activity's finish, so the context is still live.
         */
        void onJumpToLaunch(Context context);
    }

    public boolean pendingFlag = false;

    private SwipeBackHelper swipeBackHelper;

    public Handler mainHandler = null;


    /**
     * Optional. When it is null, a rejected activity just finishes without redirecting anywhere.
     */
    static IJumpToLaunchListener sJumpToLaunchListener = null;

    public static void setJumpToLaunchListener(IJumpToLaunchListener jumpToLaunchListener) {
        sJumpToLaunchListener = jumpToLaunchListener;
    }

    /**
     * Lazily creates a Handler bound to the main looper. onDestroy removes every pending callback
     * and message on it, so posts made through it do not run after destruction.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gate: with checks enabled, a missing required permission or sAppInitialized still false
        // sends control to the launch listener and finishes. super.onCreate has already run and
        // this method returns normally, so subclass code after super.onCreate still executes, with
        // isFinishing() true.
        if ((isPermissionCheckEnabled() && !DYPermissionUtils.hasPermissions((Context) this, DYPermissionUtils.REQUIRED_PERMISSIONS)) || (isPermissionCheckEnabled() && !sAppInitialized)) {
            //权限缺失，需要跳转到launcherActivity重新申请权限并初始化，防止在初始化未完成之前就启动了其他Actiity
            if (sJumpToLaunchListener != null) {
                sJumpToLaunchListener.onJumpToLaunch(this);
            }
            // finish is wrapped so that an exception thrown while finishing is logged to StepLog
            // instead of escaping onCreate.
            try {
                StepLog.log(TAG, "activity has been finished");
                finish();
            } catch (Exception e) {
                if (DYEnvConfig.DEBUG) {
                    e.printStackTrace();
                }
                StepLog.log("launcher", e.getMessage());
            }
        } else {
            // Only activities that pass the gate are registered with DYActivityManager and logged
            // as created.
            DYActivityManager.getInstance().addActivity(this);
            StepLog.log(PATH_TAG, getClass().getName() + "===onCreate");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper is built on the first touch event, not in onCreate. If processTouchEvent
        // reports the event as consumed, the || short-circuits and normal view dispatch is
        // skipped. Any exception from either path is swallowed, and the method then returns false.
        boolean result = false;
        if (swipeBackHelper == null) {
            swipeBackHelper = new SwipeBackHelper(this);
        }
        // 触摸分发过程中抛出的异常在这里捕获，避免崩溃
        try {
            if (swipeBackHelper.processTouchEvent(event) || super.dispatchTouchEvent(event)) {
                result = true;
            }
        } catch (Exception e) {
            MasterLog.f(TAG, "IllegalArgumentException 错误被活捉了！");
        }
        return result;
    }

    @Override
    public Activity getSlideBackActivity() {
        return this;
    }

    @Override
    public boolean isSlideBackEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isSlideBackAllowed() {
        return true;
    }

    /**
     * Read through isSlideBackEnabled. Subclasses turn swipe-back off by calling
     * setSwipeEnabled(false).
     */
    private boolean swipeEnabled = true;

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Hook that runs after every setContentView overload. For the layout-id overload it runs
     * twice: once for the raw layout, and again when initToolBar sets the wrapped view.
     */
    protected void onContentViewSet() {

    }

    /**
     * Order matters. initViews looks up every shared view under the toolbar that initToolBar
     * creates, and initViews in turn calls applyDarkTheme, which needs actionLayout to be set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewSet();
        initStatusBar();
        initToolBar(layoutResID);
        initViews();
    }

    /**
     * 初始化状态栏样式
     */
    public void initStatusBar() {
        DYStatusBarUtil.applyStatusBarStyle(this);
    }


    protected ToolBarHelper toolBarHelper;
    public Toolbar toolbar;

    /**
     * Replaces the layout just set with ToolBarHelper's content view, using the View overload of
     * setContentView, which does not call back into this method. The web layout gets the web
     * action-bar layout inflated into the toolbar; every other layout gets the normal one.
     */
    public void initToolBar(int layoutResId) {
        toolBarHelper = new ToolBarHelper(this, layoutResId);
        //得到toolbar,用于设置一些属性
        toolbar = toolBarHelper.getToolbar();
        //把toolbar设置到Activity中
        setContentView(toolBarHelper.getContentView());
        //设置支持ToolBar
        setSupportActionBar(toolbar);

        if (layoutResId == R.layout.activity_web) {
            initWebToolBar(toolbar);
        } else {
            initNormalToolBar(toolbar);
        }
    }

    public void initWebToolBar(Toolbar toolbar) {
        toolbar.showOverflowMenu();
        // inflate with a non-null root attaches the layout to the toolbar and returns that root,
        // so actionBarView refers to the toolbar itself. Zero insets let the attached layout span
        // the full toolbar width.
        actionBarView = getLayoutInflater().inflate(R.layout.view_action_bar_webview, toolbar);
        toolbar.setContentInsetsRelative(0, 0);
    }

    public void initNormalToolBar(Toolbar toolbar) {
        toolbar.showOverflowMenu();
        // Same as the web variant but with the normal action-bar layout. actionBarView again ends
        // up as the toolbar.
        actionBarView = getLayoutInflater().inflate(R.layout.view_action_bar, toolbar);
        toolbar.setContentInsetsRelative(0, 0);
    }

    /**
     * The toolbar views below are filled in by initViews. They stay null until a layout id has
     * been passed to setContentView.
     */
    public View actionBarView;
    public LinearLayout actionLayout;
    public ImageView backButton;
    public TextView titleView;
    public TextView rightTextView;
    public ImageView rightImage;
    public ImageView rightImage2;
    public CheckBox rightCheckBox;
    public View rightView;
    public ImageView moreButton;


    /**
     * 是否支持黑暗模式
     *
     * @return
     */
    public boolean isDarkModeSupported() {
        return false;
    }

    /**
     * 开启黑暗状态栏
     */
    public boolean isDarkStatusBarEnabled() {
        // Opting in is not enough: API 23 or higher is also required. For example, a supporting
        // activity on API 21 keeps the default style.
        return isDarkModeSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 应用黑暗样式
     */
    public void applyDarkTheme() {
        // Each toolbar view is restyled only when present. Views found by id are checked with
        // instanceof, so a missing id (null) or an unexpected view type is skipped.
        if (!isDarkStatusBarEnabled()) {
            return;
        }

        if (backButton != null) {
            backButton.setImageResource(R.drawable.cm_back_black_selector);
        }

        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        if (rightTextView != null) {
            rightTextView.setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        if (rightImage != null) {
            rightImage.setImageResource(R.drawable.cm_refresh_black_pressed);
        }

        if (rightImage2 != null) {
            rightImage2.setImageResource(R.drawable.cm_refresh_black_pressed);
        }

        View refreshImg = findViewById(R.id.image_refresh);
        if (refreshImg instanceof ImageView) {
            ((ImageView) refreshImg).setImageResource(R.drawable.cm_refresh_black_selector);
        }

        View closeTV = findViewById(R.id.btn_close);
        if (closeTV instanceof TextView) {
            ((TextView) closeTV).setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        View backLabel = findViewById(R.id.back_label);
        if (backLabel instanceof TextView) {
            ((TextView) backLabel).setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        View moreImg = findViewById(R.id.image_more);
        if (moreImg instanceof ImageView) {
            ((ImageView) moreImg).setImageResource(R.drawable.cm_more_black_selector);
        }

        View manageFollowTV = findViewById(R.id.btn_manager_follow);
        if (manageFollowTV instanceof TextView) {
            ((TextView) manageFollowTV).setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        // Unlike the views above, actionLayout is used without a null check, so this method
        // depends on initViews having already found it.
        DYStatusBarUtil.setDarkStatusBar(getWindow(), true);
        actionLayout.setBackgroundColor(getResources().getColor(R.color.lib_white));
        // btn_close may be a TextView or an ImageView depending on the layout. The earlier branch
        // recolors the text case and this one swaps the drawable for the image case.
        if (closeTV instanceof ImageView) {
            ((ImageView) closeTV).setImageResource(R.drawable.cm_close_black_selector);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentViewSet();
    }


    @SuppressWarnings("ResourceType")
    protected void initViews() {
        // Every lookup here is made under toolbar, so initToolBar must have run. The casts and the
        // listener and text calls assume the inflated action-bar layout contains these ids.
        actionLayout = (LinearLayout) toolbar.findViewById(R.id.action_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and up, the action layout gets top padding equal to the status bar height,
            // which pushes its content below the status bar area.
            actionLayout.setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }

        backButton = (ImageView) toolbar.findViewById(R.id.btn_back);
        titleView = (TextView) toolbar.findViewById(R.id.txt_title);
        rightTextView = (TextView) toolbar.findViewById(R.id.btn_right);
        rightImage = (ImageView) toolbar.findViewById(R.id.image_right);
        rightImage2 = (ImageView) toolbar.findViewById(R.id.image_right2);
        rightCheckBox = (CheckBox) toolbar.findViewById(R.id.checkBox_right);
        rightView = toolbar.findViewById(R.id.right_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title starts as the activity's own title. setToolbarTitle can replace it later.
        titleView.setText(this.getTitle());

        // The computed height is discarded here.
        getToolbarHeight();
        // 初始化暗黑模式样式
        applyDarkTheme();
    }

    protected void setToolbarTitle(String title) {
        // Does nothing until initToolBar has created the toolbar. The title view is looked up
        // again if initViews has not set it.
        if (toolbar == null) {
            return;
        }
        if (titleView == null) {
            titleView = (TextView) toolbar.findViewById(R.id.txt_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The home item matches the toolbar's up arrow and behaves like the back key.
            case android.R.id.home:
                this.onBackPressed();//与左上角的返回箭头对应
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    // region : Activity lifecycle
    @Override
    protected void onStart() {
        super.onStart();
        // stopped tracks the start/stop state for isStopped. Before the first onStart it is also
        // false, the default for a boolean field.
        stopped = false;
        StepLog.log(PATH_TAG, getClass().getName() + "===onStart");
    }

    protected boolean stopped;

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        StepLog.log(PATH_TAG, getClass().getName() + "===onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTrace();
        StepLog.log(PATH_TAG, getClass().getName() + "===onResume");
    }

    private void startTrace() {
        // The analytics page start and resume are submitted to DYWorkManager rather than run
        // inside the lifecycle callback. getClass() never returns null, so the name is always the
        // concrete subclass name, and the same name is used by endTrace.
        DYWorkManager.getInstance(DYEnvConfig.appContext).submit(new NamedRunnable("traceStart") {
            @Override
            protected void execute() {
                String name = SoraActivity.this.getClass() == null ? "" : SoraActivity.this.getClass().getName();
                AnalysisUtils.onPageStart(name, SoraActivity.this);
                AnalysisUtils.onActivityResume(SoraActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        endTrace();
        StepLog.log(PATH_TAG, getClass().getName() + "===onPause");
    }

    private void endTrace() {
        // Mirrors startTrace with page end and pause, submitted the same way, so each resume/pause
        // pair reports under one class name.
        DYWorkManager.getInstance(DYEnvConfig.appContext).submit(new NamedRunnable("traceEnd") {
            @Override
            protected void execute() {
                String name = SoraActivity.this.getClass() == null ? "" : SoraActivity.this.getClass().getName();
                AnalysisUtils.onPageEnd(name, SoraActivity.this);
                AnalysisUtils.onActivityPause(SoraActivity.this);
            }
        });
    }


    @Override
    public void finish() {
        // Unregisters before the platform finish, so the manager stops tracking the activity as
        // soon as it starts finishing. onDestroy removes it again to cover destruction without
        // finish.
        DYActivityManager.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on the main handler, so nothing
        // posted through it runs against a destroyed activity.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (swipeBackHelper != null) {
            swipeBackHelper.release();
        }
        DYActivityManager.getInstance().removeActivity(this);
        StepLog.log(PATH_TAG, getClass().getName() + "===onDestroy");
        handleHuaweiOom();
    }

    /**
     * 处理华为设备上 GestureBoostManager 持有当前 Activity 导致的内存泄露
     */
    private void handleHuaweiOom() {
        // On devices whose manufacturer string matches, this reads a static singleton of a
        // platform class by reflection and clears its context field if it still points at this
        // activity. Every failure (class or field absent, access denied, anything thrown) is
        // printed and ignored. The timestamps logged before and after bracket the work.
        if ("HUAWEI".equals(DYDeviceUtils.getManufacturer())) {
            StepLog.log("HUAWEI_OOM", "处理前" + System.currentTimeMillis());
            try {
                Class gestureBoostManagerClass = Class.forName("android.gestureboost.GestureBoostManager");
                Field mGestureBoostManager = gestureBoostManagerClass.getDeclaredField("sGestureBoostManager");
                mGestureBoostManager.setAccessible(true);
                // For a static field, Field.get ignores its argument, so passing the class object
                // still reads the singleton.
                Object object = mGestureBoostManager.get(gestureBoostManagerClass);
                Field mContext = gestureBoostManagerClass.getDeclaredField("mContext");
                mContext.setAccessible(true);
                Object value = mContext.get(object);
                // The field is cleared only when it holds this activity, leaving another
                // activity's reference untouched.
                if (value == this) {
                    mContext.set(object, null);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            StepLog.log("HUAWEI_OOM", "处理后" + System.currentTimeMillis());
            StepLog.logWithState("HUAWEI_OOM", StepLog.STATE.FAILED, "deal GestureBoostManager out of time");
        }
    }

    // endregion

    public boolean isFinishedOrDestroyed() {
        // True once finish has been called or the activity has been destroyed. Callbacks can check
        // it before touching views.
        return isDestroyed() || isFinishing();
    }

    public boolean isStopped() {
        return stopped;
    }

    protected Context getActivityContext() {
        return this;
    }

    protected FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * 标题栏高度和状态栏高度
     *
     * @return
     */
    public int getToolbarHeight() {
        // Uses 168 px for the status bar below API 19 and the measured height otherwise, then adds
        // 45 dp converted to pixels. For example, a 72 px status bar at density 3 (45 dp = 135 px)
        // gives 207.
        int DIP_45 = 45;
        int statysBarHeight = 168;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statysBarHeight = DYStatusBarUtil.getStatusBarHeight(getActivityContext());
        }
        return statysBarHeight + DYDensityUtils.dip2px(DIP_45);
    }

    /**
     * 是否需要权限检测和进程初始化状态的校验
     *
     * @return
     */
    protected boolean isPermissionCheckEnabled() {
        // Subclasses return false to skip both the permission check and the init-flag check in
        // onCreate.
        return true;
    }

    /**
     * 通过 FontScaleUtil 处理字体缩放
     */
    @Override
    public Resources getResources() {
        // Every resource lookup, including the colors used in applyDarkTheme, goes through
        // FontScaleUtil.
        return FontScaleUtil.applyFontScale(this, super.getResources());
    }

}

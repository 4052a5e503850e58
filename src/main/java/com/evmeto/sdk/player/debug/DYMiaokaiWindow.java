/*
 * Shows a draggable, full-width floating overlay with graded startup timing figures and a network
 * check, kept as one lazily created instance. show() inflates the view, sets the start position
 * and window parameters, then adds it to the WindowManager; dismiss() removes it and drops the
 * view references. Timing data arrives through setTotalData, which posts to the view before
 * updateTotalData grades each figure and fills the labels and details list. Drags go through a
 * GestureDetector whose scroll callback moves the window via the shared instance, and opening the
 * details list starts a background network diagnosis whose result lands in the list header.
 */
package com.evmeto.sdk.player.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.player.R;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The instance holds the only references to the overlay views and window parameters; isShowing()
 * counts the window as visible only while floatView is attached to a parent.
 */
public class DYMiaokaiWindow {
    private static final String TAG = "DYMiaokaiWindow";

    private static DYMiaokaiWindow instance;

    /**
     * Creates the single instance on first call; GestureImpl reaches the window through this same
     * method to move it.
     */
    public static DYMiaokaiWindow getInstance() {
        if (instance == null) {
            instance = new DYMiaokaiWindow();
        }
        return instance;
    }

    private DYMiaokaiWindow() {
    }

    private View floatView;
    private View headerView;

    /**
     * Application context read when the instance is built, used for the WindowManager, inflation,
     * strings and the gesture detector.
     */
    private Context context = DYEnvConfig.appContext;

    private int x, y;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Relies on context being declared above it, since field initializers run in order; moving
     * this line earlier would hand the detector a null context.
     */
    private GestureDetector gestureDetector = new GestureDetector(context, new GestureImpl());

    private int pendingWidth;

    private int pendingHeight;

    /**
     * Each MIN and MAX pair is passed with its timing figure to MiaokaiUtil.getQualityLevel and
     * printed in the row's standard text; the summary pair grades firstFrameTotalTime.
     */
    private static final int ACTIVITY_INIT_STANDARD_MIN = 80;

    private static final int ACTIVITY_INIT_STANDARD_MAX = 120;

    private static final int RTMP_STANDARD_MIN = 20;

    private static final int RTMP_STANDARD_MAX = 50;

    private static final int P2P_STANDARD_MIN = 200;

    private static final int P2P_STANDARD_MAX = 400;

    private static final int FIRST_FRAME_STANDARD_MIN = 100;

    private static final int FIRST_FRAME_STANDARD_MAX = 300;

    private static final int SUMMARY_STANDARD_MIN = 500;

    private static final int SUMMARY_STANDARD_MAX = 800;

    private static final int DANMU_STANDARD_MIN = 1000;

    private static final int DANMU_STANDARD_MAX = 2000;


    public void setPendingSize(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
    }


    /**
     * Returns early while already attached so the same view is never added twice.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        // Below Android M there is no overlay permission to check; from M on, nothing happens
        // without the draw-over-apps grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            try {
                initFloatView();
                // Must run before createLayoutParams, which copies x and y into the new
                // parameters; this puts the window at the left edge, 400 dp down.
                setInitialPosition(0, DYDensityUtils.dip2px(400f));
                createLayoutParams();

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.addView(floatView, layoutParams);
                } else {
                    MasterLog.c(TAG, "showFloatView wm is Null ~");
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                ToastUtils.showResId(R.string.pip_no_permission);
            }
        }
    }

    /**
     * Only takes effect when called before show(), because x and y are read in createLayoutParams;
     * a visible window moves through updateLayoutPosition.
     */
    public void setInitialPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay type accepted from Android O on; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.alpha = 1f;
        // Not focusable and not touch modal, so keys go to the app underneath and touches outside
        // the window pass through; the screen stays on while it shows.
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which is what
        // the drag code computes.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = x;
        layoutParams.y = y;
        // Full width with content height, so opening the details list grows the window downward.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void dismiss() {
        MasterLog.c(TAG, "closeFloatView mFloatView : " + floatView);
        if (isShowing()) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // Removes synchronously; nulling both views afterward makes the next show()
                // inflate new views and add the list header again, since the header is only added
                // when headerView is null.
                wm.removeViewImmediate(floatView);
            } else {
                MasterLog.c(TAG, "closeFloatView  wm is Null ~");
            }
            floatView = null;
            headerView = null;
        }
    }

    /**
     * Ignored when not showing; otherwise it changes the shared layoutParams and pushes them to
     * the window.
     */
    private void updateLayoutPosition(int x, int y) {
        if (isShowing()) {
            layoutParams.x = x;
            layoutParams.y = y;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    public boolean isShowing() {
        // A view that exists but was never added, or failed to add, counts as not showing.
        return floatView != null && floatView.getParent() != null;
    }

    private void initFloatView() {
        if (floatView == null) {
            floatView = LayoutInflater.from(context).inflate(R.layout.debug_miaokai_window, null);
        }
        // The listener is set again on every call, replacing any earlier one; the detector's
        // return value decides whether the touch is consumed.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        final TextView btnDetails = floatView.findViewById(R.id.btn_details);
        final ListView lvDetails = floatView.findViewById(R.id.lv_details);
        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lvDetails.getVisibility() == View.VISIBLE) {
                    lvDetails.setVisibility(View.GONE);
                    btnDetails.setText(context.getString(R.string.miaokai_show_details));
                } else {
                    lvDetails.setVisibility(View.VISIBLE);
                    btnDetails.setText(context.getString(R.string.miaokai_hide_details));
                    //显示列表时请求网络诊断
                    requestNetworkDiagnose();
                }
            }
        });

        // The header is added once per inflated list; after dismiss clears headerView, the freshly
        // inflated list gets a new header.
        if (headerView == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.debug_adapter_miaokai_header, null);
            lvDetails.addHeaderView(headerView);
        }

        // Writes zero placeholders on each show so a reopened window does not show earlier
        // figures.
        resetDetails();
    }

    /**
     * Each of the five figures goes through the same steps: grade it against its thresholds, map
     * the grade to a color string, build a details row, then set the matching label's text and
     * color. The danmu grade uses danmuTotalTime, while the other four grade their per-step time.
     */
    private void updateTotalData(MiaokaiTotalData totalData) {
        if (isShowing() && totalData != null) {
            // Strings come from the view's own context; the adapter below gets the instance's
            // application context.
            Context context = floatView.getContext();

            String activityInitStandard = MiaokaiUtil.getQualityLevel(totalData.activityInitTime, ACTIVITY_INIT_STANDARD_MIN, ACTIVITY_INIT_STANDARD_MAX);
            String activityInitTextColor = MiaokaiUtil.getQualityColor(activityInitStandard);
            // The third format argument is the same fixed placeholder string in every row.
            DataItem activityInitDataItem = new DataItem(context.getString(R.string.miaokai_activity_init_time_detail, totalData.activityInitTime, totalData.activityInitTotalTime, "暂无"),
                    context.getString(R.string.miaokai_standard_time, activityInitStandard, ACTIVITY_INIT_STANDARD_MIN, ACTIVITY_INIT_STANDARD_MAX), activityInitTextColor);
            TextView tvActivityInitTime = floatView.findViewById(R.id.tv_activity_init_time);
            tvActivityInitTime.setText(context.getString(R.string.miaokai_activity_init_time, totalData.activityInitTime, totalData.activityInitTotalTime));
            // The color string from MiaokaiUtil must be one Color.parseColor accepts, or this call
            // throws.
            tvActivityInitTime.setTextColor(Color.parseColor(activityInitTextColor));

            String rtmpStandard = MiaokaiUtil.getQualityLevel(totalData.rtmpTime, RTMP_STANDARD_MIN, RTMP_STANDARD_MAX);
            String rtmpTextColor = MiaokaiUtil.getQualityColor(rtmpStandard);
            DataItem rtmpDataItem = new DataItem(context.getString(R.string.miaokai_rtmp_time_detail, totalData.rtmpTime, totalData.rtmpTotalTime, "暂无"),
                    context.getString(R.string.miaokai_standard_time, rtmpStandard, RTMP_STANDARD_MIN, RTMP_STANDARD_MAX), rtmpTextColor);
            TextView tvRtmpTime = floatView.findViewById(R.id.tv_rtmp_time);
            tvRtmpTime.setText(context.getString(R.string.miaokai_rtmp_time, totalData.rtmpTime, totalData.rtmpTotalTime));
            tvRtmpTime.setTextColor(Color.parseColor(rtmpTextColor));

            String p2pStandard = MiaokaiUtil.getQualityLevel(totalData.p2pTime, P2P_STANDARD_MIN, P2P_STANDARD_MAX);
            String p2pTextColor = MiaokaiUtil.getQualityColor(p2pStandard);
            DataItem p2pDataItem = new DataItem(context.getString(R.string.miaokai_p2p_time_detail, totalData.p2pTime, totalData.p2pTotalTime, "暂无"),
                    context.getString(R.string.miaokai_standard_time, p2pStandard, P2P_STANDARD_MIN, P2P_STANDARD_MAX), p2pTextColor);
            TextView tvP2pTime = floatView.findViewById(R.id.tv_p2p_time);
            tvP2pTime.setText(context.getString(R.string.miaokai_p2p_time, totalData.p2pTime, totalData.p2pTotalTime));
            tvP2pTime.setTextColor(Color.parseColor(p2pTextColor));

            String firstFrameStandard = MiaokaiUtil.getQualityLevel(totalData.firstFrameTime, FIRST_FRAME_STANDARD_MIN, FIRST_FRAME_STANDARD_MAX);
            String firstFrameTextColor = MiaokaiUtil.getQualityColor(firstFrameStandard);
            DataItem firstFrameDataItem = new DataItem(context.getString(R.string.miaokai_first_frame_time_detail, totalData.firstFrameTime, totalData.firstFrameTotalTime, "暂无"),
                    context.getString(R.string.miaokai_standard_time, firstFrameStandard, FIRST_FRAME_STANDARD_MIN, FIRST_FRAME_STANDARD_MAX), firstFrameTextColor);
            TextView tvFirstFrameTime = floatView.findViewById(R.id.tv_first_frame_time);
            tvFirstFrameTime.setText(context.getString(R.string.miaokai_first_frame_time, totalData.firstFrameTime, totalData.firstFrameTotalTime));
            tvFirstFrameTime.setTextColor(Color.parseColor(firstFrameTextColor));

            String danmuStandard = MiaokaiUtil.getQualityLevel(totalData.danmuTotalTime, DANMU_STANDARD_MIN, DANMU_STANDARD_MAX);
            String danmuTextColor = MiaokaiUtil.getQualityColor(danmuStandard);
            DataItem danmuDataItem = new DataItem(context.getString(R.string.miaokai_danmu_time_detail, totalData.danmuTime, totalData.danmuTotalTime, "暂无"),
                    context.getString(R.string.miaokai_standard_time, danmuStandard, DANMU_STANDARD_MIN, DANMU_STANDARD_MAX), danmuTextColor);
            TextView tvDanmuTime = floatView.findViewById(R.id.tv_danmu_time);
            tvDanmuTime.setText(context.getString(R.string.miaokai_danmu_time, totalData.danmuTime, totalData.danmuTotalTime));
            tvDanmuTime.setTextColor(Color.parseColor(danmuTextColor));

            if (headerView != null) {
                // The header summary grades the overall first-frame total against 500 and 800 and
                // names the network type from the p2p string.
                String summaryStandard = MiaokaiUtil.getQualityLevel(totalData.firstFrameTotalTime, SUMMARY_STANDARD_MIN, SUMMARY_STANDARD_MAX);
                String summaryTextColor = MiaokaiUtil.getQualityColor(summaryStandard);
                String networkType = MiaokaiUtil.getP2pTypeName(totalData.p2p);
                TextView tvSummary = headerView.findViewById(R.id.tv_summary);
                tvSummary.setText(context.getString(R.string.miaokai_summary, totalData.firstFrameTotalTime, summaryStandard, networkType));
                tvSummary.setTextColor(Color.parseColor(summaryTextColor));
            }

            // Row order here is the list order: activity init, RTMP, P2P, first frame, danmu. A
            // new adapter replaces the old one on each update, so rows never pile up.
            List<DataItem> dataItemList = new ArrayList<>();
            dataItemList.add(activityInitDataItem);
            dataItemList.add(rtmpDataItem);
            dataItemList.add(p2pDataItem);
            dataItemList.add(firstFrameDataItem);
            dataItemList.add(danmuDataItem);
            ListView lvDetails = floatView.findViewById(R.id.lv_details);
            lvDetails.setAdapter(new MiaokaiDataAdapter(this.context, dataItemList));
        }
    }


    public void setTotalData(final MiaokaiTotalData totalData) {
        // The view is read once so the check and the post use the same object even if dismiss
        // clears the field; data is dropped when the window is not attached.
        final View view = floatView;
        if (view != null && view.getParent() != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // updateTotalData checks isShowing again when this runs, so a window dismissed
                    // in between is left untouched.
                    updateTotalData(totalData);
                }
            });
        }
    }

    private void updateNetworkSummary(NetworkDiagnoseBean bean) {
        if (isShowing()) {
            Context context = headerView.getContext();
            TextView tvNetworkResult = headerView.findViewById(R.id.tv_network_summary);
            // A null result shows the network error text in the color MiaokaiUtil gives for its
            // fixed error grade; otherwise packet loss and min, avg and max are shown in black.
            if (bean == null) {
                tvNetworkResult.setTextColor(Color.parseColor(MiaokaiUtil.getQualityColor("异常")));
                tvNetworkResult.setText(context.getString(R.string.miaokai_network_error));
            } else {
                tvNetworkResult.setText(context.getString(R.string.miaokai_network_summary, bean.packetLoss, bean.min, bean.avg, bean.max));
                tvNetworkResult.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Must only be called once floatView is inflated, because it reads floatView directly;
     * initFloatView calls it right after inflating.
     */
    public void resetDetails() {
        Context context = floatView.getContext();
        TextView tvActivityInitTime = floatView.findViewById(R.id.tv_activity_init_time);
        tvActivityInitTime.setText(context.getString(R.string.miaokai_activity_init_time, 0, 0));

        TextView tvRtmpTime = floatView.findViewById(R.id.tv_rtmp_time);
        tvRtmpTime.setText(context.getString(R.string.miaokai_rtmp_time, 0, 0));

        TextView tvP2pTime = floatView.findViewById(R.id.tv_p2p_time);
        tvP2pTime.setText(context.getString(R.string.miaokai_p2p_time, 0, 0));

        TextView tvFirstFrameTime = floatView.findViewById(R.id.tv_first_frame_time);
        tvFirstFrameTime.setText(context.getString(R.string.miaokai_first_frame_time, 0, 0));

        TextView tvDanmuTime = floatView.findViewById(R.id.tv_danmu_time);
        tvDanmuTime.setText(context.getString(R.string.miaokai_danmu_time, 0, 0));

        if (headerView != null) {
            TextView tvSummary = headerView.findViewById(R.id.tv_summary);
            // Dashes fill the summary and network lines until timing data and a diagnosis arrive.
            tvSummary.setText(context.getString(R.string.miaokai_summary, 0, "--", "--"));

            TextView tvNetworkResult = headerView.findViewById(R.id.tv_network_summary);
            tvNetworkResult.setText(context.getString(R.string.miaokai_network_summary, "--", "--", "--", "--"));
        }
    }

    private void requestNetworkDiagnose() {
        // The diagnosis runs on an IO thread and its result is delivered on the main thread, where
        // views may be touched. The subscription is not kept, so it finishes even after dismiss,
        // and updateNetworkSummary then skips it because isShowing is false.
        Observable.just(true)
                .map(new Func1<Boolean, NetworkDiagnoseBean>() {
                    @Override
                    public NetworkDiagnoseBean call(Boolean aBoolean) {
                        return MiaokaiUtil.diagnose();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetworkDiagnoseBean>() {
                    @Override
                    public void call(NetworkDiagnoseBean bean) {
                        updateNetworkSummary(bean);
                    }
                });
    }

    /**
     * Lists prebuilt DataItem rows; getView reuses recycled rows through a ViewHolder kept in the
     * view's tag.
     */
    private static class MiaokaiDataAdapter extends BaseAdapter {
        private List<DataItem> dataItems;
        private Context context;

        MiaokaiDataAdapter(Context context, List<DataItem> dataItems) {
            this.context = context;
            this.dataItems = dataItems;
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
            return dataItems == null ? 0 : dataItems.size();
        }

        @Override
        public Object getItem(int i) {
            return dataItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DataItem dataItem = dataItems.get(i);
            ViewHolder vh;
            if (view == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.debug_adapter_miaokai_item, null);
                vh.detailView = view.findViewById(R.id.tv_data_detail);
                vh.standardView = view.findViewById(R.id.tv_standard);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.detailView.setText(dataItem.dataDetail);
            vh.standardView.setText(dataItem.standard);

            // Both texts use the row's grade color; an unparseable color string makes
            // Color.parseColor throw.
            vh.detailView.setTextColor(Color.parseColor(dataItem.textColor));
            vh.standardView.setTextColor(Color.parseColor(dataItem.textColor));

            return view;
        }
    }

    /**
     * Caches the two text views of a row so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView detailView;
        TextView standardView;
    }

    private static class GestureImpl extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean handle = false;
            if (e1 != null && e2 != null) {
                float xPosition = e2.getRawX();
                float yPosition = e2.getRawY() - DYWindowUtils.getStatusBarHeight();
                //指定x，y为视图左上角坐标
                int x = (int) (xPosition - e1.getX());
                int y = (int) (yPosition - e1.getY());
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }

                DYMiaokaiWindow.getInstance().updateLayoutPosition(x, y);
                handle = true;
            }
            return handle;
        }
    }

}

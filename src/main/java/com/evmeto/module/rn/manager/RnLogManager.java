/*
 * Collects five kinds of React Native debug logs (JS, bridge, HTTP, C++ message, native) into
 * separate LimitLinkedList buffers, each created with a capacity of 1000, and shows them in an
 * app-wide floating window. The add methods may be called from any thread. Each one builds a log
 * item, appends it under a shared lock, then delivers it to registered LogListeners on the UI
 * thread. Listeners page through stored logs with queryLogs, which walks backward from an anchor
 * item under the same lock. Filter and highlight text are stored here so the float's edit fields
 * and the listeners share them.
 */
package com.evmeto.module.rn.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.data.BaseLog;
import com.evmeto.module.rn.data.BridgeLog;
import com.evmeto.module.rn.data.CppMessageLog;
import com.evmeto.module.rn.data.HttpLog;
import com.evmeto.module.rn.data.JsLog;
import com.evmeto.module.rn.data.LimitLinkedList;
import com.evmeto.module.rn.data.NativeLog;
import com.evmeto.module.rn.event.AutoScrollChangedEvent;
import com.evmeto.module.rn.listener.LogListener;
import com.evmeto.module.rn.util.CppMessageUtil;
import com.evmeto.module.rn.utils.JsonUtil;
import com.evmeto.module.rn.utils.NumberUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.utils.InputMethodUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * RN log manager
 */
public class RnLogManager {
    /**
     * Tag that identifies this float to EasyFloat, used both to dismiss it and to open the input
     * method on its edit fields.
     */
    public static final String FLOAT_TAG = "float_tag_log";

    /**
     * Values accepted by the type argument of queryLogs; any other value makes it throw
     * IllegalArgumentException.
     */
    public static final int TYPE_JS = 1;
    public static final int TYPE_BRIDGE = 2;
    public static final int TYPE_HTTP = 3;
    public static final int TYPE_CPP = 4;
    public static final int TYPE_NATIVE = 5;

    /**
     * Start index queryLogs uses when the chosen list is empty, so its backward loop never runs.
     */
    public static final int INVALID_INDEX = -1;
    /**
     * Upper bound on the number of items a single queryLogs call returns.
     */
    public static final int MAX_QUERY_RESULT = 50;

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    /**
     * Keys read from the ReadableMaps passed to addHttpLog: domainUrl comes from options, the rest
     * from params.
     */
    public static final String DOMAIN_URL_KEY = "domainUrl";
    public static final String HEADER_KEY = "header";
    public static final String FILE_KEY = "file";
    public static final String POST_KEY = "post";
    public static final String GET_KEY = "get";

    /**
     * Capacity passed to each of the five log lists.
     */
    private static final int MAX_LOG_SIZE = 1000;

    /**
     * Holder idiom: the instance is created when getInstance first touches InstanceHolder, and JVM
     * class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static RnLogManager instance = new RnLogManager();
    }

    /**
     * Set when the float is created and cleared in hideFloat; it keeps showFloat from creating a
     * second float.
     */
    private boolean floatShowing;

    /**
     * Defaults to on; setAutoScroll broadcasts every change over EventBus.
     */
    private boolean autoScroll = true;

    private String filterText = "";

    private String highlightText = "";

    /**
     * Guards the five log lists, because adds can come from any thread while queryLogs and
     * clearLogs read or empty them.
     */
    private final Object lock = new Object();

    private List<BaseLog> jsLogs;
    private List<BaseLog> bridgeLogs;
    private List<BaseLog> httpLogs;
    private List<BaseLog> cppLogs;
    private List<BaseLog> nativeLogs;

    /**
     * addListener and removeListener assert the UI thread, and dispatchLog moves log delivery onto
     * it.
     */
    private List<LogListener> listeners;


    private RnLogManager() {
        jsLogs = new LimitLinkedList<>(MAX_LOG_SIZE);
        bridgeLogs = new LimitLinkedList<>(MAX_LOG_SIZE);
        httpLogs = new LimitLinkedList<>(MAX_LOG_SIZE);
        cppLogs = new LimitLinkedList<>(MAX_LOG_SIZE);
        nativeLogs = new LimitLinkedList<>(MAX_LOG_SIZE);
        listeners = new ArrayList<>();
    }

    public static RnLogManager getInstance() {
        return InstanceHolder.instance;
    }

    @UiThread
    public void addListener(LogListener listener) {
        UiThreadUtil.assertOnUiThread();
        // Duplicate listeners are ignored, so each one gets a single callback per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @UiThread
    public void removeListener(LogListener listener) {
        UiThreadUtil.assertOnUiThread();
        listeners.remove(listener);
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filter) {
        // A null value is treated as empty.
        if (filter == null)
            filter = "";
        // The comparison ignores case, so a change only in case, e.g. "abc" to "ABC", neither
        // stores the new text nor notifies listeners.
        if (!filterText.equalsIgnoreCase(filter)) {
            filterText = filter;
            notifyFilterChanged();
        }
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlight) {
        if (highlight == null)
            highlight = "";
        // Uses the same case-insensitive check as setFilterText; a highlight change also reaches
        // listeners as onLogStarted.
        if (!highlightText.equalsIgnoreCase(highlight)) {
            highlightText = highlight;
            notifyFilterChanged();
        }
    }

    public boolean getAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Posted even when the value is unchanged, carrying the new state to EventBus subscribers.
        EventBus.getDefault().post(new AutoScrollChangedEvent(this.autoScroll));
    }

    public boolean getFloatShowing() {
        return floatShowing;
    }

    public void showFloat(){
        // Does nothing while a float is already showing or when there is no top activity;
        // floatShowing is set only once an activity is found.
        if(!floatShowing) {
            Activity activity = DYActivityManager.getInstance().getTopActivity();
            if (activity != null) {
                floatShowing = true;
                // The float is pinned at 9/16 of the screen height, e.g. 1080 on a 1920 px screen.
                // Dragging and animation are off, the width matches the parent, and
                // ShowPattern.ALL_TIME keeps it shown across pages.
                EasyFloat.with(activity)
                        .setLocation(0, DYWindowUtils.getScreenHeight() * 9 / 16)
                        .setLayout(R.layout.rn_debug_log_view, new OnInvokeView() {
                            @Override
                            public void invoke(View view) {
                                // Runs with the inflated float view: refreshes the debug menu,
                                // resizes the window, and seeds the two edit fields with the
                                // current filter and highlight text.
                                RnDebugToolManager.getInstance().refreshFloatMenu();
                                WindowManager wm = (WindowManager) DYEnvConfig.ct.getSystemService(Context.WINDOW_SERVICE);
                                // With screen height 1920 and status bar 60,
                                // the height becomes 1920 - 60 - 1080 = 780 px.
                                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
                                // the float fills the space below its top position
                                layoutParams.height = DYWindowUtils.getScreenHeight() - DYWindowUtils.getStatusBarHeight() - DYWindowUtils.getScreenHeight() * 9 / 16;
                                // The new height takes effect only after updateViewLayout pushes
                                // it to the window manager.
                                wm.updateViewLayout(view, layoutParams);
                                final EditText filterEdit = (EditText) view.findViewById(R.id.et_filter);
                                filterEdit.setText(filterText);
                                filterEdit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Focus is requested first, then the input method is
                                        // opened for the float identified by FLOAT_TAG.
                                        filterEdit.requestFocus();
                                        InputMethodUtils.openInputMethod(filterEdit, FLOAT_TAG);
                                    }
                                });
                                final EditText highlightEdit = (EditText) view.findViewById(R.id.et_highlight);
                                highlightEdit.setText(highlightText);
                                highlightEdit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        highlightEdit.requestFocus();
                                        InputMethodUtils.openInputMethod(highlightEdit, FLOAT_TAG);
                                    }
                                });
                            }
                        })
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .setDragEnable(false)
                        .setGravity(Gravity.LEFT | Gravity.TOP)
                        .setAppFloatAnimator(null)
                        .setMatchParent(true, false)
                        .setTag(FLOAT_TAG)
                        .show();
            }
        }
    }

    public void hideFloat() {
        // Listeners are dropped along with the float, so views must register again after the next
        // showFloat.
        if (floatShowing) {
            floatShowing = false;
            listeners.clear();
            EasyFloat.dismissAppFloat(DYEnvConfig.ct, FLOAT_TAG);
        }
    }

    private void dispatchLog(final BaseLog log) {
        // Lets adds come from any thread: on the UI thread listeners are called at once, and
        // otherwise the call is posted there, so log callbacks from here always run on the UI
        // thread.
        if (UiThreadUtil.isOnUiThread()) {
            notifyLogAdded(log);
        } else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyLogAdded(log);
                }
            });
        }
    }

    private void notifyLogAdded(BaseLog log) {
        for (LogListener listener : listeners) {
            listener.onLogAdded(log);
        }
    }

    /**
     * Filter and highlight changes are reported to every listener through onLogStarted.
     */
    private void notifyFilterChanged() {
        for (LogListener listener : listeners) {
            listener.onLogStarted();
        }
    }

    public void clearLogs() {
        // Must run on the UI thread. The lists are emptied under the lock, then each listener gets
        // onLogStopped outside it.
        UiThreadUtil.assertOnUiThread();
        synchronized (lock) {
            jsLogs.clear();
            bridgeLogs.clear();
            httpLogs.clear();
            cppLogs.clear();
            nativeLogs.clear();
        }
        for (LogListener listener : listeners) {
            listener.onLogStopped();
        }
    }

    public void addJsLog(String level, String message) {
        JsLog item = new JsLog(level, message);
        // buildText runs outside the lock, before the item becomes visible to queryLogs.
        item.buildText();
        synchronized (lock) {
            jsLogs.add(item);
        }
        dispatchLog(item);
    }

    public void addBridgeLog(String moduleName, String functionName, Object[] params) {
        // Calls to DYRCTLogModule are not recorded. moduleName must not be null, because equals is
        // called on it.
        if (!moduleName.equals("DYRCTLogModule")) {
            BridgeLog item = new BridgeLog();
            item.moduleName = moduleName;
            item.functionName = functionName;
            if (params != null) {
                // Arrays.asList wraps params without copying, so the log shares that array; null
                // params leave args unset.
                item.args = Arrays.asList(params);
            }
            item.buildText();
            synchronized (lock) {
                bridgeLogs.add(item);
            }
            dispatchLog(item);
        }
    }

    public void addHttpLog(String path, ReadableMap params, ReadableMap options,
                           boolean success, String status, String response) {
        HttpLog item = new HttpLog();
        String domainUrl = options.getString(DOMAIN_URL_KEY);
        // A slash is inserted only when path lacks a leading one, e.g. domainUrl "D" with path
        // "api/x" or "/api/x" both give "D/api/x".
        String url = domainUrl + (path.startsWith("/") ? "" : "/") + path;
        // The joined string must parse as an HTTP URL, because the parse result is used directly.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

        ReadableMap reqGetApiMap = null;
        if (params.hasKey(GET_KEY)) {
            reqGetApiMap = params.getMap(GET_KEY);
        }
        Map getApiMap = null;
        if (reqGetApiMap != null)
            getApiMap = NumberUtil.formatDoubleValues(reqGetApiMap.toHashMap());

        // GET parameters are written into the URL with setQueryParameter, which replaces any
        // parameter of the same name already present; values become strings through
        // String.valueOf.
        if (getApiMap != null) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) getApiMap).entrySet()) {
                httpBuilder.setQueryParameter(entry.getKey(),
                        String.valueOf(entry.getValue()));
            }
        }
        HttpUrl httpUrl = httpBuilder.build();

        ReadableMap reqHeadersMap = null;
        if (params.hasKey(HEADER_KEY)) {
            reqHeadersMap = params.getMap(HEADER_KEY);
        }
        Map headersMap = null;
        if (reqHeadersMap != null)
            headersMap = NumberUtil.formatDoubleValues(reqHeadersMap.toHashMap());

        ReadableMap postMap = null;
        if (params.hasKey(POST_KEY)) {
            postMap = params.getMap(POST_KEY);
        }
        Map postApiMap = null;
        if (postMap != null)
            postApiMap = NumberUtil.formatDoubleValues(postMap.toHashMap());

        // A file or post key makes the method POST even when a get map is also present; otherwise
        // the method is GET.
        if (params.hasKey(FILE_KEY) || params.hasKey(POST_KEY)) {
            item.method = METHOD_POST;
        } else {
            item.method = METHOD_GET;
        }

        item.requestName = path;
        item.url = httpUrl.toString();
        // Headers and the POST body stay null when their keys are absent from params.
        item.headers = headersMap;
        item.extras = postApiMap;
        item.success = success;
        item.status = status;
        item.response = response;
        item.buildText();
        synchronized (lock) {
            httpLogs.add(item);
        }
        dispatchLog(item);
    }

    public void addCppMessage(ReadableMap value) {
        if (value == null)
            return;
        ReadableMap dataMap = value;
        // A map that has no eventType but has a message entry is unwrapped to that inner map;
        // otherwise dataMap is the map itself.
        if (!value.hasKey("eventType") && value.hasKey("message")) {
            dataMap = value.getMap("message");
        }
        if (dataMap == null)
            return;
        // The event name comes from the first one found of: outer type, outer eventType, inner
        // type, inner eventType, else UNKNOWN. E.g. {message:{type:X}} makes dataMap the inner map
        // and eventType X.
        String eventType = "UNKNOWN";
        if (value.hasKey("type")) {
            eventType = value.getString("type");
        } else if (value.hasKey("eventType")) {
            eventType = value.getString("eventType");
        } else if (dataMap.hasKey("type")) {
            eventType = dataMap.getString("type");
        } else if (dataMap.hasKey("eventType")) {
            eventType = dataMap.getString("eventType");
        }
        // "_enterRoom" keeps the whole message, others only the inner data
        if(!"_enterRoom".equals(eventType))
            value = dataMap;
        CppMessageLog item = new CppMessageLog();
        // On any conversion failure the error is logged and nothing is stored or dispatched;
        // jsonBody is indented by 2 spaces.
        try {
            item.eventName = eventType;
            JSONObject mapObject = JsonUtil.toJson(value);
            item.jsonBody = mapObject.toString(2);
            item.sttCode = CppMessageUtil.jsonObjectToString(mapObject);
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
            return;
        }
        item.buildText();
        synchronized (lock) {
            cppLogs.add(item);
        }
        dispatchLog(item);
    }

    public void addNativeLog(int level, String tag, String message) {
        NativeLog item = new NativeLog(level, tag, message);
        item.buildText();
        synchronized (lock) {
            nativeLogs.add(item);
        }
        dispatchLog(item);
    }

    /**
     * Returns up to 50 logs of the given type that match filter, ordered oldest to newest. The
     * scan starts just before anchor, or at the newest log when anchor is null.
     */
    public List<BaseLog> queryLogs(BaseLog anchor, int type, String filter) {
        List<BaseLog> result = new LinkedList<>();
        List<BaseLog> logs = null;
        switch (type) {
            case TYPE_JS:
                logs = jsLogs;
                break;
            case TYPE_BRIDGE:
                logs = bridgeLogs;
                break;
            case TYPE_HTTP:
                logs = httpLogs;
                break;
            case TYPE_CPP:
                logs = cppLogs;
                break;
            case TYPE_NATIVE:
                logs = nativeLogs;
                break;
            default:
                throw new IllegalArgumentException();
        }

        int startIndex;
        synchronized (lock) {
            // start just before the anchor and walk back to older logs
            if (anchor != null) {
                // binarySearch needs logs ordered by ascending logId. If anchor's id is absent,
                // the search returns a negative value and the minus one keeps it negative, so the
                // result is empty. E.g. with ids 10 to 14 and anchor 13 at index 3, startIndex is
                // 2 and indexes 2, 1 and 0 are visited.
                startIndex = Collections.binarySearch(logs, anchor, new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        BaseLog item1 = (BaseLog) obj1;
                        BaseLog item2 = (BaseLog) obj2;
                        return item1.logId - item2.logId;
                    }
                }) - 1;
            } else if (logs.size() > 0) {
                startIndex = logs.size() - 1;
            } else {
                startIndex = INVALID_INDEX;
            }

            for (int i = startIndex; i >= 0; i--) {
                BaseLog item = logs.get(i);
                if (item.matchesFilter(filter)) {
                    // Inserting at the front keeps the result oldest first while the scan runs
                    // newest first; the scan stops as soon as 50 items match.
                    result.add(0, item);
                    if (result.size() == MAX_QUERY_RESULT)
                        return result;
                }
            }
            return result;
        }
    }

}

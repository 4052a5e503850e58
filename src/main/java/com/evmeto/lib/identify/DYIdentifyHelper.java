/*
 * Obtains device identifiers: an OAID from an identifier SDK and the Android ID from system
 * settings. init starts the SDK with this object as its listener, and OnSupport later receives the
 * OAID. The OAID is kept in memory and written to a key-value store, so getOaid can answer from
 * the store before any callback arrives.
 */
package com.evmeto.lib.identify;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.DYKV;

/**
 * OAID/ AndroidId 获取
 *
 */
public class DYIdentifyHelper implements IIdentifierListener {

    private static final String LOG_TAG = "DYOaidHelper";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DYIdentifyHelper instance;
    private String cachedOaid;

    private static final String OAID_KV_MAP_NAME = "kv_map_oaid";
    private static final String OAID_KV_KEY_NAME = "kv_key_oaid";


    public static DYIdentifyHelper getInstance() {
        if (instance == null) {
            synchronized (DYIdentifyHelper.class) {
                if (instance == null) {
                    instance = new DYIdentifyHelper();
                }
            }
        }
        return instance;
    }

    private DYIdentifyHelper() {

    }

    /**
     * 初始化获取移动安全联盟的唯一设备 ID
     **/
    public int init(Context context) {
        // Any exception from either SDK step is logged and reported as -1 instead of an SDK code.
        int status;
        try {
            long start = System.currentTimeMillis();
            JLibrary.InitEntry(context);
            StepLog.log(LOG_TAG, "init time -> " + (System.currentTimeMillis() - start));
            status = initMdidSdk(context);
        } catch (Exception e) {
            StepLog.log(LOG_TAG, "int error ->" + e.getMessage());
            status = -1;
        }
        return status;
    }

    /**
     * 初始化获取移动安全联盟的唯一设备 ID
     **/
    private int initMdidSdk(Context context) {
        // Passes this object as the listener, so the result arrives through OnSupport; the
        // returned code is only logged, and any code not listed falls into the final branch with
        // its value.
        int errValue = MdidSdkHelper.InitSdk(context, true, this);
        //不支持的设备
        if (errValue == 1008612) {
            StepLog.log(LOG_TAG, "getDeviceIds error -> 不支持的设备");
        }
        //加载配置文件出错
        else if (errValue == 1008613) {
            StepLog.log(LOG_TAG, "getDeviceIds error -> 加载配置文件出错");
        }
        //不支持的设备厂商
        else if (errValue == 1008611) {
            StepLog.log(LOG_TAG, "getDeviceIds error -> 不支持的设备厂商");
        }
        //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
        else if (errValue == 1008614) {
            StepLog.log(LOG_TAG, "getDeviceIds error -> 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        }
        //反射调用出错
        else if (errValue == 1008615) {
            StepLog.log(LOG_TAG, "getDeviceIds error -> 反射调用出错");
        } else {
            StepLog.log(LOG_TAG, "getDeviceIds error -> CallFromReflect else : value:" + errValue);
        }
        //返回 SDK 初始化结果码
        return errValue;
    }

    /**
     * SDK 回调：读取 OAID 并缓存到内存和 KV 存储
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // The isSupport flag is not consulted, and only a non-empty OAID replaces the cached and
        // stored value, so an empty reply keeps the previous one.
        if (_supplier == null) {
            StepLog.log(LOG_TAG, "OnSupport error -> supplier is null");
            return;
        }
        String oaid = _supplier.getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            cachedOaid = oaid;
            StepLog.log(LOG_TAG, "getOaid from SDK " + cachedOaid);
            DYKV.getInstance(OAID_KV_MAP_NAME).putString(OAID_KV_KEY_NAME, cachedOaid);
        }

        // The supplier is shut down after every non-null reply, whether or not an OAID was found.
        _supplier.shutDown();
    }

    public String getOaid() {
        // Reads the store only while the cache is empty, with an empty default; an empty result
        // means the store is read again on the next call.
        if (TextUtils.isEmpty(cachedOaid)) {
            String oaid = DYKV.getInstance(OAID_KV_MAP_NAME).getString(OAID_KV_KEY_NAME, "");
            StepLog.log(LOG_TAG, "read oaid from mmkv : " + oaid);
            cachedOaid = oaid;
        }
        return cachedOaid;
    }


    public String getAndroidId(Context context) {
        String andoridId="";
        try {
            // A null context yields "" without touching settings, and a thrown exception leaves
            // the initial "" in place.
            andoridId = context==null?"":Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            StepLog.log(LOG_TAG, "getAndroidId error :" + e.getMessage());
        }
        return andoridId;
    }



}

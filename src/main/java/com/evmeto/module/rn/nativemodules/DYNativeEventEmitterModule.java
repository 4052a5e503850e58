/*
 * Receives named events from JavaScript under the module name DYRNEventEmitterManager and turns
 * the playlist event into native actions. nativeEmit converts the ReadableMap into a Bundle and
 * logs it. It then branches on the event name and, for the playlist event, on the bundle's "type"
 * string. Some actions also read a "bid" from a nested "data" Bundle. The static helpers do the
 * work: one sets a flag in key-value storage, and one opens a React screen from the current top
 * activity.
 */
package com.evmeto.module.rn.nativemodules;

import android.app.Activity;
import android.os.Bundle;

import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.rn.common.Arguments;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.orhanobut.logger.MasterLog;

@ReactModule(name = DYNativeEventEmitterModule.MODULE_NAME)
public class DYNativeEventEmitterModule extends DYBaseJavaModule {
    public final static String MODULE_NAME = "DYRNEventEmitterManager";

    private static final String MSG_NAME_PLAYLIST = "DYRNPlayListNotifyName";
    private static final String MSG_NAME_FISHPOND = "RNFishpondSearchComponent";
    private static final String MSG_NAME_TOPIC_BARRAGE = "RNTopicBarrageComponent";

    public DYNativeEventEmitterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void nativeEmit(String eventName, ReadableMap map) {
        Bundle bundle = Arguments.toBundle(map);

        MasterLog.g("DYNativeEventEmitterModule-", "name: " + eventName);
        // The bundle is checked for null before each use, so an absent body only skips the body
        // log and the playlist branch.
        if (bundle != null) {
            MasterLog.g("DYNativeEventEmitterModule-", "body: " + bundle.toString());
        }

        switch (eventName){
            case MSG_NAME_PLAYLIST:
                if (bundle != null) {
                    String type = bundle.getString("type");

                    // The literal is on the left, so a missing "type" matches no branch and the
                    // event is dropped without error.
                    if ("enterPlayListBookmarkPage".equals(type)) {
                        storePlaylistState();
                    }
                    else if ("createPlayList".equals(type)) {
                        // The id sits one level down. For example, {type: "launchPlayListDetail",
                        // data: {bid: "42"}} yields bid "42". Without data, nothing happens.
                        Bundle data = bundle.getBundle("data");
                        if (data != null) {
                            String bid = data.getString("bid");
                            launchCreatePlayList(bid);
                        }
                    }
                    else if ("launchPlayListDetail".equals(type)) {
                        Bundle data = bundle.getBundle("data");
                        if (data != null) {
                            String bid = data.getString("bid");
                            launchPlayListDetailPage(bid);
                        }
                    }
                    else if ("openAllPlayList".equals(type)) {
                        launchAllPlayListPage();
                    }
                }
                break;
            case MSG_NAME_FISHPOND:
                break;

            case MSG_NAME_TOPIC_BARRAGE:
                break;
        }
    }

    /**
     * These name the key-value map and key under which storePlaylistState records that the
     * bookmark page was entered.
     */
    private static String KV_MAP_PLAYLIST_BOOKMARK = "map_enter_playlist_boommark_page";
    private static String KV_KEY_PLAYLIST_BOOKMARK = "key_enter_playlist_boommark_page";

    public static void launchAllPlayListPage() {
        Activity targetActivity = DYActivityManager.getInstance().getTopActivity();
        if (targetActivity == null) {
            return;
        }

    }

    /**
     * 打开rn某个歌单列表
     */
    public static void launchPlayListDetailPage(String bid) {
        Activity targetActivity = DYActivityManager.getInstance().getTopActivity();
        // Returns early when there is no top activity or when DYStrUtils.isBlankOrNullMatch
        // accepts the bid.
        if (targetActivity == null || DYStrUtils.isBlankOrNullMatch(bid)) {
            return;
        }

        Bundle rbundle = new Bundle();
        // The bid becomes the "bid" argument of the Playlist screen in the DYRNPlatform module.
        rbundle.putString("bid", bid);
        DYRnActivityHelper.openReactScreenWithBundle(targetActivity, "DYRNPlatform", "Playlist", rbundle);
    }

    public static void launchCreatePlayList(String bid) {
        if (DYStrUtils.isBlankOrNullMatch(bid)) {
            return;
        }
        String url = "&bid=" + bid;
    }

    /**
     * 标记已进入歌单书签页
     */
    public static void storePlaylistState() {
        // The write is skipped when no DYKV instance comes back for the map name, and this method
        // only ever stores true.
        DYKV kvImpl = DYKV.getInstance(KV_MAP_PLAYLIST_BOOKMARK);
        if (kvImpl != null) {
            kvImpl.putBoolean(KV_KEY_PLAYLIST_BOOKMARK, true);
        }
    }
}

// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Users' profiles, read from the server. */
public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** The profiles of the identifiers the server knows; forceUpdate makes no difference here. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, final TIMValueCallBack<List<TIMUserProfile>> callBack) {
        JSONObject query = new JSONObject();
        query.put("ids", String.join(",", identifiers));
        TIMManager.getInstance().call("GET", "/im/profiles", query, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object data) {
                List<TIMUserProfile> profiles = new ArrayList<>();
                for (Object o : (JSONArray) data) {
                    profiles.add(new TIMUserProfile((JSONObject) o));
                }
                callBack.onSuccess(profiles);
            }
        });
    }
}

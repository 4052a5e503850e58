// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.List;

/** Groups of the logged-in user: joining, a group's details and its members (ChatRoomEndpoints). */
public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** Joins the group; being a member already answers error 10013. */
    public void applyJoinGroup(String groupId, String reason, final TIMCallBack callBack) {
        JSONObject form = new JSONObject();
        form.put("groupId", groupId);
        form.put("reason", reason);
        TIMManager.getInstance().call("POST", "/im/group/join", form, TIMManager.done(callBack));
    }

    public void getGroupInfo(List<String> groupIds, final TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack) {
        JSONObject query = new JSONObject();
        query.put("ids", String.join(",", groupIds));
        TIMManager.getInstance().call("GET", "/im/group/info", query, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object data) {
                List<TIMGroupDetailInfoResult> result = new ArrayList<>();
                for (Object o : (JSONArray) data) {
                    JSONObject group = (JSONObject) o;
                    result.add(new TIMGroupDetailInfoResult(group.getString("groupId"), group.getString("groupName"),
                            group.getString("groupNotification"), group.getLongValue("memberNum")));
                }
                callBack.onSuccess(result);
            }
        });
    }

    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        JSONObject query = new JSONObject();
        query.put("groupId", groupId);
        TIMManager.getInstance().call("GET", "/im/group/members", query, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object data) {
                List<TIMGroupMemberInfo> result = new ArrayList<>();
                for (Object o : (JSONArray) data) {
                    result.add(new TIMGroupMemberInfo(String.valueOf(o)));
                }
                callBack.onSuccess(result);
            }
        });
    }
}

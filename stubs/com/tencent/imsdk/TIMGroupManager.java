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
    /** How many of a group's latest messages one who enters it gets. */
    static final int RECENT_MESSAGES = 20;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * Joins the group; being a member already answers error 10013. Either way the group's latest
     * messages from before reach the message listeners after the caller heard, as the IM cloud
     * hands a chat room's recent messages to whoever enters it.
     */
    public void applyJoinGroup(String groupId, String reason, final TIMCallBack callBack) {
        JSONObject query = new JSONObject();
        query.put("type", "Group");
        query.put("peer", groupId);
        query.put("count", RECENT_MESSAGES);
        final List<TIMMessage> recent = new ArrayList<>();
        TIMManager.getInstance().call("GET", "/im/list", query, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(Object data) {
                for (Object o : (JSONArray) data) {
                    recent.add(0, TIMMessage.fromJson((JSONObject) o, TIMManager.getInstance().getLoginUser()));
                }
            }
        });
        JSONObject form = new JSONObject();
        form.put("groupId", groupId);
        form.put("reason", reason);
        TIMManager.getInstance().call("POST", "/im/group/join", form, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
                if (code == 10013) {
                    TIMManager.getInstance().deliver(recent);
                }
            }

            @Override
            public void onSuccess(Object data) {
                callBack.onSuccess();
                TIMManager.getInstance().deliver(recent);
            }
        });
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

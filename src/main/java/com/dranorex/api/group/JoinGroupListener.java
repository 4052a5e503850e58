package com.dranorex.api.group;

/**
 * Called by JoinGroupManger when a join or quit request either succeeds or fails.
 */
public interface JoinGroupListener {

    /**
     * 加入部落状态变更通知
     *
     * @param join    true 加入，false 删除
     * @param gid     部落固定id
     * @param success false 加入 请求 接口失败,后续需要进行同步操作
     */
    public void onJoinGroupChange(boolean join, String gid, boolean success);

}

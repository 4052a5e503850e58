/*
 * Body of the getFollowStatus call: a single followed flag.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;

public class FollowResponse implements Serializable {
    public boolean isFollowed;
}

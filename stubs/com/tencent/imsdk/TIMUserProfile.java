// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONObject;

/** A user's public profile: identifier, nickname and avatar address. */
public class TIMUserProfile {

    private final String identifier;
    private final String nickName;
    private final String faceUrl;

    TIMUserProfile(JSONObject json) {
        identifier = json.getString("identifier");
        nickName = json.getString("nickName");
        faceUrl = json.getString("faceUrl");
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}

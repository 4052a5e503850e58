/*
 * Holds the three signing strings, identifier, publicGroup and sign, that UserInfo carries as
 * chatSign. The class is Serializable, and toString prints all three values, sign included.
 */
package com.evmeto.sdk.user.bean;

import java.io.Serializable;

/**
 * 二次校验字段
 */
public class ChatSign implements Serializable {

    /**
     * identifier : xxx
     * publicGroup : xxx
     * sign : xxx
     */

    public String identifier;
    public String publicGroup;
    public String sign;

    @Override
    public String toString() {
        return "ChatSign{" +
                "identifier='" + identifier + '\'' +
                ", publicGroup='" + publicGroup + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

}

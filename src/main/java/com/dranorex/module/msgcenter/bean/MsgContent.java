/*
 * Serializable pairing of a verb string with one ActorsBean.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;

public class MsgContent implements Serializable {

    public String verb;
    public ActorsBean actors;

}

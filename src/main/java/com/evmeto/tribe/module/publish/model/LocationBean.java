/*
 * Serializable pair of plain public strings: a place name and its address.
 */
package com.evmeto.tribe.module.publish.model;

import java.io.Serializable;

public class LocationBean implements Serializable {

    public String name;

    public String address;
}

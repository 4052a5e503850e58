/*
 * Declares an empty class with no fields or methods.
 */
package com.dranorex.module.msgcenter.bean;

public class Constants {

}

/*
 * Declares an empty utility class with no fields or methods.
 */
package com.evmeto.tribe.module.setting.util;

public class AccountBindUtil {
}

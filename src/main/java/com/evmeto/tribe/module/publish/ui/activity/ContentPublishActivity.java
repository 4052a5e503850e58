/*
 * Declares an empty class with no members or behavior.
 */
package com.evmeto.tribe.module.publish.ui.activity;

public class ContentPublishActivity  {
}

/*
 * Shared values for account binding screens: intent extra keys, bind and unbind action types (1
 * and 2), platform identifiers and request codes.
 */
package com.evmeto.tribe.module.setting.activity

/*需要传递的 Extra*/
const val EXTRA_ACTION_TYPE = "account_bind_action_type"
const val EXTRA_PHONE_NUM = "account_bind_phone_num"

const val ACTION_TYPE_BIND = 1
const val ACTION_TYPE_UNBIND = ACTION_TYPE_BIND + 1

const val PLATFORM_WEIXIN = "weixin"
const val PLATFORM_QQ = "qq"

const val REQUEST_CODE_BIND = 1
const val REQUEST_CODE_UNBIND = 2
const val REQUEST_CODE_VERIFY = 3

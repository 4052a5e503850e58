/*
 * Event carrying a single mutable login flag, false until set.
 */
package com.evmeto.api.payment.event;

public class UserInfoEvent {
    public boolean isLogin;
}

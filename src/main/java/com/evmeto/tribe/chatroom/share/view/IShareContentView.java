/*
 * Empty interface for share content views; it declares no methods.
 */
package com.evmeto.tribe.chatroom.share.view;

public interface IShareContentView {
}

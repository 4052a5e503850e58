/*
 * Plain event object carrying one public, mutable string payload named content.
 */
package com.evmeto.api.h5.event;

public class BizcomactEvent {
    public String content;

    public BizcomactEvent(String content) {
        this.content = content;
    }
}

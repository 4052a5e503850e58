/*
 * Serializable holder of four backoff numbers, carried in the backoff field of WsBean.
 */
package com.evmeto.sdk.ws.bean;

import java.io.Serializable;

public class BackoffBean implements Serializable {

    public float factor;
    public int maxDelay;
    public int baseDelay;
    public float jitter;
}

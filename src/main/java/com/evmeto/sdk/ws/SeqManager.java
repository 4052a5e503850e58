/*
 * Holds the shared packet seq counter; after a reset the next seq is 1.
 */
package com.evmeto.sdk.ws;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 包程管理，用于区分协议
 */
class SeqManager {
    public static AtomicInteger sequence = new AtomicInteger(0);
    public static void resetSequence(){
        sequence.set(0);
    }
}

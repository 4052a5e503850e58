/*
 * Empty marker event: its type alone carries the message, and it has no data.
 */
package com.evmeto.module.rn.event;

public class ConnectDevServerActivityDestroyedEvent {

    public ConnectDevServerActivityDestroyedEvent() {
        super();
    }

}

package com.dalroro.tribe.ipc.decode;

import android.content.Intent;

/**
 * Reads the value that an IPC broadcast carries.
 */
public interface IDecoder {
    Object decode(Intent intent) throws Exception;
}

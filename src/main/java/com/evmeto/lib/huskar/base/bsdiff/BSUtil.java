/*
 * Stream helpers for the bsdiff code: one fills a caller's buffer with an exact byte count, and
 * the other drains a whole stream into a new array.
 */
package com.evmeto.lib.huskar.base.bsdiff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BSUtil {
    public static final int HEADER_SIZE = 32;
    public static final int BUFFER_SIZE = 8192;

    /**
     * Repeats the read because one call may return fewer bytes than asked for, and returns false
     * once the stream ends early, e.g. length 32 with only 20 bytes left.
     */
    public static final boolean readFromStream(final InputStream in, final byte[] buffer,
                                        final int offset, final int length)
            throws IOException {
        int totalRead;

        for (totalRead = 0; totalRead < length; ) {
            int read;

            read = in.read(buffer, offset + totalRead, length - totalRead);
            if (read < 0){ /* end of stream before all bytes were read */
                return false;
            }
            totalRead += read;
        }

        return (totalRead == length);
    }

    /**
     * Reads in 8192-byte chunks until read returns -1, and leaves the stream open for the caller.
     */
    public static byte[] inputStreamToByte(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }
}

package com.evmeto.sdk.net.cache;

/**
 * How CacheInterceptor treats one request. A service method passes toString() of a policy in
 * the "cache_policy" request header (HEADER); the interceptor reads and removes it.
 */
public class CachePolicy {

    /**
     * Request header that carries a policy written by toString().
     */
    public static final String HEADER = "cache_policy";

    /**
     * Send the request; when it fails (I/O error or non-2xx status), answer with the last
     * successful response if it is no older than maxAge. Successful responses are stored.
     */
    static final int MODE_NETWORK_ELSE_CACHE = 1;

    /**
     * One of the MODE_ values; any other value turns caching off.
     */
    final int mode;
    /**
     * Cache key; null or empty means the request's method, url and body.
     */
    final String key;
    /**
     * Longest age in milliseconds a stored response may have when it is used.
     */
    final long maxAge;

    public CachePolicy(int mode, String key, long maxAge) {
        this.mode = mode;
        this.key = key;
        this.maxAge = maxAge;
    }

    /**
     * Reads a value written by toString(); returns null for anything else.
     */
    static CachePolicy parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(";", 3);
        if (parts.length != 3) {
            return null;
        }
        try {
            int mode = Integer.parseInt(parts[0]);
            long maxAge = Long.parseLong(parts[1]);
            return new CachePolicy(mode, parts[2].isEmpty() ? null : parts[2], maxAge);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * "mode;maxAge;key", e.g. "1;604800000;" for mode 1, seven days and no key. The key comes
     * last so it may itself contain ';'.
     */
    @Override
    public String toString() {
        return mode + ";" + maxAge + ";" + (key == null ? "" : key);
    }
}

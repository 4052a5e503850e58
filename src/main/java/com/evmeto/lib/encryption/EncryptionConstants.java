package com.evmeto.lib.encryption;

/**
 * Fixed values sent with every signed request.
 */
public class EncryptionConstants {

    /**
     * Client id sent as the "aid" header and signed as the "aid" parameter.
     */
    public static final String AID = "android1";

    /**
     * Value of the "client_sys" parameter in signed urls.
     */
    public static final String CLIENT_SYS = "android";

    /**
     * Value of the "client_sys" query parameter the server sees for this app.
     */
    public static final String SERVER_CLIENT_SYS_VALUE = "android";

    /**
     * Key this app is registered under. Also the default url signing key.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";
}

package tv.douyu.lib.ui.webview;

/**
 * Arguments of a native-to-H5 call: an error code (0 for success), the payload and an optional
 * error message.
 */
public class NativeCallJSArgsBean {
    public int error;
    public Object dada;
    public String message;
}

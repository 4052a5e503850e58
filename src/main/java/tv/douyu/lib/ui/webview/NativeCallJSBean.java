package tv.douyu.lib.ui.webview;

/**
 * One native-to-H5 call, serialized to JSON and handed to the page's nativeCallJS function.
 */
public class NativeCallJSBean {
    /**
     * H5 method to run.
     */
    public String methodName;
    public NativeCallJSArgsBean arguments;
}

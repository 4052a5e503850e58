/*
 * Abstract base that shows both the more button and the refresh button for every subclass.
 */
package tv.douyu.view.activity.webview;

public abstract class CommonWebActivity extends AbstractDYWebActivity {
    private static final String TAG = "CommonWebActivity";

    @Override
    protected boolean showsMoreButton() {
        return true;
    }

    /**
     * 是否有刷新按钮
     */
    @Override
    protected boolean isRefreshShown() {
        return true;
    }
}

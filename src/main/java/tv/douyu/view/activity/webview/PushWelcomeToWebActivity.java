/*
 * Opens a web page identified by an id, with the URL built by MH5APIHelper.getWelcomeUrlWithParams
 * from the id, a token flag and extra parameters. launch packs the id, the token flag and a JSON
 * object string into the intent. endTrace reads them and turns the JSON into a list of name and
 * value parameter beans, which getLoadUrl passes on as an array. Back presses either go to the
 * page's own script handler or close the screen.
 */
package tv.douyu.view.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.h5.net.MH5APIHelper;
import com.evmeto.module.h5.utils.H5Utils;
import com.evmeto.sdk.net.bean.SdkNetParameterBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushWelcomeToWebActivity extends H5WebActivity {

    //跳转页面id
    private String requestId;

    //是否需要token
    private boolean needToken;

    //额外的参数列表
    private List<SdkNetParameterBean> extraParamList;

    private static final String EXTRA_PARAMS = "extraParams";

    /**
     * @param context     上下文
     * @param id          要跳转的页面id
     * @param needToken   是否需要携带token
     * @param extraParams 携带的额外参数
     */
    public static void launch(Context context, String id, boolean needToken, String extraParams) {
        // Unlike the other launchers, the context is used as given, with no null fallback and no
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, PushWelcomeToWebActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("needToken", needToken);
        intent.putExtra(EXTRA_PARAMS, extraParams);
        context.startActivity(intent);
    }

    @Override
    protected void endTrace() {
        super.endTrace();
        requestId = getIntent().getStringExtra("id");
        needToken = getIntent().getBooleanExtra("needToken", false);
        String extraParamsStr = getIntent().getStringExtra(EXTRA_PARAMS);
        //解析传递过来的额外参数
        try {
            // A non-empty string is parsed as a JSON object, and each entry becomes a bean through
            // toString on key and value, so {"a":1} gives one bean ("a","1"). A null value or
            // malformed JSON throws and is caught, keeping the beans added so far.
            if (!TextUtils.isEmpty(extraParamsStr)) {
                extraParamList = new ArrayList<>();
                Map<Object, Object> requestParamMap = JSON.parseObject(extraParamsStr, Map.class);
                Set<Map.Entry<Object, Object>> entry = requestParamMap.entrySet();
                for (Map.Entry<Object, Object> en : entry) {
                    SdkNetParameterBean param = new SdkNetParameterBean(en.getKey().toString(), en.getValue().toString());
                    extraParamList.add(param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getLoadUrl() {
        // Null when no extras were passed; replaced with an empty list so an empty array is sent.
        if (extraParamList == null) {
            extraParamList = new ArrayList<>();
        }
        int length = extraParamList.size();
        return MH5APIHelper.getWelcomeUrlWithParams(requestId, needToken, extraParamList.toArray(new SdkNetParameterBean[length]));
    }


    @Override
    public void onBackPressed() {
        // routeStart comes from the base class; while it is set, back is handed to the page's
        // window.setLocalBack script instead of closing.
        if (routeStart) {
            webView.loadUrl("javascript:window.setLocalBack()");
        }else {
            int activityCount = DYActivityManager.getInstance().getActivityCount();
            // When this is the only activity left, H5Utils.init is called with this activity
            // before it finishes.
            if(activityCount == 1){
                H5Utils.init(this);
            }
            finish();
        }
    }
}

/*
 * Gathers test-environment values and one diagnostic call. It keeps a fixed array of sample image
 * addresses and a one-entry default list taken from that array. Auth key and secret strings sit in
 * mutable static fields. getDetail fetches one item through DetailApi and writes either the parsed
 * bean or the error code and message to the log. Nothing is returned to the caller.
 */
package com.evmeto.tribe.module.details.env;

import android.app.Application;
import android.util.Log;

import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.net.DetailApi;

import java.util.Arrays;
import java.util.List;

/**
 * 测试环境参数工具类
 */
public class EnvUtil {

    /**
     * Holds nine sample addresses. Index 2 feeds defaultImageUrls, so reordering the array changes
     * that default.
     */
    public static final String[] imageUrls =
            {
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315223279&di=92baa0a334103e5b43dc4d20f16171b7&imgtype=0&src=http%3A%2F%2Fhbimg.b0.upaiyun.com%2Fe2e60b3ebfefc3a29a758ffc5d378b9ec2f11f5f2d4fc-igIFMf_fw658",
                    "https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=3522372143,737873470&fm=26&gp=0.jpg",
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571316767778&di=166b7a3c3b658886c2e041d82d5cd40c&imgtype=0&src=http%3A%2F%2Fupload.northnews.cn%2F2013%2F0615%2F1371302745676.jpg",
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315423451&di=a4807af62cc57925d6534e4f633dfdd9&imgtype=0&src=http%3A%2F%2Fhbimg.b0.upaiyun.com%2Ffcab273e899fe56fb46edf02fe3305cefa025eb59bf8b-YGoFAL_fw658",
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571316675830&di=f619c4206167e90945f437d46a2f0376&imgtype=0&src=http%3A%2F%2Fimg.51ztzj.com%2Fupload%2Fimage%2F20180124%2F2018012405_670x419.jpg",
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315463246&di=17760a265217719998d558f808da3ea8&imgtype=0&src=http%3A%2F%2Fi3.sinaimg.cn%2Fty%2F2013%2F0711%2FU9408P6DT20130711153208.jpg",
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315465867&di=4f72a5ea1306d1acc24138aff1ff0780&imgtype=0&src=http%3A%2F%2Fpic11.nipic.com%2F20101202%2F4308872_195607045573_2.jpg",
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315470010&di=f9cf163564028061b60ced7d5dc41775&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fblog%2F201312%2F04%2F20131204143555_ajPYM.jpeg",
                    "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315528193&di=ae1697f487eb72bc7bbbda0fc7124b0c&imgtype=0&src=http%3A%2F%2Fwww.962.net%2Fup%2F2011-8%2F2011883030113429196.jpg"
            };

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException. The field is a non-final static, so any caller can replace
     * the list for every other user.
     */
    public static List<String> defaultImageUrls = Arrays.asList(imageUrls[2]);

    public static void init(Application application) {

    }

    /**
     * These are public, non-final statics, so any assignment changes the value seen everywhere in
     * the process.
     */
    public static String authKey = "YOUR_AUTH_KEY";
    public static String authSecret = "YOUR_AUTH_SECRET";

    /**
     * The call is fire-and-forget: the result never reaches the caller, only the log. Both
     * outcomes log with Log.e under the tag EnvUtil, so a successful load also appears at error
     * level, printed through DetailInfoBean.toString.
     */
    public static void getDetail(String contentId) {
        ServiceGenerator.createHostService(DetailApi.class)
                .getDetailInfo(contentId)
                .subscribe(new APISubscriber<DetailInfoBean>() {
                    @Override
                    public void onNext(DetailInfoBean detailInfoBean) {
                        onDetailLoaded(detailInfoBean);
                    }

                    // Only the code and message supplied by APISubscriber are logged; the
                    // Throwable is not written out.
                    @Override
                    protected void onError(int errorCode, String errorMsg, Throwable throwable) {
                        Log.e("EnvUtil", "getDetail is : code : " + errorCode + " | msg : " + errorMsg);
                    }

                    public void onDetailLoaded(DetailInfoBean detailInfoBean) {
                        Log.e("EnvUtil", "getDetail is : " + detailInfoBean);
                    }
                });
    }
}

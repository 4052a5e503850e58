/*
 * Under the "imageloader_init" key, sets up DYImageLoader with a new OkHttpClient and a logger
 * that forwards to StepLog, then initializes DYManifestUtil.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.dylog.upload.DYLogUploadManager;
import com.evmeto.lib.dylog.upload.UploadLogBean;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.ImageConfig;
import com.evmeto.lib.image.ImageLog;
import com.evmeto.lib.utils.DYManifestUtil;

import okhttp3.OkHttpClient;

@AppInit(initKey = "imageloader_init")
public class ImageLoaderAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        DYImageLoader.initialize(application,
                new ImageConfig.Builder()
                        .setOkHttpClient(new OkHttpClient())
                        .setLog(new ImageLog() {
                            @Override
                            public void log(int level, String tag, String msgBody) {
                                // The level argument is dropped, and only the tag and message body
                                // reach StepLog.
                                StepLog.log(tag, msgBody);
                            }

                            @Override
                            public boolean isEnabled() {
                                // This is evaluated each time it is called, so logging turns on
                                // once the upload config has been fetched with status "1". Before
                                // the config arrives the bean is null and this returns false.
                                UploadLogBean bean = DYLogUploadManager.getInstance().getUploadLogBean();
                                return bean != null && "1".equals(bean.status);
                            }
                        }).build());

        DYManifestUtil.init();
    }
}

/*
 * Provider contract of four methods, each taking a Context: three open calls that differ by page
 * name, title, reuse key, URL and parameter arguments, and one that returns a View.
 */
package com.dalroro.tribe.module.setting.api;

import android.content.Context;
import android.view.View;

import com.evmeto.lib.dyrouter.api.IDYProvider;

public interface IModuleSettingProvider extends IDYProvider {

    public void openSettings(Context context);

    public void openSettingPage(Context context, String pageName, String pageTitle, String reuseKey);

    public void openSettingPageWithParams(Context context, String pageName, String pageTitle, String url, String reuseKey, String parameter);

    public View getSettingView(Context context);
}

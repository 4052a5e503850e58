/*
 * Router provider contract for opening the home screen: without a context, with one, as an
 * activity, or on a named tab.
 */
package com.dranorex.api.home;

import android.content.Context;

import com.evmeto.lib.dyrouter.api.IDYProvider;

public interface IModuleHomeApi extends IDYProvider {

    void openHome();

    void openHomeWithContext(Context context);
    void openHomeActivity(Context context);

    void openHomeWithTab(Context context,String tabName);

}

package com.evmeto.init.common.app;

import android.app.Application;

/**
 * One start-up step, run by AppInitTask in the stage and process its AppInitItem names.
 */
public interface IAppInit {

    void init(Application application);
}

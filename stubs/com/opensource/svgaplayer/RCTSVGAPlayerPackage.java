// Stands in for the React Native package of SVGAPlayer-ReactNative, whose Android part (and the
// SVGAPlayer-Android renderer it needs) no registry this build reaches serves: a package that
// adds no module and no view, so JS finds no SVGA player.
package com.opensource.svgaplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RCTSVGAPlayerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

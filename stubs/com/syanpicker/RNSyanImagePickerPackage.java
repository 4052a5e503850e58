// Stands in for npm react-native-syan-image-picker's package, whose picker screens come from
// PictureSelector, which no registry this build reaches serves: a package that adds no module,
// so JS finds no RNSyanImagePicker (the app's other image picker, com.imagepicker, stays).
package com.syanpicker;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNSyanImagePickerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

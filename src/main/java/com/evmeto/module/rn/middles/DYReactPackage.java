/*
 * Registers four native modules with React Native through a lazy package. Each module is described
 * by a ModuleSpec whose Provider builds the module only when get() is called. All four are built
 * from the ReactApplicationContext passed to getNativeModules. Module metadata comes from a
 * reflection-based info provider rather than from entries listed by hand.
 */
package com.evmeto.module.rn.middles;

import com.evmeto.module.rn.bridge.DYReactBridge;
import com.evmeto.module.rn.nativemodules.DYNativeEventEmitterModule;
import com.evmeto.module.rn.nativemodules.DYRCTNetworkModule;
import com.evmeto.module.rn.nativemodules.DYRNCommonAPIModule;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public class DYReactPackage extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(ReactApplicationContext reactApplicationContext) {
        // Arrays.asList gives a fixed-size list in the order written here, and every anonymous
        // Provider captures the same reactApplicationContext argument.
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(DYRCTNetworkModule.class, new Provider<NativeModule>(){
                    @Override
                    public NativeModule get() {
                        return new DYRCTNetworkModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYNativeEventEmitterModule.class, new Provider<NativeModule>(){
                    @Override
                    public NativeModule get() {
                        return new DYNativeEventEmitterModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRNCommonAPIModule.class, new Provider<NativeModule>(){
                    @Override
                    public NativeModule get() {
                        return new DYRNCommonAPIModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYReactBridge.class, new Provider<NativeModule>(){
                    @Override
                    public NativeModule get() {
                        return new DYReactBridge(reactApplicationContext);
                    }
                })
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Delegates to LazyReactPackage's reflection-based lookup, keyed on this package instance,
        // to supply the module metadata.
        return getReactModuleInfoProviderViaReflection(this);
    }
}

/*
 * Registers twelve native modules with React Native lazily: each ModuleSpec pairs a module class
 * with a Provider that builds the module only when get() is called. Every provider captures the
 * same ReactApplicationContext, so all modules of one React instance share it. Module metadata is
 * not listed here but found by getReactModuleInfoProvider through reflection.
 */
package com.evmeto.sdk.rn;

import com.evmeto.module.rn.nativemodules.DYPerformanceManager;
import com.evmeto.module.rn.nativemodules.DYRCTBuildConfigModule;
import com.evmeto.module.rn.nativemodules.DYRCTCoreEventModule;
import com.evmeto.module.rn.nativemodules.DYRCTDeviceModule;
import com.evmeto.module.rn.nativemodules.DYRCTDotModule;
import com.evmeto.module.rn.nativemodules.DYRCTLogModule;
import com.evmeto.module.rn.nativemodules.DYRCTMeasureTextModule;
import com.evmeto.module.rn.nativemodules.DYRCTNavigatorModule;
import com.evmeto.module.rn.nativemodules.DYRCTToastModule;
import com.evmeto.module.rn.nativemodules.DYRNLoadTrackModule;
import com.evmeto.module.rn.nativemodules.DYRNManager;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.video.module.DYRCTVideoControlModule;

import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public class CommonReactPackage extends LazyReactPackage {
    @Override
    protected List<ModuleSpec> getNativeModules(ReactApplicationContext ctx) {
        // Arrays.asList returns a fixed-size list, so entries cannot be added to it afterward.
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(DYRCTNavigatorModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        // Runs only when the framework asks for this module, not when the package
                        // is created.
                        return new DYRCTNavigatorModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTToastModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTToastModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTCoreEventModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTCoreEventModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTDotModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTDotModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTDeviceModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTDeviceModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTLogModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTLogModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTBuildConfigModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTBuildConfigModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYPerformanceManager.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYPerformanceManager(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRNLoadTrackModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRNLoadTrackModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTVideoControlModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTVideoControlModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRCTMeasureTextModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRCTMeasureTextModule(ctx);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DYRNManager.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DYRNManager(ctx);
                    }
                })
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Looks up, by reflection, the module info provider class generated for this package
        // class; renaming or moving the class breaks that lookup.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}

/*
 * Holds the React packages to start with, built through its Builder. The list is kept by
 * reference, so later changes the caller makes to it show through getReactPackages, and it is null
 * if setReactPackages was never called.
 */
package com.evmeto.sdk.rn;

import com.facebook.react.ReactPackage;

import java.util.List;

public class RnInitConfig {
    private List<ReactPackage> reactPackages;

    private RnInitConfig(Builder builder) {
        reactPackages = builder.reactPackages;
    }

    public List<ReactPackage> getReactPackages() {
        return reactPackages;
    }

    public static final class Builder {
        private List<ReactPackage> reactPackages;

        public Builder() {
        }

        public Builder setReactPackages(List<ReactPackage> reactPackages) {
            this.reactPackages = reactPackages;
            // Returns the builder itself so calls can be chained before build.
            return this;
        }

        public RnInitConfig build() {
            return new RnInitConfig(this);
        }
    }
}

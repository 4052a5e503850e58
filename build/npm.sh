#!/usr/bin/env bash
# Run by the pom in generate-sources, before resources.sh: fetches the npm packages the React Native
# part of the app is built with (pinned below) into target/npm/ with the machine's npm, and puts
# React Native's AAR (shipped inside its npm package) beside the AARs from Maven Central, where
# resources.sh unpacks it like the others. npm's download cache stays in npm's own folder (~/.npm).
# The React Native packages the app registers (middles/DYReactHost.registerPackages) come from npm
# too: their Android Java goes to target/generated-sources/rn-packages (a source root of the pom),
# their resources and manifest to target/aar/npm.<name>/, where resources.sh reads them like an
# unpacked AAR's.
# usage: npm.sh <target dir>
set -euo pipefail
target=$1
packages=(react-native@0.60.6
  react-native-image-picker@0.28.1
  react-native-wheel-picker@1.2.0
  react-native-linear-gradient@2.5.6
  react-native-spring-scrollview@2.0.23
  react-native-image-sequence@0.7.0
  @react-native-community/netinfo@3.2.1
  @react-native-community/async-storage@1.6.1
  react-native-webview@5.12.1
  react-native-video@4.4.5
  react-native-interactable@2.0.1)
mkdir -p "$target/npm" "$target/aar-files"
cd "$target/npm"
for spec in "${packages[@]}"; do
  name=${spec%@*}
  dir=$(echo "${name#@}" | tr '/' '_')
  if [ ! -d "$dir" ]; then
    tgz=$(npm pack --silent --ignore-scripts "$spec" | tail -n 1)
    # the Android part only; a package holds android/ or lib/android/, so tar misses one of them
    mkdir -p "$dir.tmp"
    tar xzf "$tgz" -C "$dir.tmp" --wildcards 'package/package.json' 'package/android/*' 'package/lib/android/*' 2>/dev/null || true
    rm -f "$tgz"
    mv "$dir.tmp/package" "$dir" && rm -rf "$dir.tmp"
  fi
done
cp -u react-native/android/com/facebook/react/react-native/0.60.6/react-native-0.60.6.aar \
  "$target/aar-files/com.facebook.react.react-native.aar"

src=$target/generated-sources/rn-packages
rm -rf "$src" && mkdir -p "$src"
for dir in */; do
  dir=${dir%/}
  [ "$dir" = react-native ] && continue
  main=$dir/android/src/main
  [ -d "$main" ] || main=$dir/lib/android/src/main
  cp -r "$main/java/." "$src/"
  if [ -d "$main/res" ]; then
    rm -rf "$target/aar/npm.$dir" && mkdir -p "$target/aar/npm.$dir"
    cp -r "$main/res" "$main/AndroidManifest.xml" "$target/aar/npm.$dir/"
  fi
done

# What the packages' Gradle builds would make or change: async-storage's BuildConfig with the
# defaults of its build.gradle (6 MB database, shared executor); webview's openFileChooser is
# public, as in the android-all jar the app compiles against, which shows the hidden API.
cat > "$src/com/reactnativecommunity/asyncstorage/BuildConfig.java" <<'EOT'
package com.reactnativecommunity.asyncstorage;

public final class BuildConfig {
  public static final Long AsyncStorage_db_size = 6L;
  public static final boolean AsyncStorage_useDedicatedExecutor = false;
}
EOT
sed -i 's/protected void openFileChooser(/public void openFileChooser(/' \
  "$src/com/reactnativecommunity/webview/RNCWebViewManager.java"

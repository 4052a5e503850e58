#!/usr/bin/env bash
# Run by the pom in generate-sources, before resources.sh: fetches the npm packages the React Native
# part of the app is built with (pinned below) into target/npm/ with the machine's npm, and puts
# React Native's AAR (shipped inside its npm package) beside the AARs from Maven Central, where
# resources.sh unpacks it like the others. npm's download cache stays in npm's own folder (~/.npm).
# usage: npm.sh <target dir>
set -euo pipefail
target=$1
packages=(react-native@0.60.6)
mkdir -p "$target/npm" "$target/aar-files"
cd "$target/npm"
for spec in "${packages[@]}"; do
  name=${spec%@*}
  dir=$(echo "$name" | tr '/@' '__')
  if [ ! -d "$dir" ]; then
    tgz=$(npm pack --silent --ignore-scripts "$spec" | tail -n 1)
    mkdir -p "$dir.tmp" && tar xzf "$tgz" -C "$dir.tmp" package/package.json package/android && rm -f "$tgz"
    mv "$dir.tmp/package" "$dir" && rm -rf "$dir.tmp"
  fi
done
cp -u react-native/android/com/facebook/react/react-native/0.60.6/react-native-0.60.6.aar \
  "$target/aar-files/com.facebook.react.react-native.aar"

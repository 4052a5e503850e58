#!/usr/bin/env bash
# Run by the pom in generate-sources: puts the AARs' classes on the class path, makes R and the
# resource table with Debian's aapt, and tells Robolectric where the app's manifest and resources are.
set -euo pipefail
target=$1
framework=$2
r_packages=$3
cd "$(dirname "$0")/.."

# Each AAR is unpacked to aar/<artifactId>/ and its classes.jar into classes/; AARs that only the
# tests use (test-aar-files/ holds them all) go to test-classes/.
for file in "$target"/aar-files/*.aar "$target"/test-aar-files/*.aar; do
  [ -f "$file" ] || continue
  name=$(basename "$file" .aar)
  dest=classes
  case "$file" in
    */test-aar-files/*) [ -e "$target/aar-files/$name.aar" ] && continue; dest=test-classes ;;
  esac
  rm -rf "$target/aar/$name" && mkdir -p "$target/aar/$name" "$target/$dest"
  unzip -qo "$file" -d "$target/aar/$name"
  [ -f "$target/aar/$name/classes.jar" ] && unzip -qo "$target/aar/$name/classes.jar" -d "$target/$dest"
  [ "$dest" = classes ] || rm -rf "$target/aar/$name"
done

# AARs whose classes alone join the build (classes-aar-files/: the AndroidX supertypes and views of
# React Native), so that their resources don't meet the support library's of the same names.
for file in "$target"/classes-aar-files/*.aar; do
  [ -f "$file" ] || continue
  unzip -p "$file" classes.jar > "$target/classes-aar.jar" && unzip -qo "$target/classes-aar.jar" -d "$target/classes"
  rm -f "$target/classes-aar.jar"
done

res_args=()
packages=$r_packages
for aar in "$target"/aar/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I "$framework" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.waiji.tribe
EOT

#!/bin/bash
# Run by the pom in compile, before javac: compiles the Kotlin of the settings module
# (com/evmeto/tribe/module/setting, com/evmeto/sdk/vr/VrMgr.kt), the upload debug screen (com/evmeto/tribe/sdk/upload/debug) and nothing else, which kotlin-maven-plugin can't do (it takes
# every .kt of the source roots), and the Kotlin events of npm react-native-webview (build/npm.sh). Kotlin reads the Java it uses from the source roots; its classes
# go to kotlin-classes/ (kotlinc ignores a class path entry that is also its output folder) and are
# copied into classes/, where javac and the tests find them.
# usage: kotlin.sh <project dir> <target dir> <local repository> <kotlin version> <compile class path>
set -e
base=$1; target=$2; repo=$3; kv=$4; cp=$5
k=$repo/org/jetbrains/kotlin
compiler=$k/kotlin-compiler/$kv/kotlin-compiler-$kv.jar:$k/kotlin-stdlib/$kv/kotlin-stdlib-$kv.jar
compiler=$compiler:$k/kotlin-script-runtime/$kv/kotlin-script-runtime-$kv.jar:$k/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar
compiler=$compiler:$repo/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar
compiler=$compiler:$repo/org/jetbrains/annotations/13.0/annotations-13.0.jar
out=$target/kotlin-classes
rm -rf "$out"
# The code was written against an SDK whose views were not marked @Nullable.
java -cp "$compiler" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn \
  -jvm-target 1.8 -Xnullability-annotations=@android.annotation:ignore \
  -Xjava-source-roots="$base/src/main/java,$base/stubs,$target/generated-sources/r,$target/generated-sources/rn-packages" \
  -cp "$cp" -d "$out" "$base/src/main/java/com/evmeto/tribe/module/setting" "$base/src/main/java/com/evmeto/sdk/vr/VrMgr.kt" "$base/src/main/java/com/evmeto/tribe/sdk/upload/debug" \
  "$target/generated-sources/rn-packages/com/reactnativecommunity/webview/events"
cp -r "$out/." "$target/classes/"

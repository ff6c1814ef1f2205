#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes on the class path (target/classes), makes R with Debian's aapt
# for the app and for each library package that has resources, and writes the resource APK and the
# test_config.properties through which Robolectric finds it.
set -euo pipefail
framework=$1
target=$2
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/assets"
res_args=(-S src/main/res)
packages=()
for file in "$target"/aar/*.aar "$target"/aar/*.apklib; do
    dir=${file%.*}
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done
# PullToRefresh's extras/ needs R.raw.pull_sound, which the apklib lacks, and nothing uses it
rm -rf "$target"/aar/pulltorefresh/src/com/handmark/pulltorefresh/library/extras
for aar in "$target"/aar/*/; do
    [ -f "$aar/AndroidManifest.xml" ] && [ "${aar%/}" != "$target/aar/pulltorefresh" ] || continue
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -s "$aar/R.txt" ] && [ -d "$aar/res" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
apklib=$target/aar/pulltorefresh
res_args+=(-S "$apklib/res")
packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$apklib/AndroidManifest.xml" | head -n 1)")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res_args[@]}" -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.brivibex.caiyunguanjia
PROPS

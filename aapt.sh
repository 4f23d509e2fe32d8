#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): Maven puts no AAR on a class path, so this unzips
# each copied AAR's classes onto the main or test class path, then runs aapt once for the R classes
# (the app's, dialogs.tools', jc.ads' and each AAR's package) and the resource apk that Robolectric
# reads through test_config.properties.
# Usage: aapt.sh <target dir> <generated R dir> <framework-res.apk>
set -eu
t=$1 r=$2 framework=$3
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$r"
res=() pkgs=dialogs.tools:jc.ads
for scope in compile test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t"/aar/$scope/*.aar; do
    d=$t/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ $scope = compile ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$r" -F "$t/resources.ap_" --extra-packages "$pkgs"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lordevo.newsheadlines\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Maven puts no AAR on a class path: unzip each AAR's classes (and libs/*.jar) into aar-classes
# (kapt's class path) and copy them into the build's classes folder (everyone else's), then let
# Debian's aapt build the resource package and R for the app and for every AAR that has resources.
# Robolectric reads the result through test_config.properties.
set -euo pipefail
build="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
aars="$build/aars"
work="$build/aar"
classes="$build/classes"
aar_classes="$build/aar-classes"
gen="$build/generated-sources/aapt"
mkdir -p "$work" "$classes" "$gen"
# kapt's incremental mode regenerates only what it thinks changed: start it from nothing each build.
rm -rf "$build/generated-sources/kapt" "$build/kaptStubs"

if [ ! -f "$work/.unzipped" ] || [ ! -d "$aar_classes" ] || [ -n "$(find "$aars" -newer "$work/.unzipped" -name '*.aar')" ]; then
  rm -rf "$work" "$aar_classes" && mkdir -p "$work" "$aar_classes"
  for aar in "$aars"/*.aar; do
    name="$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$work/$name"
    for jar in "$work/$name/classes.jar" "$work/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$aar_classes"
    done
  done
  touch "$work/.unzipped"
fi
cp -a -u "$aar_classes/." "$classes/"

res_args=(-S "$root/src/main/res")
packages=()
for dir in "$work"/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$build/resources.ap_" \
  --extra-packages "$extra"

config="$build/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=ru.datapax.yaroslavl
PROPS

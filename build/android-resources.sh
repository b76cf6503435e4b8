#!/usr/bin/env bash
# Unpacks the Android libraries (AARs and the apklib) that Maven copied into $1/libs, puts their classes on the
# class path ($1/classes, $1/test-classes), and runs Debian's aapt on the app's and the libraries' resources:
# R.java for com.fendevia and each library package, and the resource APK that Robolectric loads.
set -euo pipefail
target=$1
app=$(cd "$(dirname "$0")/.." && pwd)/src/main
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/libs/main/*.aar "$target"/libs/main/*.apklib; do
  dir=$target/libs/unpacked/$(basename "$aar")
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/src" ] && mkdir -p "$target/libs/apklib" && rm -rf "$target/libs/apklib/src" && cp -r "$dir/src" "$target/libs/apklib/src"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/libs/test/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$target/libs/$(basename "$aar").jar"
  unzip -qo "$target/libs/$(basename "$aar").jar" -d "$target/test-classes"
done
assets=()
[ -d "$app/assets" ] && assets=(-A "$app/assets")
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" -S "$app/res" "${res[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# aapt writes a Manifest.java for the manifest's permission; the app's own com.fendevia.Manifest stays the only one
rm -f "$target/generated-sources/r/com/fendevia/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$app/AndroidManifest.xml
android_merged_assets=$app/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.fendevia
PROPS

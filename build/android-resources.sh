#!/bin/bash
# Unpacks the Android libraries (AAR, apklib) that Maven copied to target/aar, puts their classes on the
# class path, and runs aapt over the app's and the libraries' resources: R sources and the resource .ap_
# that Robolectric loads (through test_config.properties).
set -e
cd "$(dirname "$0")/.."
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
rm -rf $T/aar-unpacked $T/apklib $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/apklib $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES_ARGS=(-S src/main/res -S stubs/res)
PACKAGES=me.imid.swipebacklayout.lib
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  unzip -qo "$aar" -d "$dir"
  case "$name" in
    androidx.*) dest=$T/test-classes ;;
    *) dest=$T/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PACKAGES="$PACKAGES:$pkg"
  fi
done
for apklib in $T/aar/*.apklib; do
  [ -f "$apklib" ] || continue
  unzip -qo "$apklib" -d $T/apklib
  RES_ARGS+=(-S $T/apklib/res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/apklib/AndroidManifest.xml | head -1)
  PACKAGES="$PACKAGES:$pkg"
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r --extra-packages "$PACKAGES" -F $T/resources.ap_
ABS=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_resource_apk=$ABS/$T/resources.ap_
android_custom_package=com.solsatec.androidclient
PROPS

#!/bin/bash
# Unpacks the AARs Maven copied to target/aars: their classes go on the class path (test-only ones
# into target/test-classes), their resources go with the app's into one aapt run that makes every R
# class and the resource APK that Robolectric loads through test_config.properties.
set -e
T=$PWD/target; X=$T/aar-x; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=(-S src/main/res); PKG=com.PriveRio.FileDirectoryPicker
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d=$X/$n; unzip -qo "$f" -d "$d"
  out=$T/classes; case $n in monitor-*) out=$T/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" '*.class' -d "$out"
  [ "$out" = "$T/classes" ] && [ -d "$d/res" ] || continue
  # Three forms this aapt refuses, rewritten on the unpacked copies only.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  RES+=(-S "$d/res"); PKG=$PKG:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${RES[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$PKG" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.welvirio.videorecorder
P

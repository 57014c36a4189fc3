#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs; $1 = build folder.
# Unpacks each AAR, puts its classes into target/classes (test AARs: target/test-classes),
# runs aapt v1 (R.java for the app and every AAR package + resources.ap_), and writes the
# com/android/tools/test_config.properties that Robolectric's binary-resource mode reads.
set -euo pipefail; shopt -s nullglob
T=${1:-$PWD/target}; S=() P=()
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
unpack() { # $1 = aar, $2 = class output dir
  local d=${1%.aar}; rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/assets/"; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 does not know the <id name="x"/> tag (lifecycle, savedstate): rewrite it
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    S+=(-S "$d/res")
    P+=("$(grep -oE '(^|\s)package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do unpack "$a" "$T/test-classes"; done
cp -r src/main/assets/. "$T/assets/"   # app assets override library assets
M=$PWD/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$M" -S src/main/res "${S[@]}" -A "$T/assets" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${P[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$M
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -oE '(^|\s)package="[^"]+"' "$M" | head -1 | cut -d'"' -f2)
EOF

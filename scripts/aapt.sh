#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each unpacked AAR's classes on the class path
# (target/classes), links src/main/res with the AARs' res through Debian's aapt into every R class and
# the resources apk, and names that apk for Robolectric in com/android/tools/test_config.properties.
set -euo pipefail
target=$1 framework=$2
root=$(cd "$target/.." && pwd)
classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$classes/com/android/tools" "$gen"
res=(-S "$root/src/main/res") packages=(com.dramenia.base com.zalnotra cn.jzvd)
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}/
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    # this aapt reads ids only in the <item type="id"> form
    find "$aar" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n1)
  # constraintlayout's values define attributes twice for this aapt: its res stays out.
  case "$pkg" in ''|androidx.constraintlayout*) continue ;; esac
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then res+=(-S "${aar}res"); fi
  packages+=("$pkg")
done
mkdir -p "$root/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.dramenia.client
PROPS

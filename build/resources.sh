#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and builds R and the resource apk with Debian's aapt2.
# $1: the build directory. Main AARs go to classes/, test-only AARs to test-classes/.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/res-flat"
mkdir -p "$T/aar-x" "$T/res-flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  out=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
    res+=(-R "$T/res-flat/$name.zip")
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml "${res[@]}" -R "$T/res-flat/app.zip" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --java "$T/generated-sources/r" --extra-packages "$extra" -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=bc.leg.us
PROPS

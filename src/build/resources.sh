#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes, or target/test-classes for the test AARs) and runs Debian's aapt
# over the app's resources and theirs: R.java for the app and each library package, and the
# resources apk that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
T=$(realpath "$1")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
U="$T/aar/unpacked"
rm -rf "$U" "$T/generated-sources/r"
mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    local d="$U/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# aapt v1 does not take three aapt2-era forms found in the libraries' resources
find "$U" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g' {} +
find "$U" -path '*/res/values*/*.xml' -exec sed -i -E 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
find "$U" -path '*/res/*/*.xml' -not -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

RES=(-S src/main/res)
PACKAGES=()
for d in "$U"/material-* $(ls -d "$U"/* | grep -v '/material-'); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PACKAGES+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${RES[@]}" -A src/main/assets -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F "$T/resources.ap_"

printf '%s\n' "android_resource_apk=$T/resources.ap_" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_merged_assets=$PWD/src/main/assets" > "$T/test-classes/com/android/tools/test_config.properties"

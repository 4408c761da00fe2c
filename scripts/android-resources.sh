#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar-files, puts their classes on the class path
# (<target>/classes), and links the app's, the stand-ins' and every AAR's resources with aapt into
# R classes (<target>/generated-sources/r) and <target>/resources.ap_ for Robolectric.
# Usage: android-resources.sh [build directory, default target]
set -euo pipefail
top=$(pwd)
target="${1:-$top/target}"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S src/main/res -S stubs/res)
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # unzip exits 11 when a jar holds nothing but the excluded META-INF (support-v4 is empty)
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  # androidx (for EasyPermissions) brings classes only: its resources would overlay support 28's
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# Assets: the app's own, plus the database built from its readable schema
rm -rf "$target/assets"
mkdir -p "$target/assets/databases"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
python3 - "$target/assets/databases/barcode_to_sheet.db" <<'PY'
import sqlite3, sys
db = sqlite3.connect(sys.argv[1])
db.executescript(open("src/main/sql/barcode_to_sheet.sql").read())
db.close()
PY
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  "${res_args[@]}" \
  -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galsara.barcodetosheetbusiness
PROPS

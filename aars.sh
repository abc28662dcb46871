#!/usr/bin/env bash
# Unpacks the classes of every AAR into target/classes and makes R (de.vmapit and each AAR's package) with aapt.
set -e
target=$1 gen=$2; shift 2
mkdir -p "$target/classes" "$target/aars" "$gen"
res=() pkgs=()
for aar in "$@"; do
  d=$target/aars/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/gba.ap_" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

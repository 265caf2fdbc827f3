#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes, their
# res folders are handed to Debian's aapt, which makes R of com.example.kmpf and of each AAR
# package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aar
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir="$out/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  abs=$(realpath "$aar")
  (cd "$dir" && jar xf "$abs")
  if [ -f "$dir/classes.jar" ]; then
    (cd target/classes && jar xf "../../$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_

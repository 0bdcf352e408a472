#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), then one aapt call
# writes R for every package the code imports R from and the resource apk Robolectric reads.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/aar" "$target/aar-classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=com.melnetro.android.lib:com.melnetro.android.readerlib:com.bravadex.android.service
packages+=:com.bravadex.android.core.imageloader:com.ali.user.mobile.ui
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] || continue
    unzip -qo "$jar" -d "$target/aar-classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ] # 11: no META-INF to leave out
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=":$pkg"
  fi
done
cp -r "$target/aar-classes/." "$target/classes/"
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$target/test-aar.jar"
  unzip -qo "$target/test-aar.jar" -d "$target/test-classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  "${asset_args[@]}" -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package com.melnetro.android.main --extra-packages "$packages"

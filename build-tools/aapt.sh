#!/usr/bin/env bash
# Makes R.java for the app's packages and every AAR package with resources, and the resource
# APK that Robolectric loads, with Debian's aapt 1 against its framework-res.apk.
# aapt.sh MANIFEST RES_DIR ASSETS_DIR EXPLODED_AARS_DIR AAR_PACKAGES_FILE GEN_DIR APK
set -euo pipefail
manifest=$1 res=$2 assets=$3 exploded=$4 packages=$5 gen=$6 apk=$7
framework=/usr/share/android-framework-res/framework-res.apk
extra=qsbk.app.core:qsbk.app.live:qsbk.app.message:qsbk.app.pay:qsbk.app.feed
while read -r p; do [ -n "$p" ] && extra="$extra:$p"; done < "$packages"
args=()
for dir in "$exploded"/*/res; do [ -d "$dir" ] && args+=(-S "$dir"); done
mkdir -p "$gen" "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -S "$res" "${args[@]}" \
  -A "$assets" -I "$framework" -J "$gen" --extra-packages "$extra" -F "$apk"

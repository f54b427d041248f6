#!/bin/sh
# Unpacks the AARs copied to $1/aar, puts their classes into $1/classes and makes R and $1/resources.ap_ with aapt.
# Usage: tools/aapt.sh <target dir> <project dir>
set -e
target="$1"; base="$2"
mkdir -p "$target/classes" "$target/generated-sources/r"
cd "$target/aar"
S=""; P=""
for a in *.aar; do
    d="${a%.aar}"
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$target/classes"; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        S="$S -S $d/res"
        P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $S --extra-packages "${P#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

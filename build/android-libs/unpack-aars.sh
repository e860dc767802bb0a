#!/bin/sh
# Unpacks each AAR copied to $1/aars into $1/aar/<name> (res, manifest, R.txt for aapt)
# and its classes.jar (and libs/*.jar) into $1/classes, which becomes this module's jar.
set -e
t=$1
rm -rf "$t/aar" "$t/classes"
mkdir -p "$t/aar" "$t/classes"
for a in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$a" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
    done
done
rm -rf "$t/classes/META-INF/MANIFEST.MF"

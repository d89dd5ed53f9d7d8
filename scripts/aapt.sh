#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes where javac and the tests see them (target/classes), then runs
# Debian's aapt over the app's resources and assets and the AARs' res: R.java for every library
# package and target/resources.ap_, the resource table that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    unzip -qqo "$d/classes.jar" -d "$t/classes"
    for jar in "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$t/classes"; fi
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    # The androidx resources clash with the support library's; their classes stay.
    case "$(basename "$d")" in androidx.*) continue ;; esac
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS

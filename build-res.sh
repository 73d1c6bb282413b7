#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path and compiles the resources with aapt
# (see README): AndroidX R sources go to target/generated-sources/aapt, Robolectric reads the
# resource apk named in test_config.properties.
set -eu
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/gen $T/generated-sources/aapt
mkdir -p $T/aar $T/gen $T/generated-sources/aapt $T/classes $T/test-classes/com/android/tools
RES=(); PKGS=()
for f in $T/aar-files/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/gen \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
(cd $T/gen && find androidx -name R.java -exec cp --parents {} ../generated-sources/aapt \;)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.diatrue
EOP

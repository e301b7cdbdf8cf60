#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aar-files,
# puts their classes on the class path (target/classes), makes R and target/resources.ap_ with aapt,
# and writes the file that tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
rm -rf target/aars target/generated-sources/r
mkdir -p target/aars target/classes target/generated-sources/r target/test-classes/com/android/tools
res_dirs=()
packages=()
for aar in target/aar-files/*.aar; do
    dir=target/aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    rm -rf target/classes/META-INF
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# AARs only the tests use (Robolectric's androidx.test): their classes go to target/test-classes.
for aar in target/test-aar-files/*.aar; do
    [ -f "target/aar-files/$(basename "$aar")" ] && continue
    dir=target/aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d target/test-classes
done
rm -rf target/test-classes/META-INF
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F target/resources.ap_
# The project writes its own Manifest class (src/main/java/com/pelretor/homeLife/Manifest.java).
rm -f target/generated-sources/r/com/pelretor/homeLife/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.pelretor.homeLife
PROPS

#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars, puts their classes on the class paths, and runs Debian's aapt
# over the app's and the AARs' resources: R.java for every package and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $fw ]; then apt-get update -q && apt-get install -y -q aapt android-framework-res; fi
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res); pkgs=()
for aar in $t/aars/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -q -o "$aar" -d "$d"
        # androidx.test comes with Robolectric: its classes belong to the test class path only.
        case $(basename "$d") in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $out -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
        done
        # aapt v1 rejects three constructs of newer AARs.
        [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
            -e 's#"@id/#"@+id/#g' {} +
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --no-crunch -M src/main/AndroidManifest.xml -I $fw \
    "${res[@]}" --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.seltarel.cutpic
PROPS

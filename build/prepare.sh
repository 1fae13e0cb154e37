#!/usr/bin/env bash
# What the Android build would do before javac: unpack the AARs (classes onto the class path), run Debian's aapt
# over the app's and the AARs' resources (R.java and the binary resource package Robolectric loads), build the
# native stand-ins, and write the hosts file that points the app's server name at the stub server.
# Usage: prepare.sh <build dir> <stub server ip>
set -euo pipefail
out=$1
ip=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r" "$out/native" "$out/aars"

res=()
pkgs=()
for aar in "$out"/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$out/classes" && jar xf "$jar")
        done
        touch "$dir/.unpacked"
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$out/classes/META-INF" "$out/classes/module-info.class"

# androidx.core declares again what support-compat declares (styleables whose attributes clash): keep one copy
core=$out/aars/androidx.core.core-1.3.0/res/values/values.xml
python3 - "$core" "$out/aars/com.android.support.support-compat-28.0.0/res/values/values.xml" <<'PY'
import sys, xml.etree.ElementTree as ET
core, compat = ET.parse(sys.argv[1]), ET.parse(sys.argv[2])
seen = {(e.tag, e.get('name')) for e in compat.getroot()}
for e in list(core.getroot()):
    if (e.tag, e.get('name')) in seen:
        core.getroot().remove(e)
core.write(sys.argv[1], encoding='utf-8', xml_declaration=True)
PY

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.lanvotia.colavideo
PROPS

for lib in QuCore QuCore-ThirdParty; do
    gcc -shared -fPIC -o "$out/native/lib$lib.so" "$base/stubs/native/qucore.c"
done

echo "$ip www.video-service.example" > "$out/hosts"

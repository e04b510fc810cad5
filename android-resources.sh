#!/usr/bin/env bash
# Makes what the Android build tools would: unpacks the support-library AARs onto the class path,
# runs aapt over the app's resources and theirs (R classes and the binary resource package), and
# tells Robolectric where the manifest and that package are.
set -euo pipefail
mkdir -p "$1"
out=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/tmp" "$out/generated-sources/r"
res=() packages=()
for aar in $(find "$out/aar" -name '*.aar' | sort); do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir.tmp" && (cd "$dir.tmp" && jar xf "$aar") && mv "$dir.tmp" "$dir"
    fi
    # androidx.test:monitor is Robolectric's, so it goes on the test class path only.
    case "$aar" in
        */androidx/test/*) dest="$out/test-classes" ;;
        *) dest="$out/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        (cd "$dest" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$dest" = "$out/classes" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I "$framework" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.owl.ezns
PROPS

#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes, or target/test-classes for test-scope AARs), makes R.java for the app
# and every library package with Debian's aapt, and writes the resource apk and the config that
# Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
app_package=zalvotia.net.cn.ianemometer
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/android"
res_args=()
packages=()
for aar in "$target"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$lib" ] && (cd "$classes" && jar xf "$lib")
        done
        rm -rf "$classes/META-INF"
        if [ -d "$dir/res" ]; then
            # aapt v1 with the API-29 framework rejects android:lStar (API 31) and <id name="x"/>.
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
                -e 's#<attr name="android:lStar"/>##g' \
                -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/android/resources.ap_" 2>&1 | grep -v 'Invalid ID 0x00000000' || true
[ -f "$target/android/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# androidx.core reads R.styleable.ColorStateListItem_android_lStar, which went with the attribute above.
grep -rl 'ColorStateListItem_lStar' "$target/generated-sources/r" | xargs -r sed -i \
    's/\(public static final int \)ColorStateListItem_lStar = \([0-9]*\);/&\n        \1ColorStateListItem_android_lStar = \2;/'

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=$app_package
EOF

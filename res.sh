#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar and
# target/aar-test, puts their classes on the class path, and has Debian's aapt make R and
# target/resources.ap_ from the app's resources first, then the AARs'.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/generated-sources/r
libres=()
pkgs=()
for aar in target/aar/*/*.aar target/aar-test/*/*.aar; do
    [ -f "$aar" ] || continue
    dir=$(dirname "$aar")
    case "$aar" in
        target/aar-test/*) out=target/test-classes ;;
        *) out=target/classes ;;
    esac
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qn "$jar" -x 'META-INF/*' -d "$out" | { grep -v 'caution: excluded' || true; }
        fi
    done
    if [ "$out" = target/classes ] && [ -d "$dir/res" ]; then
        libres+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r ${extra:+--extra-packages "$extra"} \
    -F target/resources.ap_

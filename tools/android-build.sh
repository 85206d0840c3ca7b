#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt (run by Maven in
# generate-sources). Runtime AARs go to target/classes, test-only ones to target/test-classes.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() { # aar file, classes destination
    local d="$t/aar/$(basename "$1" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [[ -f $j ]] || continue
        unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [[ $? -eq 11 ]]
    done
}
for a in "$t"/aar-files/runtime/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar-files/test/*.aar; do
    [[ -f "$t/aar-files/runtime/$(basename "$a")" ]] || unpack "$a" "$t/test-classes"
done
# for compiling single files by hand: the dependencies and the unpacked AAR classes
printf ':%s/%s/classes' "$PWD" "$t" >> "$t/classpath.txt"
res=() pkgs=()
for m in "$t"/aar/*/AndroidManifest.xml; do
    d=$(dirname "$m")
    [[ -f "$t/aar-files/runtime/$(basename "$d").aar" ]] || continue
    [[ -d $d/res ]] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
(IFS=:; echo "${pkgs[*]}") > "$t/aar/packages.txt"
# aapt takes one -A: the main assets, plus the test-only ones (src/test/assets) when present,
# merged into target/assets. Only the resources.ap_ that Robolectric reads gets them.
assets=()
rm -rf "$t/assets"
for d in src/main/assets src/test/assets; do
    [[ -d $d ]] && mkdir -p "$t/assets" && cp -r "$d"/. "$t/assets"/
done
[[ -d $t/assets ]] && assets=(-A "$t/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I "$fw" --extra-packages "$(cat "$t/aar/packages.txt")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.fenvitor.player.library
PROPS

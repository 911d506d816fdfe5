#!/usr/bin/env bash
# Build glue, run by Maven (pom.xml): unpacks each AAR listed in the classpath file $1, its
# classes into target/classes and its res/ beside it, then packs the app's resources with every
# AAR's into target/app.ap_ and writes the libraries' R classes to target/generated-sources/r.
set -euo pipefail
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=()
packages=()
IFS=: read -ra aars < "$1" || true
for aar in "${aars[@]}"; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes"
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # aapt 1 reads <item type="id" name="x"/>, not the newer <id name="x"/>.
        find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/app.ap_" \
    -J "$out/generated-sources/r" --custom-package androidx.appcompat \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the AARs that maven-dependency-plugin copied to
# target/aar-main and target/aar-test, puts their classes on the class path (target/classes,
# target/test-classes) and has Debian's aapt make R.java and target/resources.ap_ from
# src/main/res and the libraries' res folders.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=(-S src/main/res)
packages=()
for scope in main test; do
    dest="$T/classes"
    [ "$scope" = test ] && dest="$T/test-classes"
    for aar in "$T/aar-$scope"/*.aar; do
        [ -f "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$T/aar/$name"
        unzip -qqo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest"
        done
        # Only androidx and the other libraries' resources: the old support library's clash with them.
        case "$name" in com.android.support.*|android.arch.*) continue ;; esac
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt 10 does not know <id name="x"/> in values files
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

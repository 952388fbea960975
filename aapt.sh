#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes into target/classes, and links the app's and their resources with Debian's
# aapt into target/app.ap_ and the R classes in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/aar-ids $T/aar-id-names $T/generated-sources/r
mkdir -p $T/aar $T/aar-ids/values $T/classes $T/generated-sources/r $T/assets

res=()
pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qqo "$d/classes.jar" -d $T/classes
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        awk '$2 == "id" { print $3 }' "$d/R.txt" >> $T/aar-id-names
    fi
    if [ -d "$d/res" ]; then
        # aapt 1 knows neither <id> tags nor format= on android: attributes in declare-styleable.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res+=(-S "$d/res")
    fi
done

# Declared up front, so that layouts may name an @id/ before the view that defines it.
{
    echo '<resources>'
    sort -u $T/aar-id-names | sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > $T/aar-ids/values/ids.xml

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -S $T/aar-ids \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J $T/generated-sources/r \
    -F $T/app.ap_

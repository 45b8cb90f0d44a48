#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes on the class path (target/classes; androidx.test's in
# target/test-classes), and links the app's and the libraries' resources with Debian's aapt 1
# into target/generated-sources/r (R classes) and target/resources.ap_ (read by Robolectric).
set -euo pipefail
t=target
lib=$t/aar-res
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$lib" "$t/generated-sources/r"
mkdir -p "$lib/ids/values" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

resources=()
packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$lib/$name
    unzip -qo "$aar" -d "$dir"
    classes=$t/classes
    case $name in monitor-* | espresso-*) classes=$t/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 reads neither <id name=".."/> nor a format on an android: attr in a styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        resources+=(-S "$dir/res")
    fi
    # The sources hold com.android.billingclient.R themselves.
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -s "$dir/R.txt" ] && [ "$package" != com.android.billingclient ]; then
        packages+=("$package")
    fi
done

# Every id that a library names is declared first, so that forward @id references link.
{
    echo '<resources>'
    cat "$lib"/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
    echo '</resources>'
} > "$lib/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res -S "$lib/ids" "${resources[@]}" \
    -A src/main/assets -I "$framework" -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --output-text-symbols "$t" -F "$t/resources.ap_"

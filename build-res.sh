#!/usr/bin/env bash
# Build step, run by pom.xml with the dependencies' classpath: unpacks each AAR on it into
# target/aar, extracts its classes into target/aar-classes, then makes R (the app's and each
# library's) and the resource package target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/aar-classes target/generated-sources/r
cd target
res=() packages=()
IFS=: read -ra jars <<< "$1"
for file in "${jars[@]}"; do
    [[ $file == *.aar ]] || continue
    aar=aar/$(basename "$file" .aar)
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    [ -f "$aar/classes.jar" ] && (cd aar-classes && jar xf "../$aar/classes.jar")
    if [ -d "$aar/res" ]; then
        # Debian's aapt reads an id entry only in its <item type="id"> form.
        [ -f "$aar/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/' "$aar/res/values/values.xml"
        res+=(-S "$aar/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    # androidx.fragment's R is the project's own src/main/java/androidx/fragment/R.java.
    [ "$package" = androidx.fragment ] || packages+=("$package")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_

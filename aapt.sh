#!/usr/bin/env bash
# Unpacks the AARs into target/classes and makes each package's R and the resource apk that Robolectric reads.
set -e
res=() pkgs=()
for a in target/dependency/*.aar; do
    d=${a%.aar}
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
grep -rl '<id name=' target/dependency/*/res | xargs -r sed -i 's/<id name=/<item type="id" name=/'
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/r -F target/res.apk
javac -d target/classes $(find target/r -name '*.java')

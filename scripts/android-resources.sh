#!/bin/sh
# Unzips the AARs that Maven copied to target/aars (classes into target/classes, resources beside them)
# and makes the R classes and the resources apk with Debian's aapt.
# Argument: the code's R packages, separated by colons.
set -e
packages="$1"
res="-S src/main/res"
mkdir -p target/classes target/aar target/generated-sources/r
for aar in target/aars/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "target/aar/$name" && mkdir -p "target/aar/$name"
    (cd "target/aar/$name" && jar xf "../../../$aar")
    [ -f "target/aar/$name/classes.jar" ] && (cd target/classes && jar xf "../aar/$name/classes.jar")
    [ -d "target/aar/$name/res" ] && res="$res -S target/aar/$name/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar/$name/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res $assets \
    -J target/generated-sources/r --extra-packages "$packages" -F target/idleinvestor.apk

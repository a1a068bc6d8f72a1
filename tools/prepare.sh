#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the classes.jar of the served AARs, and has
# Debian's aapt make R.java and the resource table that Robolectric reads.
set -euo pipefail
repo="$1"
cd "$(dirname "$0")/.."
mkdir -p target/classes target/aar target/generated-sources/r target/test-classes/com/android/tools
unpack() { # group-path artifact version -> classes.jar into target/aar/<artifact>.jar
    local aar="$repo/$1/$2/$3/$2-$3.aar"
    unzip -p "$aar" classes.jar > "target/aar/$2.jar"
}
unpack com/tencent/mm/opensdk wechat-sdk-android 6.8.0
unpack com/aliyun/dpa oss-android-sdk 2.9.5
unpack androidx/test monitor 1.8.0
for jar in wechat-sdk-android oss-android-sdk; do
    (cd target/classes && unzip -qo "../aar/$jar.jar" -x 'META-INF/*' 2>/dev/null || true)
done
aapt package -f -m --auto-add-overlay --extra-packages indi.shengl \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > target/test-classes/com/android/tools/test_config.properties

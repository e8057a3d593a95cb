#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes onto target/classes),
# runs aapt over the app's and the AARs' resources (R.java into target/generated-sources/r, the
# resource package target/app.ap_) and writes the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets
stamp=$T/app.ap_
fresh=yes
for aar in $T/aar/*.aar; do [ -d "${aar%.aar}" ] || fresh=no; done
if [ $fresh = yes ] && [ -f $stamp ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aar -newer $stamp -print -quit 2>/dev/null)" ]; then
  exit 0
fi
res=(); pkgs=com.facebook:com.facebook.ads
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs="$pkgs:$p"
done
rm -f $T/classes/R.class
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $FW -J $T/generated-sources/r --extra-packages "$pkgs" -F $stamp
root=$(pwd); case $T in /*) ap=$stamp;; *) ap=$root/$stamp;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$ap
android_merged_assets=$root/src/main/assets
android_custom_package=com.makefriends.status.video
EOT

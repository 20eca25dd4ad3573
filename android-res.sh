#!/bin/sh
# Android resources + AARs for a plain Maven build (no Gradle). Run by exec-maven-plugin
# in generate-sources, working directory = project root.
#   usage: sh android-res.sh [extra.app.package ...]   (packages that get their own R copy)
# In : AndroidManifest.xml, res/, [assets/], target/aars/*.aar (maven-dependency-plugin)
# Out: target/classes         <- classes.jar (+ libs/*.jar) of every AAR
#      target/test-classes    <- classes.jar of androidx.test.* AARs (Robolectric's own)
#      target/generated-sources/r  <- R.java for the manifest package, the extra app
#                                     packages and every AAR package that has resources
#      target/resources.ap_   <- resource apk for Robolectric (binary resources mode)
#      target/test-classes/com/android/tools/test_config.properties
# Needs: aapt, unzip, framework-res.apk (Debian: apt-get install -y aapt android-framework-res unzip)
set -eu
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
res="-S src/main/res"          # app res first: left-most wins, AAR res are overlays
pkgs=$(echo "$@" | tr ' ' :)
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  case ${d##*/} in
    androidx.test.*) unzip -qo "$d/classes.jar" -d $T/test-classes; continue ;;
  esac
  unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
pkgs=$(echo "$pkgs" | tr : '\n' | grep . | sort -u | paste -sd: -)

assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" $res $assets \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$app
PROPS

#!/bin/sh
# Unpacks AAR classes into target/classes, compiles resources with Debian's aapt and writes Robolectric's test config.
set -e
T=target; U=$T/aar; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for a in $U/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && unzip -q -o ../../../$a)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    grep -rl '<id name' $d/res | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<E2
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=bible.king.james.francaise.gratuit
E2

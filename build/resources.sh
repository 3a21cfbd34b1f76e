#!/bin/bash
# Unpacks the AARs, merges their resources with the app's through Debian's aapt into R classes,
# puts their classes on the class path and tells Robolectric where the app's resources are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(-S src/main/res -S build/support-res)
PKGS=()
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n
  if [ ! -d $d ]; then
    mkdir -p $d && unzip -qo $a -d $d
    if [ -d $d/res ]; then
      find $d/res -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
      find $d/res -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
    [ -s $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  fi
  # The old support AARs' res/ clashes with androidx's, so it stays out; their classes still read
  # the R of their own package at run time (material-dialogs' lists inflate the support
  # RecyclerView), so those with resources get one from the merged resources, to which
  # build/support-res adds the few names appcompat-v7 reads that androidx no longer has.
  case $n in com.android.support.*|android.arch.*)
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && PKGS+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
    continue;; esac
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && RES+=(-S $d/res)
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  PKGS+=($p)
done
# apklibs (zips of src/ and res/ written for the old support library): their sources move to the
# androidx names, as the jetifier would, and go to a generated source root.
for a in $T/apklibs/*.apklib; do
  [ -f "$a" ] || continue
  d=$T/apklib/$(basename $a .apklib)
  if [ ! -d $d ]; then
    mkdir -p $d && unzip -qo $a -d $d
    sed -i -e 's/android\.support\.v4\.view\.\(ViewPager\|PagerAdapter\)/androidx.viewpager.widget.\1/g' \
      -e 's/android\.support\.v4\.view\./androidx.core.view./g' $(find $d/src -name '*.java')
    # viewpagerindicator's IcsLinearLayout declares a private hasDividerBeforeChildAt, which
    # LinearLayout has had as protected since API 11, so it does not compile; the Tab and Icon
    # indicators are built on it. The app uses only CirclePageIndicator, so these three go.
    rm -f $d/src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
    mkdir -p $T/generated-sources/apklib && cp -r $d/src/. $T/generated-sources/apklib/
  fi
  RES+=(-S $d/res)
  PKGS+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
for a in $T/test-aars/*.aar; do
  [ -f "$a" ] || continue
  unzip -qo $a classes.jar -d $T/test-aars/$(basename $a .aar) && unzip -qo $T/test-aars/$(basename $a .aar)/classes.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I $FW \
  -J $T/generated-sources/r --extra-packages $(IFS=:; echo "${PKGS[*]}") -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.mireto.activity
P

#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the AARs that Maven copied to
# target/aars, jetifies the two support-library era ones, puts their classes on the class path,
# runs Debian's aapt over src/main/res plus every AAR's res to make R and target/resources.ap_,
# and writes the config that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/aar-classes $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  case "$name" in
    com.bignerdranch.android.expandablerecyclerview-*|com.github.castorflex.verticalviewpager.library-*)
      java -cp "$(ls $T/jetifier/*.jar | tr '\n' ':')" build/Jetify.java "$aar" "$dir.jetified.aar"
      unzip -q -o "$dir.jetified.aar" -d "$dir" ;;
    *) unzip -q -o "$aar" -d "$dir" ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/aar-classes 2>/dev/null
  done
  # androidx.core >= 1.7 declares android:lStar, which the API 29 framework that aapt reads lacks
  if [ -f "$dir/res/values/values.xml" ]; then
    sed -i 's|<attr name="android:lStar"/>|<attr name="lStarCompatDummy" format="float"/>|' "$dir/res/values/values.xml"
  fi
  touch "$dir/.done"
done

cp -r $T/aar-classes/. $T/classes/

# the AARs that Robolectric needs at test time (androidx.test)
mkdir -p $T/test-classes
for aar in $T/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o -p "$aar" classes.jar > $T/test-aar.jar && unzip -q -o $T/test-aar.jar -x 'META-INF/*' -d $T/test-classes 2>/dev/null
done
rm -f $T/test-aar.jar

res_args=(); packages=()
for dir in $T/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf $T/generated-sources/r/*
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I $FRAMEWORK -F $T/resources.ap_
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's/^(\s*)public static final int ColorStateListItem_lStarCompatDummy = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.talrarel.expresso
PROPS

#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars and target/test-aars
# (classes.jar onto the class folders, res/ to aapt), then lets Debian's aapt v1 build R.java and
# the resource package that Robolectric loads through com/android/tools/test_config.properties.
set -e
FRAMEWORK_RES="$1"
T=target
rm -rf $T/aar-res $T/generated-sources/aapt
mkdir -p $T/aar-res $T/classes $T/test-classes $T/generated-sources/aapt $T/generated-test-resources/com/android/tools
RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' > /dev/null 2>&1 || true
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is a file of the project's sources: it is not generated again.
  [ -n "$pkg" ] && [ "$pkg" != "androidx.cardview" ] && PACKAGES+=("$pkg")
done
for aar in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  dir=$T/aar-res/test-$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*' > /dev/null 2>&1 || true
done
# The leftmost -S wins: the app's own res first, material before appcompat.
ORDERED=()
for want in material appcompat; do
  for ((i = 1; i < ${#RES_ARGS[@]}; i += 2)); do
    case "${RES_ARGS[$i]}" in */$want-[0-9]*) ORDERED+=(-S "${RES_ARGS[$i]}");; esac
  done
done
for ((i = 1; i < ${#RES_ARGS[@]}; i += 2)); do
  case "${RES_ARGS[$i]}" in */material-[0-9]*|*/appcompat-[0-9]*) ;; *) ORDERED+=(-S "${RES_ARGS[$i]}");; esac
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${ORDERED[@]}" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
  -J $T/generated-sources/aapt -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenreno
PROPS

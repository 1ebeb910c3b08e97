#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes
# (androidx.test monitor's to target/test-libs for the tests), their res/ to aapt, which
# writes R for the app and those libraries and packs target/resources.ap_ for Robolectric.
set -e
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-libs" "$T/generated-sources/r" "$T/aar-x"
# the libraries whose classes read their own R (aapt fails on the other support resources)
RES_AARS="com.android.support.appcompat-v7 com.android.support.support-compat in.srain.cube.ultra-ptr"
RES=()
PKGS=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d="$T/aar-x/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      if [ "$n" = androidx.test.monitor ]; then cp "$d/classes.jar" "$T/test-libs/monitor.jar"
      else unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]; fi
    fi
  fi
  if [[ " $RES_AARS " == *" $n "* ]]; then
    RES+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk "${ASSETS[@]}" -F "$T/resources.ap_"
# Stand-in of the locating SDK's native library, named by its version, for -Djava.library.path
J=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
VF="$B/src/main/java/com/belnezo/indoor/locating/sdk/LocatingVersion.java"
V=$(sed -n 's/.*mVersion = "\(.*\)";.*/\1/p' "$VF")
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -DVERSION="\"$V\"" \
  -DSUBVERSION="\"$(sed -n 's/.*mSubVersion = "\(.*\)";.*/\1/p' "$VF")\"" \
  "$B/stubs/locating-jni/LocatingJni.c" -o "$T/native/libLocatingSDK-$V.so" -lm

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), generates R with aapt and builds the C stand-ins of stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/native"
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]:-}")
extra=${extra:+$extra:}com.lib.common
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -F "$T/resources.ap_"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  lib=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$lib.so" "$c" -lm
done
# The USB printer's PDF renderer pack, which DocumentRenderer installs from the assets as on a device
# (Android 8 and up; the host reports the "arm" ABI): the renderer stand-in, put into the app's package.
mkdir -p "$T/assets/printer/pdf"
zip -qj "$T/assets/printer/pdf/lib_pdfrender_8_0_3_code_arm.zip" "$T/native/libpdfrender.so"
(cd "$T" && zip -q0 resources.ap_ assets/printer/pdf/lib_pdfrender_8_0_3_code_arm.zip)

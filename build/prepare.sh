#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the support library AARs that Maven
# resolved into target/aars (their classes go into target/classes, androidx.test's into
# target/test-classes), compiles the app's res/ with theirs through Debian's aapt (R classes and
# the resource apk that Robolectric reads), builds the native library stand-in from stubs/ and makes
# the register server stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/native

res_args=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  case "$name" in
    androidx.test.*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$out"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o $T/native/libsenior1100j330.so stubs/native/senior1100j330.c

# the register server stand-in's certificate; the tests' JVM takes it as its key and trust store
[ -f $T/register.p12 ] || "$JAVA_HOME/bin/keytool" -genkeypair -alias register -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=app.music-service.example -ext SAN=dns:app.music-service.example \
  -storetype PKCS12 -keystore $T/register.p12 -storepass changeit -keypass changeit

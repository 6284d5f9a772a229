#!/usr/bin/env bash
# usage: aar-aapt.sh <basedir> <buildDir> <framework-res.apk> [skip-res-regex] [extra-r-packages]
#   skip-res-regex: AARs (dir name <groupId>.<artifactId>-<version>) whose res/ is left out of aapt
#   while their classes and R class are kept. '^androidx\.' is needed when AndroidX AARs come in
#   beside support 28 (e.g. via play-services 17 / firebase): same resources under the same names,
#   and aapt1 rejects duplicated enum/flag <attr>s: "already defined with incompatible format".
#   extra-r-packages: ':'-separated packages that get an R class too (libraries replaced in stubs/).
set -euo pipefail
BASE=$1
OUT=$2
FW=${3:-/usr/share/android-framework-res/framework-res.apk}
SKIP_RES=${4:-}
EXTRA_R=${5:-}
AAR=$OUT/aar
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN"
rm -rf "$GEN"/*

res_args=(-S "$BASE/src/main/res")
pkgs=()
shopt -s nullglob

# Resource priority: aapt lets the first -S win (later ones are overlays, hence --auto-add-overlay).
# App res comes first; the AARs follow in name order (the support libraries define no resource twice).
for scope in compile provided runtime system test; do
  for a in "$AAR/$scope"/*.aar; do
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    fi
    dest=$OUT/classes
    [ "$scope" = test ] && dest=$OUT/test-classes
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    [ "$scope" = test ] && continue        # test AARs: classes only, their res stay out of the app APK
    name=$(basename "$d")
    if [ -n "$SKIP_RES" ] && [[ $name =~ $SKIP_RES ]]; then
      echo "aapt: leaving out res/ of $name"
    elif [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then             # library has (or sees) resources -> its code uses <pkg>.R
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [[ " ${pkgs[*]-} " == *" $p "* ]] || pkgs+=("$p")
    fi
  done
done

# keep META-INF/services etc., drop jar signatures that would poison a later jar of target/classes
rm -f "$OUT"/classes/META-INF/*.{SF,RSA,DSA,EC} "$OUT"/test-classes/META-INF/*.{SF,RSA,DSA,EC}

for p in ${EXTRA_R//:/ }; do pkgs+=("$p"); done

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

# BuildConfig for the app package (Gradle would generate it; library BuildConfigs are in their classes.jar)
M=$BASE/src/main/AndroidManifest.xml
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$M" | head -1)
vc=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$M" | head -1)
vn=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$M" | head -1)
mkdir -p "$GEN/${pkg//.//}"
cat > "$GEN/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = ${vc:-1};
  public static final String VERSION_NAME = "${vn:-}";
}
JAVA

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  -J "$GEN" "${extra[@]}" \
  -F "$APK"

#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): copies the sources that are in the
# build, unpacks the AAR libraries, and runs Debian's aapt to make the R classes and resources.ap_.
# Argument 1: the excludes from pom.xml (paths under src/main/java, space or newline separated).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources in the build: src/main/java less the excludes
rm -rf "$T/generated-sources/app" && mkdir -p "$T/generated-sources/app"
read -r -a excludes <<< "$(echo "${1:-}" | tr '\n' ' ')"
(cd src/main/java && find . -type f -name '*.java' -o -type f -name '*.kt') | sed 's#^\./##' | while read -r f; do
  for e in "${excludes[@]}"; do [[ "$f" == "$e"* ]] && continue 2; done
  mkdir -p "$T/generated-sources/app/$(dirname "$f")" && cp "src/main/java/$f" "$T/generated-sources/app/$f"
done

# 2. AARs: classes into target/classes (test AARs into target/test-classes), res fixed for aapt v1
unpack() { # $1 aar dir, $2 classes dir
  for aar in "$T/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    mkdir -p "$2"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/versions/*' META-INF/MANIFEST.MF module-info.class; done
    if [ "$1" = main ] && [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      echo "$d" >> "$T/aar/res-dirs"
    fi
  done
}
rm -rf "$T/aar" && mkdir -p "$T/aar" && : > "$T/aar/res-dirs"
unpack main "$T/classes"
unpack test "$T/test-classes"

# 3. one ids.xml with every @+id/ of all res dirs (material uses @id/x before any @+id/x)
ids="$T/aar/ids/values" && mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $(sed 's#$#/res#' "$T/aar/res-dirs") 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/ids.xml"

# 4. aapt: R for the app and for each library with resources, and the resources apk
res_args=(-S src/main/res) pkgs=()
while read -r d; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done < "$T/aar/res-dirs"
res_args+=(-S "$T/aar/ids")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/aapt" && mkdir -p "$T/generated-sources/aapt"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" --extra-packages "$extra" -F "$T/resources.ap_"

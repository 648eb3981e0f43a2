#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs Debian's aapt over the app's res and the AARs' res:
# R for com.mivatia.facebooklite and each library package, and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
apk=$T/resources.apk
if [ -f "$apk" ] && [ -z "$(find pom.xml build-res.sh src/main/AndroidManifest.xml src/main/res src/main/assets -newer "$apk" 2>/dev/null)" ]; then
  exit 0
fi
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=() pkgs=()
for aar in $(tr ':' ' ' < $T/aars.txt); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null; done
  # The old support library only serves Glide 3's class references: its classes, not its res.
  case "$aar" in */com/android/support/*) continue ;; esac
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J $T/generated-sources/r -F "$apk"

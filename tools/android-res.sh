#!/usr/bin/env bash
# Link app + AAR resources with aapt2 against the API-29 framework-res.apk (aapt2 cannot read android-all),
# emit R.java for the app package and every AAR package, the resources apk, and Robolectric's test_config.properties.
# usage: android-res.sh BASEDIR TARGETDIR APP_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
BASE=$1; T=$2; PKG=$3; FW=$4
OUT=$T/android; rm -rf "$OUT"; mkdir -p "$OUT/flat" "$OUT/r" "$OUT/assets" "$OUT/libres" "$OUT/aar"
FW_API=29
# unpack every AAR; merge its classes.jar + libs/*.jar into the class output dir of its scope.
# The class dirs are wiped first: they are on kapt's classpath, and stale Hilt outputs there (e.g. the
# processedrootsentinel class of a previous build) make Hilt skip generating the component.
rm -rf "$T/classes" "$T/test-classes" "$T/kotlin-classes" "$T/kotlin-test-classes"
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for f in "$T"/aar/$scope/*.aar; do
    [ -e "$f" ] || continue
    d="$OUT/aar/$(basename "$f" .aar)"; mkdir -p "$d"
    unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
    done
  done
done
links=(); pkgs=()
for d in "$OUT"/aar/*; do
  [ -d "$d" ] || continue
  name=$(basename "$d")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  else p=""; fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$OUT/assets/"; fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # --- pruning for the API-29 framework: work on a copy ---
  r="$OUT/libres/$name"; cp -r "$d/res" "$r"
  # resource dirs for API levels newer than the framework we link against (-v30, -v31, -night-v33, ...)
  # that reference android: attributes/values (API 29 does not know e.g. windowSplashScreen*, cutout "always").
  # Dirs without android: references (e.g. material3 values-v30 integers) are kept.
  for q in "$r"/*-v[0-9]*; do
    [ -e "$q" ] || continue
    v=$(basename "$q" | grep -o -- '-v[0-9]*$' | tr -d -- '-v')
    if [ "$v" -gt "$FW_API" ] && grep -rqE '"android:|android:attr/|\?android:' "$q"; then
      echo "android-res: pruned $name/$(basename "$q")"; rm -rf "$q"
    fi
  done
  # references to framework attributes that API 29 does not have (androidx.core: android:lStar)
  { grep -rl 'android:lStar' "$r" 2>/dev/null || true; } | xargs -r sed -i -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' -e '/<item name="android:lStar">/d'
  aapt2 compile --dir "$r" -o "$OUT/flat/$name.zip"
  links+=(-R "$OUT/flat/$name.zip")
  [ -n "$p" ] && pkgs+=("$p")
done
aapt2 compile --dir "$BASE/src/main/res" -o "$OUT/flat/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
# API 29's aapt2 knows no foreground service type newer than it (specialUse): link a copy without them.
# Robolectric reads the manifest itself (test_config below), so the app keeps its types.
sed 's/ android:foregroundServiceType="[^"]*"//' "$BASE/src/main/AndroidManifest.xml" > "$OUT/AndroidManifest.xml"
aapt2 link --warn-manifest-validation -I "$FW" --manifest "$OUT/AndroidManifest.xml" \
  "${links[@]}" -R "$OUT/flat/app.zip" --auto-add-overlay \
  --min-sdk-version 23 --target-sdk-version 35 \
  --java "$OUT/r" --custom-package "$PKG" --extra-packages "$extra" \
  -o "$OUT/resources.apk"
# Robolectric binary-resources config, read from the test classpath
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.apk
android_merged_assets=$OUT/assets
android_custom_package=$PKG
PROPS
echo "android-res: linked $(( ${#links[@]} / 2 )) AAR res dirs, R for $PKG + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"

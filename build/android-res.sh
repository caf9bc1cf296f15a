#!/bin/bash
# Build step run by exec-maven-plugin in generate-sources (see pom.xml).
# Inputs : target/aar/{main,test}/*.aar   AARs copied by maven-dependency-plugin (copy-dependencies)
#          target/kae/kotlin-android-extensions-*.jar (copied by maven-dependency-plugin)
# Outputs: AAR classes.jar (+ libs/*.jar) unzipped into target/classes (main) / target/test-classes (test-only AARs),
#          target/generated-sources/r/**/R.java for the app package and every AAR package (aapt, Debian's v10),
#          target/android/resources.ap_ (binary resources, loaded by Robolectric),
#          target/test-classes/com/android/tools/test_config.properties (read by Robolectric),
#          target/kae/kotlin-android-extensions-unshaded.jar (compiler plugin usable by kotlin-maven-plugin).
set -euo pipefail
BASE=$1; T=$2; PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"

# 0. Unpack the AARs (plexus-archiver has no 'aar' unarchiver, so dependency:unpack-dependencies cannot)
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}; [ -d "$d" ] && [ "$d" -nt "$aar" ] && continue
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  # aapt 1 rejects a format on framework attrs re-declared in a styleable (constraintlayout 2.x does
  # <attr format="float" name="android:alpha"/>); aapt2 ignores that format, so drop it
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
  # aapt 1 also rejects layouts that reference an id (@id/x) declared only later/elsewhere (material >= 1.3)
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
done

# 1. AAR classes onto the class path
# (target/aar/test holds every AAR of the test class path; those also in main are skipped)
for jar in "$T"/aar/*/*/classes.jar "$T"/aar/*/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  rel=${jar#"$T"/aar/}; scope=${rel%%/*}; rest=${rel#*/}; dest=$T/classes
  if [ "$scope" = test ]; then [ -d "$T/aar/main/${rest%%/*}" ] && continue; dest=$T/test-classes; fi
  unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  # Kotlin finds a library's top-level functions (core-ktx's extensions) through its module file
  unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || [ $? -eq 11 ]
done

# 2. Resources: app res first (highest priority), then every AAR's res as an overlay
res=(-S "$BASE/src/main/res"); pkgs=()
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FW" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

# 3. Tell Robolectric (binary resources mode) where the app's manifest and resources are
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$PKG
EOP

# 4. kotlin-android-extensions is built for kotlin-compiler-embeddable; un-relocate it for kotlin-maven-plugin
for j in "$T"/kae/kotlin-android-extensions-[0-9]*.jar; do
  java "$BASE/build/Unshade.java" "$j" "$T/kae/kotlin-android-extensions-unshaded.jar"
done

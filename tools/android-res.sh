#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR dependency to target/aar/. It
#  1. unpacks each AAR, and its classes.jar (+ libs/*.jar) into target/classes: Maven puts no AAR on a class path;
#  2. runs Debian's aapt once: R.java for the app, for com.priteno.core and for every AAR package that has
#     an R.txt (their classes use their own <package>.R) -> target/generated-sources/r,
#     and the compiled resources -> target/resources.ap_ (same ids as the R classes);
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
t=$base/target
main=$base/src/main
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
app_pkg=com.priteno.weifang
extra_pkgs=com.priteno.core

mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_dirs=(-S "$main/res")
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_dirs+=(-S "$d/res")
  [ -s "$d/R.txt" ] && extra_pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
done

assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra_pkgs" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_"

# Robolectric 4.18.1 reads only these three keys (resources and assets come from the apk).
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app_pkg
PROPS

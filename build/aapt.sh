#!/usr/bin/env bash
# Build step (run by the pom at generate-sources): unpacks the AARs that Maven resolved,
# puts their classes on the class path, packages the resources with Debian's aapt into the
# resource apk that Robolectric reads, and makes the R classes of the library packages.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
fw=${2:-/usr/share/android-framework-res/framework-res.apk}
app=earth.rasull.forestgrass.affirmator
rm -rf "$out/aar" "$out/res-app" "$out/generated-sources/aapt"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/aapt" "$out/test-classes/com/android/tools"
libres=()
libpkgs=()
for a in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x "META-INF/*" >/dev/null 2>&1
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes" -x "META-INF/*" >/dev/null 2>&1; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # this aapt takes <item type="id"/>, not <id/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    libres+=(-S "$d/res")
    pkg=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.recyclerview ]; then libpkgs+=("$pkg"); fi
  fi
done
mkdir -p "$out/res-app"
[ -d "$base/src/main/res" ] && cp -r "$base/src/main/res/." "$out/res-app/"
java "$base/build/PublicXml.java" "$out/res-app" "$base/src/main/java" "$out/aar"
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$out/res-app" "${libres[@]}" \
  -I "$fw" -F "$out/affirmator.ap_"
for pkg in "${libpkgs[@]}"; do
  dir="$out/generated-sources/aapt/${pkg//.//}"
  mkdir -p "$dir"
  aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$out/res-app" "${libres[@]}" \
    -I "$fw" --custom-package "$pkg" --non-constant-id -J "$dir"
done
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$out/affirmator.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app
EOT

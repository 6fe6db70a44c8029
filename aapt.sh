#!/usr/bin/env bash
# Does what Android's build would do before compiling, for the libraries that Maven copied to
# TARGET/libs: puts the classes of the jars and of each aar's classes.jar in TARGET/classes, beside
# the app's own (Android's build puts them in one dex), has Debian's aapt make R.java for the app
# and for every library package with resources and the resource apk, and points Robolectric at
# that apk and the manifest.
# Usage: aapt.sh TARGET (Maven runs it in generate-sources).
set -euo pipefail
target=$1
cd "$(dirname "$0")"
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=()
packages=()
for lib in "$target"/libs/*; do
  name=$(basename "$lib")
  case $name in
    *.jar) unzip -qqo "$lib" -d "$target/classes" ;;
    *.aar)
      dir=$target/aar/${name%.aar}
      unzip -qo "$lib" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
      done
      if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
      ;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.telbero.android.app11675
EOF

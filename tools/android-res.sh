#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class path (target/classes), and runs Debian's aapt
# over the app's and the libraries' resources. Out come R.java for the app and each library
# package, the packed resources that Robolectric loads, and test_config.properties pointing at them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# Debian's framework-res.apk (API 29) lacks android:lStar, which androidx.core declares; the
# API 34 android-all jar has it and aapt reads it.
# Debian's aapt is older than the libraries' resource files: it knows no <macro> (each use is
# replaced by its value) and no <id> tag, refuses a format on an android: attribute, and wants
# an id declared before a layout names it, and a fraction in a <dimen> (its uses get the value).
python3 - "$target/aar" <<'PY'
import pathlib, re, sys
root = pathlib.Path(sys.argv[1])
macros, fractions = {}, {}
for f in root.glob('*/res/values*/*.xml'):
    text = f.read_text(encoding='utf-8')
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    fractions.update(re.findall(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', text))
for f in root.glob('*/res/*/*.xml'):
    text = f.read_text(encoding='utf-8')
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
    new = re.sub(r'\s*<dimen name="[^"]+">[\d.]+%</dimen>', '', new)
    new = re.sub(r'@dimen/([\w.]+)', lambda m: fractions.get(m.group(1), m.group(0)), new)
    new = new.replace('<id name=', '<item type="id" name=')
    new = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', new)
    if '/layout' in str(f.parent):
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        f.write_text(new, encoding='utf-8')
PY

framework="$target/framework/android-all.jar"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com\.zenrorel$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.apk"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.apk
android_custom_package=com.zenrorel
PROPS

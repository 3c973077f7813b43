#!/usr/bin/env bash
# Unzips every AAR that copy-dependencies put in target/aars into target/exploded/<name>, merges
# its classes.jar and libs/*.jar into target/classes, mends what Debian's aapt 1 cannot read in
# its res, and writes target/aar-packages.txt: the package of each AAR that has resources.
set -euo pipefail
target=$1
tools=$(cd "$(dirname "$0")/../build-tools" && pwd)
stamp="$target/exploded/.done"
if [ -f "$stamp" ] && [ -z "$(find "$target/aars" -newer "$stamp" -print -quit)" ] && [ -f "$target/classes/kotlin/Unit.class" ] \
    && compgen -G "$target/classes/META-INF/*.kotlin_module" > /dev/null \
    && [ ! -f "$target/classes/com/weibo/ssosdk/WeiboSsoSdk.class" ]; then
  exit 0
fi
rm -rf "$target/exploded" && mkdir -p "$target/exploded" "$target/classes"
: > "$target/aar-packages.txt"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/exploded/$name"
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x "META-INF/*" "module-info.class" 2>/dev/null || true
    # Kotlin finds top-level functions and properties (core-ktx's View.isVisible, lifecycle's
    # viewModelScope, ...) through each module's META-INF/*.kotlin_module
    [ -f "$jar" ] && unzip -qq -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
  done
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects <id name="x"/> and format= on <attr name="android:...">
    find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    # aapt 1 wants @+id where an id is first used before the view that declares it
    find "$dir/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  fi
  if [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aar-packages.txt"
  fi
done
# the Weibo SDK's WeiboSsoSdk loads a native library the JVM can't load: stubs/ stands in for it
rm -f "$target/classes/com/weibo/ssosdk/WeiboSsoSdk.class" "$target/classes/com/weibo/ssosdk/WeiboSsoSdk\$"*.class
python3 "$tools/jetify.py" "$target/classes/com/alibaba/android/arouter"
touch "$stamp"

#!/usr/bin/env bash
# Unpacks the AAR dependencies, links the resources with Debian's aapt2 and writes the R classes.
# Run by Maven (exec-maven-plugin, phase initialize) after dependency:build-classpath listed the AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/android $T/generated-sources/r

# path lists: main AARs first, test-only AARs after
{ tr ':' '\n' < $T/aars.txt; echo; } | sed '/^$/d' > $T/aar/main.list
{ tr ':' '\n' < $T/test-aars.txt; echo; } | sed '/^$/d' | grep -vxF -f $T/aar/main.list > $T/aar/test.list || true

unpack() { # $1 = aar path, $2 = classes dir
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    touch "$dir/.done"
  fi
}
while read -r a; do unpack "$a" $T/classes; done < $T/aar/main.list
while read -r a; do unpack "$a" $T/test-classes; done < $T/aar/test.list

# compile each AAR's resources, lowest priority first (the order Maven lists them is kept)
links=()
while read -r a; do
  name=$(basename "$a" .aar); dir=$T/aar/$name
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$dir/res.flat.zip" ] || $AAPT2 compile --dir "$dir/res" -o "$dir/res.flat.zip"
    links+=(-R "$dir/res.flat.zip")
  fi
done < <(tac $T/aar/main.list)
rm -f $T/android/app.flat.zip
$AAPT2 compile --dir src/main/res -o $T/android/app.flat.zip
rm -rf $T/generated-sources/r/*
$AAPT2 link -o $T/android/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" -R $T/android/app.flat.zip \
  --java $T/generated-sources/r --output-text-symbols $T/android/R.txt

# one R class per library package, holding that AAR's symbols with the app's ids
while read -r a; do
  name=$(basename "$a" .aar); dir=$T/aar/$name
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -z "$pkg" ] && pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && [ "$pkg" != "ru.dalnedor.otf" ] || continue
  out=$T/generated-sources/r/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $4; for (i = 5; i <= NF; i++) v = v " " $i; app[k] = v; next }
    { k = $2 " " $3; if (!(k in app)) next; types[$2] = 1; line[$2] = line[$2] "    public static " $1 " " $3 " = " app[k] ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in types) print "  public static final class " t " {\n" line[t] "  }"
      print "}"
    }' $T/android/R.txt "$dir/R.txt" > "$out"
done < $T/aar/main.list

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=ru.dalnedor.otf
PROPS

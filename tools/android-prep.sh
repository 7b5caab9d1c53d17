#!/usr/bin/env bash
# Build step run by the pom in generate-sources: unpacks the AARs, makes R with Debian's aapt,
# compiles the stand-ins in stubs/, and lays out the app sources that are in the build.
# Usage: tools/android-prep.sh <framework-res.apk> <jar class path>
set -euo pipefail
FRAMEWORK="$1"; JARS="$2"
T=target
EX=$T/aars; AC=$T/android-classes; ATC=$T/android-test-classes; GEN=$T/r-gen; SC=$T/stub-classes
mkdir -p "$EX" "$AC" "$ATC" "$GEN" "$SC"

explode() { # aar-list-file dest-classes
    while read -r -d ':' f || [ -n "$f" ]; do
        [ -n "$f" ] || continue
        name=$(basename "$f" .aar); d="$EX/$name"
        if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
            rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
            if [ -d "$d/res" ]; then # aapt v1 cannot read three aapt2-era syntaxes
                find "$d/res" -name '*.xml' -exec sed -i -E \
                  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                  -e 's#(<attr )format="[^"]*" (name="android:[^"]+")#\1\2#g; s#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
                  -e 's#"@id/#"@+id/#g' {} +
            fi
            touch "$d"
        fi
        [ -f "$d/classes.jar" ] && (cd "$2" && unzip -qq -o "$OLDPWD/$d/classes.jar" -x 'META-INF/*')
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && unzip -qq -o "$OLDPWD/$j" -x 'META-INF/*'); done
        echo "$d" >> "$T/aar-dirs.$(basename "$2")"
    done < "$1"
}
rm -f "$T/aar-dirs.android-classes" "$T/aar-dirs.android-test-classes"
explode "$T/aars-main.txt" "$AC"
# test-only AARs (in the test list but not in the main one)
tr ':' '\n' < "$T/aars-test.txt" | grep -vxF -f <(tr ':' '\n' < "$T/aars-main.txt") | paste -sd: > "$T/aars-test-only.txt" || true
explode "$T/aars-test-only.txt" "$ATC"

# R for the app and for every library package that has resources
RES=(-S src/main/res); PKGS=()
while read -r d; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done < "$T/aar-dirs.android-classes"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
    -J "$GEN" -F "$T/resources.ap_"
find "$GEN" -name R.java > "$T/r-files.txt"
javac -nowarn --release 8 -d "$AC" @"$T/r-files.txt"

# Robolectric reads the manifest and the linked resources from here
mkdir -p "$ATC/com/android/tools"
cat > "$ATC/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=fenvolor.com.captionplus
PROPS

# stand-ins for the outside libraries no registry serves (stubs/README.md)
if [ -d stubs/java ] && [ -n "$(find stubs/java -name '*.java')" ]; then
    rm -rf "$SC"; mkdir -p "$SC"
    find stubs/java -name '*.java' > "$T/stub-files.txt"
    javac -nowarn -XDsuppressNotes --release 8 -encoding UTF-8 -d "$SC" -cp "$AC:$JARS" @"$T/stub-files.txt"
fi

# the app's sources in the build: all of src/main/java but the files listed in tools/not-compiled.txt
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's#^\./##' | sort > "$T/all-sources.txt"
grep -v '^#' tools/not-compiled.txt | sed '/^$/d' | sort > "$T/excluded.txt" || true
comm -23 "$T/all-sources.txt" "$T/excluded.txt" | while read -r f; do
    mkdir -p "$T/src-main/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/src-main/$f"
done

# kapt (Room, Glide) reads only the files its processors need: the models and the local database,
# plus any file carrying a Room or Glide annotation; the rest of the app is compiled after it.
rm -rf "$T/src-kapt"; mkdir -p "$T/src-kapt"
P=fenvolor/com/captionplus
{ (cd "$T/src-main" && find -L $P/model $P/data/local -name '*.kt' 2>/dev/null || true)
  (cd "$T/src-main" && grep -rlE '@(GlideModule|Database|Entity|Dao)\b' --include='*.kt' . 2>/dev/null | sed 's#^\./##' || true); } | sort -u |
while read -r f; do mkdir -p "$T/src-kapt/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/src-kapt/$f"; done
echo "prep done: $(comm -23 "$T/all-sources.txt" "$T/excluded.txt" | wc -l) sources in the build, $(find "$T/src-kapt" -name '*.kt' | wc -l) for kapt"

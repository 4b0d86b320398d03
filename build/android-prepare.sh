#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin).
# Inputs : target/aar-main.txt, target/aar-test.txt (':'-separated AAR paths, from dependency:build-classpath)
# Outputs: target/aar/<n>-<artifact>/      unpacked AARs
#          target/classes/                 classes.jar + libs/*.jar of main AARs
#          target/test-classes/            classes of test-only AARs (androidx.test:monitor, ...)
#          target/generated-sources/r/     R.java for the app and every library package
#          target/android/resources.ap_    linked resources (resources.arsc + compiled xml + manifest)
#          target/test-classes/com/android/tools/test_config.properties
#          target/src/                     src/main/java less the paths the pom's build.leftout list names
set -euo pipefail
BASE=$1; T=$2; AAPT=${3:-aapt}; FRAMEWORK=${4:-/usr/share/android-framework-res/framework-res.apk}; LEFTOUT=${5:-}

# Sources: one staged copy that both compilers read, less what the build still leaves out.
rm -rf "$T/src"; mkdir -p "$T/src"; cp -al "$BASE/src/main/java/." "$T/src/"
# A path left out is removed; one written "!path" is put back (a part inside a folder left out).
for p in $LEFTOUT; do
  [[ -e "$BASE/src/main/java/${p#!}" ]] || { echo "android-prepare: left-out path ${p#!} does not exist" >&2; exit 1; }
  if [[ $p == !* ]]; then
    p=${p#!}; mkdir -p "$(dirname "$T/src/$p")"; cp -al "$BASE/src/main/java/$p" "$T/src/$p"
  else
    rm -rf "$T/src/$p"
  fi
done
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r; OUT=$T/android; AARDIR=$T/aar
rm -rf "$GEN" "$AARDIR" "$OUT"; mkdir -p "$GEN" "$AARDIR" "$OUT/assets" "$T/classes" "$T/test-classes/com/android/tools"

IFS=: read -r -a MAIN <<< "$(cat "$T/aar-main.txt" 2>/dev/null || true)"
IFS=: read -r -a ALL  <<< "$(cat "$T/aar-test.txt" 2>/dev/null || true)"

in_main() { local x; for x in "${MAIN[@]}"; do [[ "$x" == "$1" ]] && return 0; done; return 1; }

RES_ARGS=(); LIB_PKGS=(); LIB_RTXT=(); n=0
for aar in "${ALL[@]}"; do
  [[ -z "$aar" ]] && continue
  n=$((n+1)); name=$(basename "$aar" .aar); dir=$(printf '%s/%03d-%s' "$AARDIR" "$n" "$name")
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  if in_main "$aar"; then dest=$T/classes; else dest=$T/test-classes; fi
  # the old support library (for material-dialogs) beside AndroidX: its classes never replace
  # AndroidX's copies (android.support.v4.os.ResultReceiver, ...), and its resources, named as
  # AndroidX's, are not linked again (its R classes below take AndroidX's ids by name)
  support=; unzip=-qo; [[ $aar == */com/android/support/* ]] && { support=1; unzip=-qn; }
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [[ -f "$jar" ]]; then unzip $unzip "$jar" -d "$dest"; fi
  done
  # resources and R packages only for main (runtime) AARs
  if in_main "$aar"; then
    if [[ -z $support ]] && [[ -d "$dir/res" ]] && [[ -n "$(ls -A "$dir/res")" ]]; then
      # aapt v1 fix-ups for AARs built by aapt2:
      #  <id name="x"/>                       -> <item type="id" name="x"/>
      #  <attr format="f" name="android:x"/>  -> <attr name="android:x"/>  (v1: 'already been defined')
      find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
        s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
        s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>}{<attr name="$1"/>}g;'
      #  forward references "@id/x" in layouts etc. -> "@+id/x"   (v1: 'No resource found')
      find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
      RES_ARGS+=(-S "$dir/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    if [[ -n "$pkg" && -s "$dir/R.txt" ]]; then LIB_PKGS+=("$pkg"); LIB_RTXT+=("$dir/R.txt"); fi
  fi
done

# packages of the tree that use the app's own resources under their own R (former library modules)
EXTRA_PACKAGES=jp.wellavio.rapscommunicatelib:jp.wellavio.rlfscansnap
APP_ASSETS=()
[[ -d "$BASE/src/main/assets" ]] && APP_ASSETS=(-A "$BASE/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${APP_ASSETS[@]}" \
  -J "$GEN" \
  --extra-packages "$EXTRA_PACKAGES" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
set +x

# R classes of the libraries: only each AAR's own symbols (its R.txt), with the ids aapt gave the app
# (the app's R.txt). aapt's own --extra-packages would repeat every symbol in every package: 70 x 2 MB.
for i in "${!LIB_PKGS[@]}"; do
  pkg=${LIB_PKGS[$i]}; rtxt=${LIB_RTXT[$i]}
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; t[key] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
    { key = $2 " " $3
      if (!(key in val) || seen[key]++) next
      c = $2; if (!(c in body)) order[n++] = c
      body[c] = body[c] "    public static final " t[key] " " $3 " = " (t[key] == "int[]" ? "new int[] " : "") val[key] ";\n" }
    END { print "package " pkg ";\n\n/** Generated from the library R.txt with the app ids. */\npublic final class R {\n  private R() {}"
          for (i = 0; i < n; i++) { print "  public static final class " order[i] " {\n    private " order[i] "() {}"; printf "%s", body[order[i]]; print "  }" }
          print "}" }' "$OUT/R.txt" "$rtxt" > "$GEN/${pkg//.//}/R.java"
done

ASSETS=$OUT/assets; [[ -d "$BASE/src/main/assets" ]] && ASSETS=$BASE/src/main/assets
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prepare: ${#ALL[@]} AARs unpacked, ${#LIB_PKGS[@]} library R classes generated"

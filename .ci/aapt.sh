#!/bin/sh
# Opens each AAR of the build: its classes go to target/classes (target/aar-test-classes for the test
# ones), its res/ to aapt, which writes com.veldania.R and the R classes of the AARs.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/aar-test-classes $T/generated-sources/r $T/aar-x
RES=""
PKGS=""
open_aar() { # aar, classes dir
  name=$(basename "$1" .aar)
  d=$T/aar-x/$name
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "../../../$1")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$2/META-INF"
  case $name in androidx.*) return ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
}
for a in $T/aar/*.aar; do open_aar "$a" "$PWD/$T/classes"; done
for a in $T/aar-test/*.aar; do [ -f "$a" ] && open_aar "$a" "$PWD/$T/aar-test-classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) --extra-packages "${PKGS#:}"

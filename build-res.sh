#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied every
# AAR (transitive ones too) to target/aar/main (compile/runtime scope) or target/aar/test (test scope).
#  1. installs Debian's aapt and android-framework-res when missing;
#  2. unpacks each AAR, and its classes.jar into target/classes (main) or target/test-classes (test):
#     Maven puts no AAR on a class path, but both output folders are on it;
#  3. compiles the app's res/ plus every main AAR's res/ into target/resources.ap_ (for Robolectric)
#     and writes R.java for the app and every library package.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
JAR=${1:-jar}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq && $sudo apt-get install -y -qq aapt android-framework-res
fi
T=$PWD/target
if [ ! "$T/aar/.unpacked" -nt pom.xml ]; then       # only after mvn clean or a pom change
  for aar in "$T"/aar/*/*.aar; do
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && "$JAR" xf "$aar")
    case $aar in */main/*) dest=$T/classes ;; *) dest=$T/test-classes ;; esac
    mkdir -p "$dest"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do (cd "$dest" && "$JAR" xf "$j"); done
  done
  touch "$T/aar/.unpacked"
fi
res=(-S src/main/res) pkgs=
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"

#!/usr/bin/env bash
# Run by Maven (antrun) in target/: unpacks each AAR that dependency:copy-dependencies put in aars/,
# puts its classes on the class path (Robolectric's test AARs on the test class path), and has aapt
# make R (for the app and every library with resources) and the resource package resources.ap_.
# Arguments: the project folder, then framework-res.apk.
set -e
base=$1; framework=$2
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes test-classes
res=(); pkgs=()
for a in aars/*.aar; do
  n=$(basename "$a" .aar); d=aar/$n
  unzip -qo "$a" -d "$d"
  case $n in androidx.test*) out=test-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J generated-sources/r --extra-packages "$extra" -F resources.ap_

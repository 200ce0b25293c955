#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and runs Debian's aapt
# for R and the resource table. Args: aar dir, classes dir, test-classes dir, R dir, .ap_ file.
set -e
aars=$1 classes=$2 testclasses=$3 rdir=$4 apk=$5
res='' pkgs=''
mkdir -p "$classes" "$testclasses" "$rdir"
for f in "$aars"/main/*.aar "$aars"/test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "$f")
done
for d in "$aars"/main/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && (cd "$classes" && jar xf "$j"); done
  [ -d "$d"res ] && res="$res -S ${d}res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | cut -d'"' -f2)"
done
for d in "$aars"/test/*/; do [ -f "$d"classes.jar ] && (cd "$testclasses" && jar xf "$d"classes.jar); done
assets=''; [ -d src/main/assets ] && assets='-A src/main/assets'
aapt package -f -m -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$apk" --auto-add-overlay \
  --extra-packages "${pkgs#:}"

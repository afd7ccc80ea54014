#!/usr/bin/env bash
# Build step (run by the pom): unpacks each AndroidX AAR's classes into target/classes and
# generates R for com.cysadex.cp.Columbus with Debian's aapt from the app's and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res)
[[ -d stubs/res ]] && res+=(-S stubs/res)
pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  rm -rf $d && mkdir -p $d && unzip -qo $a -d $d
  [[ -f $d/classes.jar ]] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/MANIFEST.MF'
  if [[ -d $d/res ]]; then
    # This aapt rejects <id name="x"/>; <item type="id" name="x"/> is the same thing.
    find $d/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S $d/res)
  fi
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [[ -n $p ]] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_

#!/usr/bin/env bash
# Called by the pom (maven-antrun-plugin) with a file that lists the AARs Maven resolved, one a line.
# Maven puts no AAR on a class path: their classes are unpacked into target/classes. Debian's aapt then links
# the app's manifest and resources with the AARs' resources into target/app.ap_, which Robolectric loads, and
# writes the libraries' R classes; the checked-in online/belronex/R.java stays the app's R class.
set -euo pipefail
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/classes $t/assets
res=() pkgs=()
while IFS= read -r aar || [[ -n $aar ]]; do
  [[ -n $aar ]] || continue
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d $t/classes
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [[ -d $d/res ]]; then
    # Debian's aapt is v1: it reads <item type="id"> only, and its framework (API 29) has no android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"/d' {} +
    res+=(-S "$d/res")
  fi
done < "$1"
# The manifest's attributes newer than that framework are left out of aapt's copy: Robolectric reads the manifest itself.
sed '/android:dataExtractionRules=/d' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_ -J $t/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $t/r/online/belronex/R.java
javac -nowarn -d $t/classes $(find $t/r -name R.java)

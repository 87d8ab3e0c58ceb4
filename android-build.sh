#!/bin/sh
# Run by Maven (generate-sources): unpacks each AAR that it copied to target/aars, puts the AAR's
# classes into target/classes, and has Debian's aapt make R for the app and each AAR's package, and
# target/app.apk, the resources that Robolectric reads.
set -e
t=target
rm -rf $t/aar $t/r
mkdir -p $t/classes $t/r $t/aar
res=""
packages=""
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -d "$d/res" ]; then
    # aapt 1 rejects the <id name=".."/> shorthand of some AARs
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
  fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J $t/r -F $t/app.apk
javac -nowarn -d $t/classes $(find $t/r -name '*.java')

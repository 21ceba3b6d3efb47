#!/bin/sh
# Run by Maven in generate-sources: unpack the AARs of target/aar, put their classes in target/classes,
# link all resources with Debian's aapt into target/app.ap_ (read by Robolectric) and compile the R classes.
set -e
cd "$(dirname "$0")"
T=target S= P=
mkdir -p $T/classes $T/r
for f in $T/aar/*.aar; do
  d=${f%.aar}
  rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -s $d/R.txt ] && P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  case $d in */support-*) continue; esac # old support libs: classes only, res clash with androidx.core
  [ -d $d/res ] || continue
  # aapt v1 rejects what aapt2 takes: <id/>, a format on android: attrs, forward @id/ refs
  find $d/res -path '*/values*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  S="$S -S $d/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/app.ap_ \
  --extra-packages com.aldenor.orpheodroidui$P
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name R.java)

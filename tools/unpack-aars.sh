#!/usr/bin/env bash
# Run by `mvn -Paars initialize`. Unpacks each target/aar-files/<g>/<a>/<v>/<a>-<v>.aar into
# target/aars/<g>/<a>/<v>/, merges libs/*.jar into its classes.jar, installs that as
# <localRepo>/<g>/<a>/<v>/<a>-<v>.jar (so `mvn verify` resolves the AAR as a jar) and fixes res/ for aapt1.
set -euo pipefail
repo=$1
cd target
rm -rf aars
fix_res() {
  local res=$1 macros
  rm -rf "$res"/*-v3[0-9]  # API 30+ qualifiers: framework-res.apk is API 29
  macros=$(sed -n 's/.*<macro name="\([^"]*\)">\([^<|]*\)<\/macro>.*/s|@macro\/\1\\b|\2|g/p' "$res"/values/*.xml 2>/dev/null || true)
  find "$res" -name '*.xml' -exec sed -i -e "${macros:-}" -e '/<macro /d' \
    -e 's/ android:lStar="[^"]*"//g' -e '/android:lStar/d' {} +   # lib-r.py puts lStar back
  find "$res" -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item name="\1" type="id"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g' {} +
  find "$res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's|"@id/|"@+id/|g' {} +
}
for aar in $(cd aar-files && find . -name '*.aar' | sort); do
  d=aars/$(dirname "$aar")
  mkdir -p "$d"
  unzip -qo "aar-files/$aar" -d "$d"
  for lib in "$d"/libs/*.jar; do
    [ -e "$lib" ] || continue
    rm -rf tmp-lib && mkdir tmp-lib && unzip -qo "$lib" -d tmp-lib && rm -rf tmp-lib/META-INF
    jar uf "$d/classes.jar" -C tmp-lib . && rm -rf tmp-lib
  done
  cp "$d/classes.jar" "$repo/${aar%.aar}.jar"
  [ ! -d "$d/res" ] || fix_res "$d/res"
done

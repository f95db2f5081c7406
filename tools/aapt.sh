#!/usr/bin/env bash
# Run by mvn in generate-sources: R.java for the app's packages (aapt: manifest package + $1, colon-separated),
# R.java for each library package (lib-r.py), and target/resources.ap_ that Robolectric loads.
set -euo pipefail
gen=target/generated-sources/r
rm -rf $gen && mkdir -p $gen
res=()
for r in $(find target/aars -name res -type d -prune | sort); do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen --extra-packages "$1" \
  --output-text-symbols target -F target/resources.ap_ 2>&1 | { grep -v 'nothing matches overlay file' || true; }
python3 tools/lib-r.py target/R.txt target/aars $gen

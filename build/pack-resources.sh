#!/usr/bin/env bash
# Packs src/main/AndroidManifest.xml and src/main/res into <build dir>/helpcommunity.ap_ with Debian's
# aapt. The R.java in the sources stays the R class, so every resource gets the id R.java gives it:
# a copy of res/ gains values/ids.xml (every id of R.java) and values/public.xml (each resource of
# R.java that res/ holds).
set -euo pipefail
cd "$(dirname "$0")/.."
r=src/main/java/com/bravirex/helpcommunity/R.java
t=${1:-target}
out=$t/res
rm -rf "$out" && mkdir -p "$t" && cp -r src/main/res "$out"

# "type name" of each resource the copy holds
{
  for d in "$out"/*/; do
    ty=$(basename "$d"); ty=${ty%%-*}
    [[ $ty == values ]] && continue
    for f in "$d"*; do [[ -f $f ]] && b=$(basename "$f") && echo "$ty ${b%%.*}"; done
  done
  cat "$out"/values*/*.xml 2>/dev/null | grep -oE '<(string|string-array|integer-array|array|plurals|color|dimen|bool|integer|style|attr|drawable)[^>]*name="[^":]*"' |
    sed -E 's/^<(string-array|integer-array)/<array/; s/^<([a-z]+)[^>]*name="([^"]*)"/\1 \2/; s/\./_/g'
} | sort -u > "$t/res-present.txt"

awk '/public static final class/ { t = $5 }
     t != "styleable" && /public static final int [A-Za-z0-9_]+ = 0x/ { gsub(/;/, ""); print t, $5, $7 }' "$r" > "$t/res-ids.txt"

{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1 == "id" { printf "    <item type=\"id\" name=\"%s\"/>\n", $2 }' "$t/res-ids.txt"
  echo '</resources>'
} > "$out/values/ids.xml"

{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR == FNR { have[$1 " " $2] = 1; next }
       $1 == "id" || have[$1 " " $2] { printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' \
      "$t/res-present.txt" "$t/res-ids.txt"
  echo '</resources>'
} > "$out/values/public.xml"

assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S "$out" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/helpcommunity.ap_"
